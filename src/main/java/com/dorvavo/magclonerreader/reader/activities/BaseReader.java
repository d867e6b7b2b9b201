package com.dorvavo.magclonerreader.reader.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SeekBar;

import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.analytics.AnalyticsTracker;
import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.downloaders.DownloadManager;
import com.dorvavo.magclonerreader.downloaders.callbacks.DownloadCallback;
import com.dorvavo.magclonerreader.downloaders.callbacks.DownloadHandler;
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation;
import com.dorvavo.magclonerreader.preferences.PreferencesWrapper;
import com.dorvavo.magclonerreader.reader.callbacks.PickerGestureListener;
import com.dorvavo.magclonerreader.reader.images.PageLoader;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver;
import com.dorvavo.magclonerreader.reader.picker.PickerActivity;
import com.dorvavo.magclonerreader.reader.picker.activities.VideoPlayer;
import com.dorvavo.magclonerreader.reader.views.PageIndicator;
import com.dorvavo.magclonerreader.requests.AppComponent;
import com.dorvavo.magclonerreader.ui.BaseActivity;
import com.dorvavo.magclonerreader.util.AppInfo;
import com.dorvavo.magclonerreader.util.ImageQuality;
import com.dorvavo.magclonerreader.util.ShareIntentFactory;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The reader screen: the page pager with its indicator, the page list and seek bar (shown and
 * hidden by a tap on the page), the options menu, sharing, picker actions and the download of
 * pages still missing.
 */
public abstract class BaseReader extends BaseActivity implements PickerGestureListener {

    @Inject
    protected ImageQuality deviceSettings;
    @Inject
    protected AppComponent dataService;
    @Inject
    protected OrientationResolver layoutResolver;
    @Inject
    protected Tracker analytics;

    protected Issue issue;
    protected CustomIssue customIssue;
    protected Context context;
    protected Activity activity;
    protected ViewPager viewPager;
    protected PageIndicator pageIndicator;
    protected Gallery pageList;
    protected SeekBar pageSeekBar;
    /** The pager position of the page shown. */
    protected int pageIndex;
    protected DownloadManager downloader;
    protected PageLoader pageLoader;
    protected ArrayList<Picker> audioPickers;

    public abstract void injectDependencies();

    protected abstract void onLayoutReady();

    protected abstract int getThumbnailHeight();

    protected abstract boolean isDownloadComplete();

    protected abstract void startDownload();

    /** Called with the pager position of a page whose files may have changed. */
    protected abstract void onPageUpdated(int page);

    protected abstract int getTotalPageCount();

    protected abstract int getDownloadedPageCount();

    protected abstract Bitmap getPageBitmap(int pageNo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the injected fields before any subclass code that runs after the super call.
        injectDependencies();
        context = this;
        activity = this;
    }

    protected void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    /**
     * Finds the reader's views; onLayoutReady runs once the pager has its size.
     */
    protected void setUpViews() {
        viewPager = (ViewPager) findViewById(AppResourceIds.id.view_pager);
        pageIndicator = (PageIndicator) findViewById(AppResourceIds.id.page_indicator);
        pageList = (Gallery) findViewById(AppResourceIds.id.page_list);
        pageSeekBar = (SeekBar) findViewById(AppResourceIds.id.page_seek_bar);
        // The page list's height comes from the subclass before the first layout.
        pageList.getLayoutParams().height = getThumbnailHeight();
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Jumps only when the thumb is let go. Progress is taken as a page number starting
                // at 1.
                goToPage(seekBar.getProgress());
            }
        });
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener fires on every layout pass. It removes itself at the first pass
                // with a measured width, so onLayoutReady runs once and sees the pager's size.
                if (viewPager.getWidth() > 0) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onLayoutReady();
                }
            }
        });
    }

    /**
     * Prepares the page loader and the download link; each time the download service connects,
     * an incomplete issue is downloaded, and each downloaded file refreshes the page shown, the
     * page list and the seek bar's downloaded part.
     */
    protected void setupDownloader(Intent intent) {
        // Uses customIssue as it is now, so it must be set before this call.
        pageLoader = new PageLoader(context, customIssue);
        downloader = new DownloadManager(new DownloadManager.Callbacks() {
            @Override
            public Handler createProgressHandler() {
                return new DownloadHandler(new DownloadCallback() {
                    @Override
                    public void onIssueUpdate(int issueId) {
                        // Updates for other issues are ignored.
                        if (issueId == issue.getId()) {
                            onPageUpdated(viewPager.getCurrentItem());
                            // Multiplying before the integer division keeps the fraction, e.g. max
                            // 100 and 7 of 20 pages gives 35. A total of 0 would make this
                            // division throw.
                            pageSeekBar.setSecondaryProgress(pageSeekBar.getMax() * getDownloadedPageCount() / getTotalPageCount());
                            ((BaseAdapter) pageList.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public Handler createPlaceholderHandler() {
                return null;
            }

            @Override
            public void startDownload() {
                // Each connection of the service asks again, but a complete issue is not
                // downloaded twice.
                if (!isDownloadComplete()) {
                    BaseReader.this.startDownload();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until setupDownloader has run. The link is held only between resume and pause.
        if (downloader != null) {
            downloader.connect(context);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloader != null) {
            downloader.disconnect(context);
        }
    }

    /** Page numbers start at 1; pager positions at 0. */
    protected void goToPage(int pageNumber) {
        // E.g. page 1 is position 0.
        viewPager.setCurrentItem(pageNumber - 1);
    }

    protected int toPageNumber(int position) {
        return position + 1;
    }

    protected void logPageRead(int position) {
        // Analytics labels pages by number, e.g. position 0 is "1".
        AnalyticsTracker.trackEvent(context, "Page read", issue.getName(), String.valueOf(toPageNumber(position)));
    }

    protected void logPageDisplayed(int position) {
        AnalyticsTracker.trackEvent(context, "Page displayed", issue.getName(), String.valueOf(toPageNumber(position)));
    }

    /**
     * Opens the share chooser with the given image, or the current page's when it is null.
     */
    protected void shareCurrentPage(Bitmap bitmap) {
        // Storage settings come from the default shared preferences, not from ReaderPrefs.
        ShareIntentFactory factory = new ShareIntentFactory(context, new AppInfo(context),
                new StorageLocation(context, new PreferencesWrapper(PreferenceManager.getDefaultSharedPreferences(context))));
        // The page is looked up by number, so pageIndex 0 asks for page 1.
        startActivity(factory.createShareChooser(issue, bitmap != null ? bitmap : getPageBitmap(toPageNumber(pageIndex))));
    }

    protected void setAudioPickers(ArrayList<Picker> pickers) {
        audioPickers = pickers;
    }

    /** Page scrolling is locked while the page list and seek bar are shown. */
    @Override
    public boolean isScrollLocked() {
        // The page list's visibility is the only lock state; nothing else is kept.
        return pageList != null && pageList.getVisibility() == View.VISIBLE;
    }

    /** Only a tap (a touch lifted) reaches the base handling; other events are taken here. */
    protected boolean shouldInterceptTouch(MotionEvent ev, int viewWidth, int viewHeight) {
        return ev.getActionMasked() != MotionEvent.ACTION_UP;
    }

    /** A tap on the page, outside its pickers, shows or hides the page list and seek bar. */
    @Override
    public void onTouchEvent(MotionEvent ev, int viewWidth, int viewHeight) {
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Toggles both views together on the page list's state. GONE also frees their space.
            int visibility = isScrollLocked() ? View.GONE : View.VISIBLE;
            pageList.setVisibility(visibility);
            pageSeekBar.setVisibility(visibility);
        }
    }

    @Override
    public void onPickerTap(Picker picker, int page) {
        AnalyticsTracker.trackEvent(context, "Picker", issue.getName(), picker.Name);
    }

    /**
     * The default action of a picker: a web link opens the browser, a video the video player, a
     * gallery the full-screen picker and a page link its page.
     */
    @Override
    public void onPickerAttached(Picker picker, int page, View pickerView) {
        // Any other link type does nothing here.
        switch (picker.getLinkTypeId()) {
            case 16:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(picker.Url)));
                break;
            case 4:
                // Playback starts from the beginning.
                VideoPlayer.startAtPosition(context, issue, picker, 0);
                break;
            case 8:
            case 512:
                // Always opens at the first item, without the scale-up animation.
                PickerActivity.start(context, issue, picker, 0, false, pickerView);
                break;
            case 2:
                // All digits in the name are joined, e.g. "Page 12" gives 12 and "p1-3" gives 13.
                // A name with no digits makes valueOf throw.
                goToPage(Integer.valueOf(picker.Name.replaceAll("\\D+", "")));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResourceIds.menu.reader, menu);
        return true;
    }
}
