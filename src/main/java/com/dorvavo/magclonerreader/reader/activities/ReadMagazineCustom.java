/*
 * Shows a custom-built issue as a horizontal pager of scroll pages, each a CustomScrollPageView
 * placed inside an inflated FrameLayout. setupDownloader loads the issue through the injected
 * loader, sets the orientation and builds the page list. onLayoutReady then attaches
 * PagePagerAdapter, whose frames are tracked in pageLayouts so that page changes, picker taps and
 * pauses can find the page views. Selecting a page saves it as the last page, stops playback on
 * every held page and schedules a delayed load of the new page through a shared Handler. Picker
 * link types drive page jumps, launches of video or picker screens, and hotspot visibility across
 * the whole issue.
 */
package com.dorvavo.magclonerreader.reader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.application.ReaderApplication;
import com.dorvavo.magclonerreader.analytics.AnalyticsTracker;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomPage;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomScrollPage;
import com.dorvavo.magclonerreader.datamodel.v5.GetIssueHyperlinks;
import com.dorvavo.magclonerreader.injection.modules.ReaderActivityModule;
import com.dorvavo.magclonerreader.preferences.ReaderPreferences;
import com.dorvavo.magclonerreader.loaders.CustomIssueLoader;
import com.dorvavo.magclonerreader.reader.adapters.ScrollPageAdapter;
import com.dorvavo.magclonerreader.reader.images.ImageResolution;
import com.dorvavo.magclonerreader.reader.callbacks.PickerGestureListener;
import com.dorvavo.magclonerreader.reader.callbacks.ReaderEventBroadcaster;
import com.dorvavo.magclonerreader.reader.custombuild.CustomScrollPageView;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver;
import com.dorvavo.magclonerreader.reader.picker.PickerActivity;
import com.dorvavo.magclonerreader.reader.picker.activities.VideoPlayer;
import com.dorvavo.magclonerreader.util.DebugLog;
import com.dorvavo.magclonerreader.util.ImageQuality;
import com.dorvavo.magclonerreader.util.ImageQuality.ImageQualityLevel;
import com.dorvavo.magclonerreader.util.IssueFiles;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Reader activity for custom issues; the download and page-count hooks of BaseReader are answered
 * from customIssue and IssueFiles.
 */
public class ReadMagazineCustom extends BaseReader {


    private static final String TAG = "ReadMagazineCustom";


    /**
     * The delay before the current page is reloaded after it is shown
     */
    private static final long RELOAD_DELAY_MS = 750;


    /**
     * Supplies customIssue in setupDownloader; it is filled by injectDependencies before onCreate
     * uses it.
     */
    @Inject
    CustomIssueLoader issueLoader;

    /**
     * Layouts of the instantiated scroll pages. Used to find the page view to act on.
     */
    private ArrayList<FrameLayout> pageLayouts;


    /**
     * Track whether the start page has been loaded yet
     */
    private boolean startPageLoaded = false;

    /**
     * Page the reader opens at
     */
    public int startPage;

    private GoogleApiClient googleApiClient;

    /**
     * Posts the delayed page load in onPageUpdated; its queue is cleared before each post, so at
     * most one load is pending.
     */
    private Handler handler = new Handler();

    /**
     * Set to this activity in setUpPageList and handed to every bound scroll page, so page
     * gestures come back to this reader.
     */
    private PickerGestureListener pageCallbacks;




    /**
     * Packs the issue returned by issue.getIssue() under the "issue" extra, the same key
     * setupDownloader reads back with getParcelableExtra.
     */
    public static Intent createIntent(Context context, CustomIssue issue){
        Intent intent = new Intent(context, ReadMagazineCustom.class);
        intent.putExtra("issue", issue.getIssue());
        return intent;
    }





    /**
     * Does nothing when the custom issue or its inner issue is null, so callers need no checks;
     * the bundle is passed through as activity start options.
     */
    public static void start(Context context, CustomIssue customIssue, Bundle bundle){
        if(customIssue == null || customIssue.getIssue() == null){
            return;
        }
        Intent intent = ReadMagazineCustom.createIntent(context, customIssue);
        context.startActivity(intent, bundle);
    }




    /**
     * Builds a sub-component from this activity and a null second module argument, then injects
     * fields such as issueLoader.
     */
    @Override
    public void injectDependencies() {
        ((ReaderApplication) getApplication()).getAppComponent()
                .plus(new ReaderActivityModule(this, null))
                .inject(this);
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.layout.activity_read_magazine_custom);

        // Loading starts here from the launching intent; setupDownloader may finish the activity
        // if the issue cannot be loaded.
        setupDownloader(getIntent());

        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }



    @Override
    protected void setupDownloader(Intent intent){
        issue = intent.getParcelableExtra("issue");

        // A null result means the custom issue is unavailable, so the activity closes and none of
        // the later setup runs.
        customIssue = issueLoader.load(issue, true);
        if(customIssue == null){
            finish();
            return;
        }

        setOrientation(getIssueOrientation());

        // setUpViews runs before setUpPageList, which sets adapters on pageList and pageSeekBar;
        // the base class setup runs only after the custom views and page list exist.
        setUpViews();
        setUpPageList();

        AnalyticsTracker.trackEvent(context, "Read Custom Issue - " +issue.getName(), true);
        super.setupDownloader(intent);
    }






    /**
     * Landscape issues get sensor landscape. Portrait issues get sensor portrait on tablets and an
     * unspecified orientation on phones, so a portrait issue on a phone can rotate freely.
     */
    int getIssueOrientation() {
        return customIssue.isLandscape() ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                deviceSettings.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }





    /**
     * Wires the thumbnail list and seek bar to the issue's scroll pages and chooses the start
     * page.
     */
    private void setUpPageList(){

        if(customIssue == null){
            return;
        }

        pageCallbacks = this;

        // Created empty here, then filled and drained by PagePagerAdapter as frames are created
        // and destroyed, so it holds only the pages the pager currently keeps.
        pageLayouts = new ArrayList<>();


        // A thumbnail tap goes straight to goToPage with the page number the adapter reports.
        ScrollPageAdapter scrollPageAdapter = new ScrollPageAdapter(this, customIssue, new ScrollPageAdapter.OnPageRequestListener() {
            @Override
            public void onPageRequested(int pageNumber) {
                goToPage(pageNumber);
            }
        });
        pageList.setAdapter(scrollPageAdapter);

        // The seek bar's maximum equals the number of scroll pages; for example, 12 pages give a
        // range of 0 to 12.
        pageSeekBar.setMax(customIssue.getScrollPages().size());

        if(issue != null){
            // Restores the pager position that onPageSelected stores with saveLastPage, using the
            // same true flag.
            startPage = ReaderPreferences.getLastPage(context, issue, true);
        }else{
            startPage = 0;
        }
        // pageIndex starts equal to startPage, so the first page change reports and logs the page
        // being left.
        pageIndex = startPage;
        loadHyperlinks();

    }




    private void loadHyperlinks() {

        // Errors are ignored; only a response with a non-null value is handed to setAudioPickers.
        dataService.loadHyperlinks(context, customIssue.getIssue(), new Response.Listener<GetIssueHyperlinks>() {
            @Override
            public void onResponse(GetIssueHyperlinks response) {
                if(response != null && response.value != null) {
                    setAudioPickers(response.value);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, true, false);

    }



    /**
     * The pager is built only once layout is ready, since calculateMargin divides by the pager's
     * width and height.
     */
    @Override
    protected void onLayoutReady() {
            setUpPager();

    }



    /**
     * Set up the page pager and its page indicator.
     */
    private void setUpPager() {


        final PagePagerAdapter pageAdapter = new PagePagerAdapter();
        viewPager.setAdapter(pageAdapter);
        pageIndicator.setViewPager(viewPager);
        // The listener is registered on the indicator, which is bound to viewPager, so page
        // selections arrive here.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // pageIndex still holds the previous position at this point; it is overwritten
                // only at the end of this method.
                int oldPageNumber = toPageNumber(pageIndex);
                int newPageNumber = toPageNumber(position);
                // isCustom ends up true whenever customIssue is set.
                boolean isCustom = false;
                if(customIssue != null){
                    isCustom = true;
                }
                ReaderEventBroadcaster.sendPageChange(context, oldPageNumber, newPageNumber, issue, isCustom);


                viewPager.requestDisallowInterceptTouchEvent(false);

                // The stored position is what setUpPageList reads back as startPage the next time
                // the issue opens.
                ReaderPreferences.saveLastPage(context, issue, position, true);


                // Media is stopped on every held page, including the newly selected one; a failure
                // on one child only prints a trace and the loop goes on.
                final int pageCount = viewPager.getChildCount();
                for (int i = 0; i < pageCount; i++) {
                    try {
                        FrameLayout frameLayout = (FrameLayout) viewPager.getChildAt(i);
                        // Child index 1 is where instantiateItem appends the CustomScrollPageView,
                        // after the inflated layout's own content.
                        CustomScrollPageView scrollPageView = (CustomScrollPageView) frameLayout.getChildAt(1);
                        if (scrollPageView != null) {
                            scrollPageView.stopPlayback();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                try {
                    // Schedules the delayed load and activates the newly selected page; failures
                    // are caught so the index update below still happens.
                    onPageUpdated(position);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Logs the page being left before pageIndex moves to the new position.
                logPageRead(pageIndex);
                pageIndex = position;



            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Moves to the saved start page; instantiateItem loads that page at once the first time it
        // creates it.
        pageIndicator.setCurrentItem(startPage);

    }



    @Override
    protected void onResume(){
        super.onResume();

        if(viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(false);
        }

        if(analytics != null )
        {
            // The viewed issue is reported on every resume, but only when analytics is available.
            analytics.trackIssueViewed(context, issue.getName(), issue.getTitleId(), getResources().getConfiguration(), issue.getId(), true);
        }
    }






    /**
     * When scrolling is not locked and shouldInterceptTouch claims the event, it stops here and
     * the base class never sees it; otherwise the base handling runs.
     */
    @Override
    public void onTouchEvent(MotionEvent ev, int viewWidth, int viewHeight) {
        if (!isScrollLocked() && ev != null) {
            if (shouldInterceptTouch(ev, viewWidth, viewHeight)) {
                return;
            }
        }

        super.onTouchEvent(ev, viewWidth, viewHeight);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Hides five base-reader menu items that do not apply to custom issues; an exception from a
     * missing item is printed, and the menu is still shown because the method returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try{
            menu.findItem(AppResourceIds.id.menu_not_for_custom_first).setVisible(false);
            menu.findItem(AppResourceIds.id.menu_not_for_custom_second).setVisible(false);
            menu.findItem(AppResourceIds.id.menu_not_for_custom_third).setVisible(false);
            menu.findItem(AppResourceIds.id.menu_not_for_custom_fourth).setVisible(false);
            menu.findItem(AppResourceIds.id.menu_not_for_custom_fifth).setVisible(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Type 2 pickers are handled entirely here, without the base handling. Every other type goes
     * to super first, then through the hotspot rules below, and ends with a hotspot refresh on
     * each held page.
     */
    @Override
    public void onPickerAttached(Picker picker, int page, View view) {
        // Link type 2 jumps to the page number in the picker name
        if(picker.getLinkTypeId() == 2) {
            // Keeps only the digits of the name as the target page; for example, "12c" gives page
            // 12.
            int pageNum = Integer.valueOf(picker.Name.replaceAll("\\D+", ""));
            goToPage(pageNum);
            // With digits removed, the first letter picks a section: "12c" leaves "c", so
            // startIndex is 2, while "12a" gives index 0, the page top.
            String name = picker.Name.replaceAll("\\d", "").toLowerCase();
            if (name.equals("")) {
                // no index letter in the name
            } else {
                char startChar = name.charAt(0);
                int startIndex = startChar - 'a';

                if (startIndex == 0) {
                    // no need to change, stay at the top of the page
                } else {
                    //We need to jump to a particular index
                    for (FrameLayout frameLayout : pageLayouts) {
                        // The page view is matched by its pageNumber against the pager's current
                        // item, not by its position in pageLayouts.
                        CustomScrollPageView pageCustomScroll = (CustomScrollPageView) frameLayout.getChildAt(1);
                        if (pageCustomScroll.pageNumber != viewPager.getCurrentItem()) {
                            continue;
                        }
                        pageCustomScroll.jumpToIndex(startIndex);
                        break;
                    }
                }
            }

        }else{
            super.onPickerAttached(picker, page, view);
            switch (picker.getLinkTypeId()) {
                case 2048:
                    // Show or open the target hotspot and hide all others
                    for(CustomScrollPage scrollPage : customIssue.getScrollPages()){
                        for(CustomPage customPage : scrollPage.getCustomPages()){
                            for(Picker selectedPicker : customPage.getPicker()){
                                // Every picker in the issue is visited. The target, whose Id
                                // equals PickerElementId, is launched if it is a full-screen
                                // hotspot (type 4 as video, type 8 or 512 through PickerActivity)
                                // and toggled otherwise. Every other picker is hidden, so at most
                                // the target stays visible.
                                if(selectedPicker.Id == picker.PickerElementId){
                                    if(selectedPicker.IsFullScreenHotSpot()){
                                        if(selectedPicker.getLinkTypeId() == 4){
                                            VideoPlayer.startAtPosition(context, customIssue.getIssue(),  selectedPicker, 0);
                                        }else if(selectedPicker.getLinkTypeId() == 512
                                                || selectedPicker.getLinkTypeId() == 8){
                                            PickerActivity.start(context, customIssue.getIssue(),  selectedPicker, 0, true, view);
                                        }
                                    }else {
                                        selectedPicker.isHotSpotVisible = !selectedPicker.isHotSpotVisible;
                                    }
                                }else{
                                    selectedPicker.isHotSpotVisible = false;
                                }
                            }
                        }
                    }
                    break;
                case 32768:
                    // Toggle every listed overlay item
                    for(int hotspotID  : picker.ListOverlayItems){
                        for(CustomScrollPage scrollPage : customIssue.getScrollPages()){
                            for(CustomPage customPage : scrollPage.getCustomPages()){
                                for(Picker p : customPage.getPicker()){
                                    if(p.Id == hotspotID){
                                        p.isHotSpotVisible = !p.isHotSpotVisible;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 65536:
                    // Hide the overlay that was opened by the parent hotspot

                    Picker parentPicker = null;
                    // Looks up the parent picker by OverlayParentId across all scroll pages.
                    for(CustomScrollPage scrollPage : customIssue.getScrollPages()){
                        for(CustomPage customPage : scrollPage.getCustomPages()){
                            for(Picker p : customPage.getPicker()){
                                if(p.Id == picker.OverlayParentId){
                                    parentPicker = p;
                                    break;
                                }
                            }
                        }
                    }
                    // A 2048 parent hides this picker's target element, and a 32768 parent hides
                    // all of its listed overlay items; any other parent type, or no parent,
                    // changes nothing.
                    if(parentPicker != null){
                        if(parentPicker.getLinkTypeId() == 2048){
                            for(CustomScrollPage scrollPage : customIssue.getScrollPages()){
                                for(CustomPage customPage : scrollPage.getCustomPages()){
                                    for(Picker p : customPage.getPicker()){
                                        if(p.Id == picker.PickerElementId){
                                            p.isHotSpotVisible = false;
                                        }
                                    }
                                }
                            }
                        }else if (parentPicker.getLinkTypeId() == 32768){
                            for(int hotspotID  : parentPicker.ListOverlayItems){
                                for(CustomScrollPage scrollPage : customIssue.getScrollPages()){
                                    for(CustomPage customPage : scrollPage.getCustomPages()){
                                        for(Picker p : customPage.getPicker()){
                                            if(p.Id == hotspotID){
                                                p.isHotSpotVisible = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            try {
                // Every held page redraws its hotspots after the visibility flags change; failures
                // only print a trace.
                for (FrameLayout frameLayout : pageLayouts) {
                    CustomScrollPageView pageCustomScroll = (CustomScrollPageView) frameLayout.getChildAt(1);
                    if (pageCustomScroll != null) {
                        pageCustomScroll.refreshHotspots();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }










    @Override
    protected void onPause() {

        super.onPause();
        // The current page is logged as read and as displayed before playback pauses.
        logPageRead(pageIndex);
        logPageDisplayed(pageIndex);
        // Pauses playback on every attached page.
        pauseAllPlayback();

    }





    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // Share is handled here and returns true; other items go to the base class.
        if (id == AppResourceIds.id.menu_share) {
            shareCurrentPage(null);
        }else{
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }




    /**
     * Page selection stops playback, but leaving the activity only pauses media on each attached
     * page; a failure on one child is printed and skipped.
     */
    public void pauseAllPlayback() {

        final int pageCount = viewPager.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            try {
                FrameLayout frameLayout = (FrameLayout) viewPager.getChildAt(i);
                CustomScrollPageView scrollPageView = (CustomScrollPageView) frameLayout.getChildAt(1);
                if (scrollPageView != null) {
                    scrollPageView.pausePlayback();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }


    @Override
    protected int getThumbnailHeight() {
        // Issues with vertical pages use the taller thumbnail dimension.
        return customIssue.hasVerticalPages() ?
                getResources().getDimensionPixelSize(AppResourceIds.dimen.thumbnail_height_vertical) :
                getResources().getDimensionPixelSize(AppResourceIds.dimen.thumbnail_height);
    }



    @Override
    protected boolean isDownloadComplete() {
        // The issue counts as downloaded at 99 percent or more.
        return IssueFiles.getCustomDownloadPercent(context, customIssue) >= 99;
    }

    @Override
    protected void startDownload() {
        downloader.download(context, customIssue, true);
    }

    @Override
    protected void onPageUpdated(final int page) {
        // Requests for any page other than the pager's current item return early, so updates to
        // off-screen pages do nothing.
        DebugLog.logVerbose(TAG, "loadDownloadedPage: " + page);

        // Only the page currently shown is loaded
        int currentPage = viewPager.getCurrentItem();

        if (currentPage != page) {
            return;
        }

        DebugLog.logVerbose(TAG, "Loading custom page: " + page);

        // Load the page after a delay. Pending callbacks are cleared first so that
        // only the most recent request runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (FrameLayout frameLayout : pageLayouts) {
                    CustomScrollPageView pageCustomScroll = (CustomScrollPageView) frameLayout.getChildAt(1);
                    if (pageCustomScroll.pageNumber == page) {
                        pageCustomScroll.load();
                        break;
                    }
                }

            }
        }, RELOAD_DELAY_MS);

        // Activation happens right away, while the load waits for the delay. Views are found by
        // pageNumber because frames are added to the pager at index 0, so child order does not
        // follow page order.
        for (FrameLayout frameLayout : pageLayouts) {
            CustomScrollPageView pageCustomScroll = (CustomScrollPageView) frameLayout.getChildAt(1);

            if (pageCustomScroll.pageNumber != page) {
                continue;
            }

            pageCustomScroll.activate();
            break;
        }

    }




    @Override
    protected int getTotalPageCount() {
        return customIssue.getNumDownloadPages();
    }

    @Override
    protected int getDownloadedPageCount() {
        return IssueFiles.countCustomPages(context, customIssue);
    }

    @Override
    protected Bitmap getPageBitmap(int pageNo) {
        // Page bitmaps are always loaded at low resolution.
        return pageLoader.loadBitmap(ImageResolution.LOW, pageNo);
    }

    /**
     * Adapter over the issue's scroll pages. Each item is a FrameLayout whose child 1 is the page
     * view, and the frame itself is the key object that ViewPager passes back.
     */
    private class PagePagerAdapter extends PagerAdapter {

        /**
         * Releases the page view before detaching the frame and dropping it from pageLayouts, so
         * later loops skip destroyed pages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            FrameLayout frameLayout = (FrameLayout) object;
            final CustomScrollPageView scrollPageView = (CustomScrollPageView) frameLayout.getChildAt(1);
            scrollPageView.release();

            container.removeView(frameLayout);

            pageLayouts.remove(frameLayout);
        }

        @Override
        public int getCount() {
            return customIssue.getScrollPages().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(AppResourceIds.layout.item_custom_scroll_page, container, false);

            final ProgressBar progressBar = (ProgressBar) frameLayout.findViewById(AppResourceIds.id.progress_bar);

            // Tints the spinner only where ImageQuality allows tinting.
            if(ImageQuality.isTintEnabled()) {
                progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(AppResourceIds.color.progress_tint)));
            }
            CustomScrollPageView scrollPageView = new CustomScrollPageView(context);
            scrollPageView.bind(customIssue.getScrollPages().get(position),
                    customIssue,
                    viewPager,
                    pageCallbacks,
                    position,
                    analytics);

            // Only the first creation of the start page loads and activates it at once; later
            // creations of any page wait for onPageUpdated.
            if (!startPageLoaded && position == startPage) {
                startPageLoaded = true;
                scrollPageView.load();
                scrollPageView.activate();
            }


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            // Because && binds tighter than ||, margins apply to jump pages in portrait and to any
            // page with exactly one custom page in either orientation.
            if (layoutResolver.getOrientation(activity) == OrientationResolver.Orientation.PORTRAIT
                    && customIssue.getScrollPages().get(position).getIsJump()
                    || customIssue.getScrollPages().get(position).getCustomPages().size() == 1) {
                params.setMargins(0, calculateMargin(), 0, calculateMargin());
                // Disable the overscroll effect on these pages
                scrollPageView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }


            scrollPageView.setLayoutParams(params);
            frameLayout.addView(scrollPageView);

            pageLayouts.add(frameLayout);

            // Inserted at index 0, so the pager's child order is the reverse of creation order.
            container.addView(frameLayout, 0);
            return frameLayout;

        }

        /**
         * Returns the vertical padding that centres a fixed-size page image fitted inside the
         * pager. For example, HIGHRES portrait 1536x2008 in a 1080x1920 pager gives cw 1.422, ch
         * 1.046 and c 1.422, so the shown height is 1411 and the pad is (1920-1411)/2 = 254
         * pixels.
         */
        private int calculateMargin() {
            int imgWidth;
            int imgHeight;
            ImageQualityLevel quality = deviceSettings.getQualityLevel();
            if (quality == ImageQualityLevel.HIGHRES) {
                imgWidth = !customIssue.isLandscape() ? 1536 : 2008;
                imgHeight = !customIssue.isLandscape() ? 2008 : 1536;
            } else {
                imgWidth = !customIssue.isLandscape() ? 768 : 1004;
                imgHeight = !customIssue.isLandscape() ? 1004 : 768;

            }

            float cw = (float) imgWidth / (float) viewPager.getWidth();
            float ch = (float) imgHeight / (float) viewPager.getHeight();
            // The larger ratio wins, so the scaled image fits both the width and the height.
            float c = Math.max(cw, ch);

            int shownHeight = (int) (imgHeight / c);


            int pad = 0;
            // No padding is added when the fitted image fills or exceeds the pager height.
            if (viewPager.getHeight() > shownHeight){
                pad = (viewPager.getHeight() - shownHeight) / 2;
            }


            return pad;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the same frame it added to
            // the container.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to restore after the activity is
            // recreated.
            return null;
        }

    }




}
