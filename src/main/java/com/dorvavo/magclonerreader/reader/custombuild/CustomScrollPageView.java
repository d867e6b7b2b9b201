/*
 * Shows one scroll page of a custom issue as a vertical stack of PickerPageViews, one per custom
 * page, inside a ScrollView. bind builds the stack and the pickers, load reads the page images,
 * and activate draws hot spots and resumes web views. stopPlayback and pausePlayback pause web
 * views, and release drops images and destroys web views. Taps outside pickers and picker clicks
 * are both passed on to the PickerGestureListener given to bind.
 */
package com.dorvavo.magclonerreader.reader.custombuild;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomPage;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomScrollPage;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;
import com.dorvavo.magclonerreader.reader.callbacks.PickerGestureListener;
import com.dorvavo.magclonerreader.reader.picker.util.HotSpotUtils;
import com.dorvavo.magclonerreader.reader.picker.util.PickerEntry;
import com.dorvavo.magclonerreader.reader.picker.util.PickerViewFactory;
import com.dorvavo.magclonerreader.reader.views.PickerPageView;
import com.dorvavo.magclonerreader.util.IssueFiles;

import java.util.ArrayList;

/**
 * One scroll page of a custom issue: its custom pages stacked in a vertical scroll, each with its
 * page image (read from the issue's custom/ folder) and pickers.
 */
public class CustomScrollPageView extends ScrollView implements PickerActionListener {

    /** The pager position of the scroll page. */
    public int pageNumber;
    /**
     * The single child a ScrollView allows; every page view is added to it.
     */
    private final LinearLayout pages;
    /**
     * Kept in the same order as scrollPage.getCustomPages(), since load pairs them up by index.
     */
    private final ArrayList<PickerPageView> pageViews = new ArrayList<>();
    private final GestureDetector tapDetector;
    private PickerGestureListener listener;
    private String imageFolder;
    private CustomScrollPage scrollPage;
    /**
     * -1 means no jump is pending.
     */
    private int jumpIndex = -1;

    public CustomScrollPageView(Context context) {
        super(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Passes the tap to the reader along with this view's size.
                listener.onTouchEvent(e, getWidth(), getHeight());
                return true;
            }
        });
    }

    public void bind(CustomScrollPage page, CustomIssue customIssue, ViewPager viewPager,
                     PickerGestureListener gestureListener, int position, Tracker tracker) {
        scrollPage = page;
        listener = gestureListener;
        pageNumber = position;
        // Page images are found as <issue path>custom/<PageNumber>.png.
        imageFolder = IssueFiles.getIssuePath(getContext(), customIssue.getIssue()) + "custom/";
        PickerViewFactory factory = new PickerViewFactory(getContext(), customIssue.getIssue());
        // This view is passed to the factory, so picker clicks come back to onPickerClick.
        factory.configure(tracker, this, null, viewPager, false);
        for (CustomPage customPage : page.getCustomPages()) {
            PickerPageView pageView = new PickerPageView(getContext());
            // The page's shape comes from its image on disk, or the issue's orientation before it arrives.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the image header is read, so no pixel memory is spent just to learn the size.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFolder + customPage.PageNumber + ".png", bounds);
            // The aspect is height over width: a 1536×2008 image gives 2008/1536 ≈ 1.31. With no
            // image yet, a landscape issue uses 768/1004 ≈ 0.76 and a portrait one 1004/768 ≈
            // 1.31.
            pageView.aspect = bounds.outWidth > 0 ? (float) bounds.outHeight / bounds.outWidth
                    : customIssue.isLandscape() ? 768f / 1004f : 1004f / 768f;
            pageView.setPickers(customPage.getPicker(), factory);
            pages.addView(pageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            pageViews.add(pageView);
        }
    }

    /**
     * Reads the page images from disk; a page not downloaded yet stays empty.
     */
    public void load() {
        for (int i = 0; i < pageViews.size(); i++) {
            // Decoded at full size without sampling; decodeFile returns null for a missing file,
            // which leaves that page blank.
            pageViews.get(i).image.setImageBitmap(BitmapFactory.decodeFile(
                    imageFolder + scrollPage.getCustomPages().get(i).PageNumber + ".png"));
        }
    }

    /**
     * The scroll page becomes the one shown: its hot spots are drawn and its web views resume.
     */
    public void activate() {
        refreshHotspots();
        for (WebView webView : webViews()) {
            webView.onResume();
        }
    }

    /**
     * Clears every page image so its bitmap memory can be reclaimed, and destroys every web view
     * among the pickers.
     */
    public void release() {
        for (PickerPageView pageView : pageViews) {
            pageView.image.setImageBitmap(null);
        }
        for (WebView webView : webViews()) {
            webView.destroy();
        }
    }

    public void refreshHotspots() {
        for (PickerPageView pageView : pageViews) {
            // Each page view is updated with its own picker entries.
            HotSpotUtils.updateHotSpots(pageView, pageView.pickerViews);
        }
    }

    /**
     * Scrolls to the custom page at the index once the scroll page is laid out.
     */
    public void jumpToIndex(int index) {
        // Scrolling is deferred to onLayout because the child tops it needs are only known after
        // layout.
        jumpIndex = index;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // getChildAt returns null for -1 or an index past the last page, so then nothing scrolls.
        View page = pages.getChildAt(jumpIndex);
        if (page != null) {
            scrollTo(0, page.getTop());
        }
        // Reset so later layouts do not scroll back to the same page.
        jumpIndex = -1;
    }

    public void stopPlayback() {
        for (WebView webView : webViews()) {
            // Unlike pausePlayback, this also stops any page still loading.
            webView.stopLoading();
            webView.onPause();
        }
    }

    public void pausePlayback() {
        for (WebView webView : webViews()) {
            webView.onPause();
        }
    }

    private ArrayList<WebView> webViews() {
        // Built anew from the current picker entries on each call, so it reflects pickers as they
        // stand.
        ArrayList<WebView> webViews = new ArrayList<>();
        for (PickerPageView pageView : pageViews) {
            for (PickerEntry entry : pageView.pickerViews) {
                if (entry.view instanceof WebView) {
                    webViews.add((WebView) entry.view);
                }
            }
        }
        return webViews;
    }

    /** A tap on the page outside its pickers goes to the reader. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, but super's result is returned so scrolling still works.
        tapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public void onPickerClick(Picker picker, int page, int attempt, View view) {
        // Both calls use this scroll page's pager position rather than the page argument: first
        // the tap is reported, then the picker's action runs.
        listener.onPickerTap(picker, pageNumber);
        listener.onPickerAttached(picker, pageNumber, view);
    }

    @Override
    public Point getPageSize() {
        // The picker area is this view's own visible size, not the whole scrolled content.
        return new Point(getWidth(), getHeight());
    }
}
