/*
 * Builds the Android view for each picker and places it on a page frame. The context and issue are
 * fixed at construction. configure supplies the tracker, the action callback, the list view and
 * pager the views may intercept touches from, and the print mode flag; until it is called those
 * are null and print mode is off. createPositionedPickerView turns the picker's corners into pixel
 * layout params. createPickerView then picks a view class from the link type id and shape id bits.
 */
package com.dorvavo.magclonerreader.reader.picker.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver;
import com.dorvavo.magclonerreader.reader.picker.Gallery360View;
import com.dorvavo.magclonerreader.reader.picker.PickerFlipGalleryView;
import com.dorvavo.magclonerreader.reader.picker.PickerGalleryView;
import com.dorvavo.magclonerreader.reader.picker.PickerLinkView;
import com.dorvavo.magclonerreader.reader.picker.PickerPanImageView;
import com.dorvavo.magclonerreader.reader.picker.PickerVerticalGalleryView;
import com.dorvavo.magclonerreader.reader.picker.PickerView;
import com.dorvavo.magclonerreader.reader.picker.PickerWebView;

public class PickerViewFactory {
    private final Context context;
    private final Issue issue;
    /**
     * Set only by configure.
     */
    private PickerActionListener callback;
    private Tracker tracker;
    private ListView interceptListView;
    private ViewPager interceptViewPager;
    private boolean printMode;

    public PickerViewFactory(Context _context, Issue _issue) {
        context = _context;
        issue = _issue;
    }

    public void configure(Tracker _tracker,
                          PickerActionListener _callback, ListView _interceptListView, ViewPager _interceptViewPager, boolean _printMode) {

        tracker = _tracker;
        callback = _callback;
        interceptListView = _interceptListView;
        interceptViewPager = _interceptViewPager;
        printMode = _printMode;
    }

    public View createPositionedPickerView(Picker picker, int issueWidth, int issueHeight,
                                           int horizontalPadding, int verticalPadding,
                                           boolean isRightPage,
                                           OrientationResolver.Orientation mode) {
        FrameLayout.LayoutParams lp = computeLayoutParams(picker, issueWidth, issueHeight, horizontalPadding, verticalPadding, isRightPage, mode);

        return createViewWithLayout(picker, lp);
    }

    /**
     * Returns null when no view kind matches the picker or when building it throws; layout params
     * are applied only to a real view.
     */
    public View createViewWithLayout(Picker picker, FrameLayout.LayoutParams lp) {
        View view = createPickerView(picker);

        if (view != null)
            view.setLayoutParams(lp);

        return view;
    }

    /**
     * Each view is assigned only after its bind succeeds, so an exception in bind is printed and
     * the method returns null.
     */
    @SuppressWarnings("ConstantConditions")
    private View createPickerView(Picker picker) {
        View pickerView = null;
        try {
            switch (picker.getLinkTypeId()) {
                case 16:
                case 4:
                    PickerLinkView linkView = new PickerLinkView(context);
                    linkView.bind(picker, issue, context, callback, tracker, false);
                    pickerView = linkView;
                    break;
                // Bits are tested in order: 4 or 8, then 32, then 2, then 64. A shape id of 36,
                // which sets both 4 and 32, therefore gets a Gallery360View.
                case 8:
                    // the shape id flags select the kind of gallery view
                    if ((picker.IssueHyperlinkShapeId & 4) != 0 ||
                            (picker.IssueHyperlinkShapeId & 8) != 0) {
                        Gallery360View gallery360 = new Gallery360View(context);
                        gallery360.bind(issue, picker, callback, Color.BLACK, interceptViewPager, 0, interceptListView, false);

                        pickerView = gallery360;
                        break;
                    } else if ((picker.IssueHyperlinkShapeId & 32) != 0) {
                        PickerPanImageView panImage = new PickerPanImageView(context);
                        panImage.bind(issue, picker, callback, interceptViewPager, interceptListView);
                        panImage.setInterceptListView(interceptListView);

                        pickerView = panImage;
                        break;
                    } else if ((picker.IssueHyperlinkShapeId & 2) != 0) {
                        PickerVerticalGalleryView gallery = new PickerVerticalGalleryView(context);
                        gallery.bind(issue, picker, callback, Color.BLACK, interceptViewPager, 0, interceptListView, false);

                        pickerView = gallery;
                        break;
                    } else if ((picker.IssueHyperlinkShapeId & 64) != 0) {
                        PickerFlipGalleryView gallery = new PickerFlipGalleryView(context);
                        gallery.bind(issue, picker, callback, Color.BLACK, interceptViewPager, 0, interceptListView, false);

                        pickerView = gallery;
                        break;
                    } else {
                        // The plain gallery needs at least one gallery image. With none, and no
                        // matching bit, link type 8 yields null.
                        if (picker.ListIssueGalleryImageAppData != null &&
                                picker.ListIssueGalleryImageAppData.size() > 0) {
                            PickerGalleryView gallery = new PickerGalleryView(context);
                            gallery.bind(issue, picker, callback, Color.BLACK, interceptViewPager, 0, interceptListView, false);

                            pickerView = gallery;
                            break;
                        }
                    }
                    break;

                case 4096:
                case 8192:
                case 16384:
                    PickerWebView webView = new PickerWebView(context);
                    webView.bind(picker, issue);
                    webView.setInterceptListView(interceptListView);
                    pickerView = webView;
                    break;

                default:
                    // Other link types get a view only as standard buttons or hot spot activators.
                    // In print mode even those return null, and every other picker gets null too.
                    if (picker.isStandardButton() || picker.IsHotSpotActivator()) {
                        if (printMode) {
                            // don't display them
                            return null;
                        }
                        PickerView pv = new PickerView(context);
                        pv.bind(picker, callback);
                        pickerView = pv;
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pickerView;
    }

    /**
     * With corners (0.1, 0.2) and (0.5, 0.4) on a 1000x1500 issue and padding 20 and 30, the edges
     * are 100, 300, 500 and 600. That gives a size of 400x300 and margins of 120 left and 330 top.
     * A right page in print double-page mode shifts both x edges by 1000, so the left margin
     * becomes 1120 and the width stays 400. intValue drops fractions.
     */
    private FrameLayout.LayoutParams computeLayoutParams(Picker picker, int issueWidth, int issueHeight,
                                                         int horizontalPadding, int verticalPadding, boolean isRightPage,
                                                         OrientationResolver.Orientation mode) {
        Float appLeft = picker.TopLeftX * issueWidth;
        Float appTop = picker.TopLeftY * issueHeight;
        Float appRight = picker.BottomRightX * issueWidth;
        Float appBottom = picker.BottomRightY * issueHeight;

        // In print double page mode a right page picker is shifted one page width.
        if (printMode && isRightPage && mode == OrientationResolver.Orientation.LANDSCAPE_DOUBLE_PAGE) {
            appLeft = appLeft + issueWidth;
            appRight = appRight + issueWidth;
        }

        Float appWidth = appRight - appLeft;
        Float appHeight = appBottom - appTop;

        Float actualLeft = appLeft + horizontalPadding;
        Float actualTop = appTop + verticalPadding;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                appWidth.intValue(), appHeight.intValue());
        // With no gravity, the left and top margins place the view from the frame's top-left
        // corner.
        lp.setMargins(actualLeft.intValue(), actualTop.intValue(), 0, 0);
        lp.gravity = Gravity.NO_GRAVITY;

        return lp;
    }
}
