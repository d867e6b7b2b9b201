/*
 * Drives the custom-issue reader ReadMagazineCustom through Robolectric against TestServer's HTTP
 * server. issue() takes an issue from the server's listing, and download() writes its definition
 * and the first pages into the issue's custom folder. open() starts the reader on that download.
 * page() and pickerPage() walk the pager's views to the scroll page and the custom pages inside
 * it, and picker() finds picker data by Id. The main looper's clock only moves through idle(ms),
 * so delayed work such as image loading is checked by advancing it.
 */
package com.dorvavo.magclonerreader.reader.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.*;
import com.dorvavo.magclonerreader.downloaders.IssueDownloadService;
import com.dorvavo.magclonerreader.downloaders.issues.CustomIssueDownloader;
import com.dorvavo.magclonerreader.loaders.CustomIssueLoader;
import com.dorvavo.magclonerreader.preferences.ReaderPreferences;
import com.dorvavo.magclonerreader.reader.callbacks.*;
import com.dorvavo.magclonerreader.reader.custombuild.CustomScrollPageView;
import com.dorvavo.magclonerreader.reader.picker.PickerActivity;
import com.dorvavo.magclonerreader.reader.picker.activities.VideoPlayer;
import com.dorvavo.magclonerreader.reader.views.PickerPageView;
import com.dorvavo.magclonerreader.requests.RequestManager;
import com.dorvavo.magclonerreader.util.ImagePathBuilder;
import com.dorvavo.magclonerreader.util.IssueFiles;
import com.dorvavo.magclonerreader.util.images.ImagePathBase.ImageFolder;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.*;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReadMagazineCustomTest {

    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // setUp starts a new server and registers the download service for each test, so downloads
        // made in one test do not carry into the next.
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start(app);
        TestServer.registerDownloadService(app, IssueDownloadService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The issue as the server lists it. */
    public static Issue issue(Context context, int id) throws Exception {
        // Fetches the listing as the reader sees it and decodes the body as UTF-8 text.
        String json = new String(CustomIssueDownloader.fetch(RequestManager.getServerUrl(context)
                + "api/issues?userGuid=" + TestServer.READER_GUID + "&titleGuid=wedding-weekly"), "UTF-8");
        // Parses only the "value" array into issues and returns the first with the wanted Id, or
        // null if none matches.
        for (Issue issue : new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("value"), Issue[].class)) {
            if (issue.getId() == id) return issue;
        }
        return null;
    }

    /** Downloads the definition and the first pages of a custom issue from the server. */
    public static CustomIssue download(Context context, Issue issue, int pages) throws Exception {
        // mkdirs creates the custom folder under the issue's path when it is not there yet.
        File dir = new File(IssueFiles.getIssuePath(context, issue), "custom");
        dir.mkdirs();
        // Index 0 writes the definition as magazine.bin, and 1..pages write N.png, so pages = 5
        // gives six files and 0 gives the definition alone.
        for (int page = 0; page <= pages; page++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, page == 0 ? "magazine.bin" : page + ".png"))) {
                out.write(CustomIssueDownloader.fetch(page == 0 ? ImagePathBuilder.getCustomImagePath(issue)
                        : ImagePathBuilder.getImagePath(issue, ImageFolder.CUSTOM, page)));
            }
        }
        // The issue is loaded from the files just written, which are all the reader starts with.
        return new CustomIssueLoader(context).load(issue, true);
    }

    /**
     * idle(0) runs the work that creating the reader posted, without moving the clock.
     */
    private ReadMagazineCustom open(int id, int pages) throws Exception {
        ReadMagazineCustom reader = Robolectric.buildActivity(ReadMagazineCustom.class,
                ReadMagazineCustom.createIntent(app, download(app, issue(app, id), pages))).setup().get();
        idle(0);
        return reader;
    }

    /**
     * idleFor moves the looper's clock forward by ms and runs every task that falls due on the
     * way.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each pager child is a ViewGroup whose child at index 1 is the scroll page. Children are
     * matched by pageNumber instead of child index, and the result is null if that position is not
     * attached.
     */
    private static CustomScrollPageView page(ReadMagazineCustom reader, int position) {
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            CustomScrollPageView view = (CustomScrollPageView) ((ViewGroup) reader.viewPager.getChildAt(i)).getChildAt(1);
            if (view.pageNumber == position) return view;
        }
        return null;
    }

    private static PickerPageView pickerPage(ReadMagazineCustom reader, int position, int index) {
        // The scroll page's first child holds one PickerPageView per custom page, and index picks
        // which one.
        return (PickerPageView) ((ViewGroup) page(reader, position).getChildAt(0)).getChildAt(index);
    }

    private static boolean loaded(ReadMagazineCustom reader, int position) {
        // A page counts as loaded once the image of its first custom page has a drawable.
        return pickerPage(reader, position, 0).image.getDrawable() != null;
    }

    @Test
    public void readsFromTheSavedPage() throws Exception {
        // Saving index 2 shows as "3 / 4" below, so the indicator is one-based while the saved
        // page is not.
        ReaderPreferences.saveLastPage(app, issue(app, 102), 2, true);
        final int[] change = new int[2];
        // Registered before opening, so the page change below reaches this listener.
        new ReaderEventBroadcaster(app, new PageChangeListener() {
            @Override
            public void onPageChanged(int fromPage, int toPage, Issue issue, boolean custom) {
                change[0] = fromPage;
                change[1] = toPage;
            }
        });
        final ReadMagazineCustom reader = open(102, 5);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
        assertEquals(4, reader.viewPager.getAdapter().getCount());
        assertEquals("3 / 4", reader.pageIndicator.getText().toString());
        assertTrue(loaded(reader, 2));
        TestServer.waitFor(() -> reader.audioPickers != null);
        assertEquals(4, reader.audioPickers.size());

        // Moving from index 2 to 3 is reported as 3 to 4, one-based like the indicator. The saved
        // last page becomes 3.
        reader.viewPager.setCurrentItem(3);
        idle(0);
        assertArrayEquals(new int[]{3, 4}, change);
        assertEquals(3, ReaderPreferences.getLastPage(app, reader.issue, true));
        // The new page's image is not set at once; it appears only after the clock moves 750 ms.
        assertFalse(loaded(reader, 3));
        idle(750);
        assertTrue(loaded(reader, 3));

        reader.pageList.getAdapter().getView(0, null, reader.pageList).performClick();
        assertEquals(0, reader.viewPager.getCurrentItem());
        // Seek bar progress 2 leads to pager item 1 once tracking stops, so progress counts from
        // 1.
        reader.pageSeekBar.setProgress(2);
        shadowOf(reader.pageSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.pageSeekBar);
        assertEquals(1, reader.viewPager.getCurrentItem());
    }

    @Test
    public void menuShareTapAndPause() throws Exception {
        ReadMagazineCustom reader = open(102, 5);
        RoboMenu menu = new RoboMenu(app);
        reader.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(AppResourceIds.id.menu_share).isVisible());
        assertFalse(menu.findItem(AppResourceIds.id.menu_not_for_custom_first).isVisible());
        assertFalse(menu.findItem(AppResourceIds.id.menu_not_for_custom_fifth).isVisible());

        // an app taking images gets the page image
        ResolveInfo app2 = new ResolveInfo();
        app2.activityInfo = new ActivityInfo();
        app2.activityInfo.packageName = "com.twitter.android";
        app2.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app2);
        reader.onOptionsItemSelected(new RoboMenuItem(AppResourceIds.id.menu_share));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first initial intent carries the page image as a content Uri, and reading one byte
        // shows it resolves to a file.
        Intent target = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri image = target.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue(app.getContentResolver().openInputStream(image).read() >= 0);

        // a tap shows the page list and seek bar, the next hides them
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0);
        // The same up event twice: the first shows the seek bar and the second hides the page
        // list.
        reader.onTouchEvent(up, 100, 100);
        assertEquals(View.VISIBLE, reader.pageSeekBar.getVisibility());
        reader.onTouchEvent(up, 100, 100);
        assertEquals(View.GONE, reader.pageList.getVisibility());

        // pause logs the page and pauses the web view of the attached page 3
        reader.viewPager.setCurrentItem(1);
        // With item 1 current, page index 2 is attached next to it. Its second picker view is a
        // WebView.
        idle(0);
        WebView web = (WebView) pickerPage(reader, 2, 0).pickerViews.get(1).view;
        assertFalse(shadowOf(web).wasOnPauseCalled());
        // Clearing the log makes the first AnalyticsTracker entry the one written by onPause.
        ShadowLog.clear();
        reader.onPause();
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").get(0).msg.startsWith("Page read"));
        assertTrue(shadowOf(web).wasOnPauseCalled());
    }

    @Test
    public void opensAgainWithTheOpeningPagePickersInPlace() throws Exception {
        // Opening, finishing and opening again checks that picker views are placed on a second
        // start.
        open(102, 5).finish();
        ReadMagazineCustom reader = open(102, 5);
        View button = pickerPage(reader, 0, 0).pickerViews.get(0).view;
        // The button is two fifths of the page width, with integer division: a 720 px page gives
        // 288.
        assertEquals(pickerPage(reader, 0, 0).getWidth() * 2 / 5, button.getWidth());
        // A point 5 px inside the button's top-left corner, so both events land on it.
        float x = button.getX() + 5, y = button.getY() + 5;
        page(reader, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page(reader, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The tap moves the pager to item 2 and leaves the page list hidden.
        assertEquals(2, reader.viewPager.getCurrentItem());
        assertEquals(View.GONE, reader.pageList.getVisibility());
    }

    @Test
    public void downloadsTheRestWhileReading() throws Exception {
        // Only the definition is on disk, so the reader must fetch every page itself.
        ReadMagazineCustom reader = open(102, 0);
        long end = System.currentTimeMillis() + 10000;
        // Steps the clock 100 ms at a time until the seek bar's secondary progress reaches its max
        // and page 0 has its image, giving up after ten seconds.
        while (reader.pageSeekBar.getSecondaryProgress() < reader.pageSeekBar.getMax() || !loaded(reader, 0)) {
            assertTrue(System.currentTimeMillis() < end);
            idle(100);
        }
        assertNotNull(((ImageView) reader.pageList.getAdapter().getView(3, null, reader.pageList)).getDrawable());
        // Once every page is fetched, the stored download percent is 100.
        assertEquals(100, IssueFiles.getCustomDownloadPercent(app, reader.customIssue));
    }

    @Test
    public void opensInTheIssueOrientation() throws Exception {
        // Issue 103 has three pages and asks for landscape.
        ReadMagazineCustom reader = open(103, 4);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, reader.getRequestedOrientation());
        assertEquals(3, reader.viewPager.getAdapter().getCount());
        RuntimeEnvironment.setQualifiers("sw600dp");
        // On an sw600dp screen, issue 102 asks for portrait. In the first test it asked for no
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, open(102, 5).getRequestedOrientation());
        // Null arguments start nothing.
        ReadMagazineCustom.start(app, null, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // An intent not built by createIntent, holding only the issue, makes the reader finish
        // during create.
        assertTrue(Robolectric.buildActivity(ReadMagazineCustom.class, new Intent(app, ReadMagazineCustom.class)
                .putExtra("issue", issue(app, 104))).create().get().isFinishing());
    }

    private static Picker picker(ReadMagazineCustom reader, int id) {
        // Searches scroll pages, then their custom pages, then pickers, returning the first with
        // the Id or null.
        for (CustomScrollPage scrollPage : reader.customIssue.getScrollPages()) {
            for (CustomPage page : scrollPage.getCustomPages()) {
                for (Picker picker : page.getPicker()) {
                    if (picker.Id == id) return picker;
                }
            }
        }
        return null;
    }

    private static String started(ReadMagazineCustom reader) {
        // Takes the next started activity off the shadow's queue, so each call sees a newer start.
        return shadowOf(reader).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pickerActions() throws Exception {
        ReadMagazineCustom reader = open(102, 5);
        // "2b": page 2, scrolled to its second custom page
        reader.onPickerAttached(picker(reader, 1010), 3, null);
        idle(0);
        // The reader moves to item 1 and scrolls it so its second custom page is at the top.
        assertEquals(1, reader.viewPager.getCurrentItem());
        assertEquals(pickerPage(reader, 1, 1).getTop(), page(reader, 1).getScrollY());

        // 2048 toggles its hot spot (redrawn) and hides the others, or opens a full-screen one
        picker(reader, 1007).isHotSpotVisible = true;
        // The first call shows 1004, hides 1007, and makes the second picker view of page 1
        // visible. The second call hides 1004 again.
        reader.onPickerAttached(picker(reader, 1003), 1, null);
        assertTrue(picker(reader, 1004).isHotSpotVisible);
        assertFalse(picker(reader, 1007).isHotSpotVisible);
        assertEquals(View.VISIBLE, pickerPage(reader, 1, 0).pickerViews.get(1).view.getVisibility());
        reader.onPickerAttached(picker(reader, 1003), 1, null);
        assertFalse(picker(reader, 1004).isHotSpotVisible);
        picker(reader, 1004).IsFullScreenHotSpot = true;
        // Once 1004 is full-screen, the same call starts PickerActivity instead of toggling.
        reader.onPickerAttached(picker(reader, 1003), 1, null);
        assertEquals(PickerActivity.class.getName(), started(reader));
        picker(reader, 1005).IsFullScreenHotSpot = true;
        picker(reader, 1003).PickerElementId = 1005;
        // Pointing 1003's element at full-screen 1005 starts VideoPlayer instead.
        reader.onPickerAttached(picker(reader, 1003), 1, null);
        assertEquals(VideoPlayer.class.getName(), started(reader));

        // 32768 toggles its overlays; 65536 hides what its parent (32768 or 2048) opened
        reader.onPickerAttached(picker(reader, 1006), 2, null);
        // 1006 shows both 1007 and 1008, and 1008 then hides both.
        assertTrue(picker(reader, 1007).isHotSpotVisible && picker(reader, 1008).isHotSpotVisible);
        reader.onPickerAttached(picker(reader, 1008), 2, null);
        assertFalse(picker(reader, 1007).isHotSpotVisible || picker(reader, 1008).isHotSpotVisible);
        picker(reader, 1005).isHotSpotVisible = true;
        picker(reader, 1008).OverlayParentId = 1003;
        picker(reader, 1008).PickerElementId = 1005;
        // With 1008 re-parented to 1003 and pointed at 1005, the call hides 1005 too.
        reader.onPickerAttached(picker(reader, 1008), 2, null);
        assertFalse(picker(reader, 1005).isHotSpotVisible);

        // other types: the base action
        reader.onPickerAttached(picker(reader, 1002), 0, null);
        // Picker 1002 starts an activity whose data string is its link.
        assertEquals("https://www.example.com", shadowOf(reader).getNextStartedActivity().getDataString());
    }
}
