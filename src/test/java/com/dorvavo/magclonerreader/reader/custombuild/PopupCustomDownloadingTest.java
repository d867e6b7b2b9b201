/*
 * Tests the download popup for a custom issue. A plain activity launches it through
 * PopupCustomDownloading.start, Robolectric builds the popup from the intent that launch recorded,
 * and the test server serves the issue's files. One test runs the real download service until the
 * popup draws the cover, opens ReadMagazineCustom and finishes. The other swaps in
 * RecordingService to count download starts and to watch handler registration across pause and
 * resume.
 */
package com.dorvavo.magclonerreader.reader.custombuild;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.downloaders.IssueDownloadService;
import com.dorvavo.magclonerreader.downloaders.issues.CustomIssueDownloader;
import com.dorvavo.magclonerreader.reader.activities.ReadMagazineCustom;
import com.dorvavo.magclonerreader.reader.activities.ReadMagazineCustomTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupCustomDownloadingTest {

    private Application app;
    private HttpServer server;
    private Issue issue;

    /** The service with a downloader that records starts and handlers, and downloads nothing. */
    public static class RecordingService extends IssueDownloadService {
        /**
         * Static, so the test can read what the service instance recorded; the start count also
         * drives isDownloading below.
         */
        static int starts;
        static final List<Handler> handlers = new ArrayList<>();

        @Override
        public CustomIssueDownloader getDownloader() {
            return new CustomIssueDownloader(this) {
                // True once startDownload has run, which is what keeps the count at 1 when the
                // popup connects a second time.
                public boolean isDownloading(CustomIssue customIssue) { return starts > 0; }
                public void startDownload(CustomIssue customIssue, boolean skipExisting) { starts++; }
                // The duplicate check keeps one entry per handler, so a repeated registration
                // still leaves handlers.get(0) as the registered handler.
                public void registerHandler(Handler handler) { if (!handlers.contains(handler)) handlers.add(handler); }
                public void unregisterHandler(Handler handler) { handlers.remove(handler); }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh test server runs for each test and is stopped in tearDown with no delay.
        server = TestServer.start(app);
        issue = ReadMagazineCustomTest.issue(app, 102);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Registers the chosen service class, then builds the popup from the exact intent start()
     * sent, so its extras match a real launch; idling the looper runs work the popup posted during
     * setup.
     */
    private PopupCustomDownloading open(Class<? extends IssueDownloadService> service) {
        TestServer.registerDownloadService(app, service);
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        PopupCustomDownloading.start(library, issue);
        PopupCustomDownloading popup = Robolectric.buildActivity(PopupCustomDownloading.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /**
     * Reads the progress label, for example "0%" or "20%".
     */
    private static String percent(PopupCustomDownloading popup) {
        return ((TextView) popup.findViewById(AppResourceIds.id.progress_text)).getText().toString();
    }

    @Test
    public void downloadsAndOpensTheReader() throws Exception {
        final PopupCustomDownloading popup = open(IssueDownloadService.class);
        final ImageView cover = (ImageView) popup.findViewById(AppResourceIds.id.cover_image);
        // Polls until the cover is drawn and the popup is finishing, the point at which the reader
        // has been launched.
        TestServer.waitFor(() -> cover.getDrawable() != null && popup.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(ReadMagazineCustom.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, ((Issue) started.intent.getParcelableExtra("issue")).getId());
        // The reader is started for result, with a non-null options bundle.
        assertNotNull(started.options);
        // Progress text such as "35%" loses its "%" and must parse to at least 10.
        assertTrue(Integer.parseInt(percent(popup).replace("%", "")) >= 10);
    }

    @Test
    public void startsOnceAndFollowsProgressWhileShown() throws Exception {
        // With a null context or a null issue nothing is launched, which the app's empty
        // started-activity queue shows.
        PopupCustomDownloading.start(null, issue);
        PopupCustomDownloading.start(app, null);
        assertNull(shadowOf(app).getNextStartedActivity());

        PopupCustomDownloading popup = open(RecordingService.class);
        // connected in onCreate and again in onResume: started once
        assertEquals(1, RecordingService.starts);
        assertEquals("0%", percent(popup));
        // Pausing unregisters the handler, leaving the recorded list empty.
        popup.onPause();
        assertTrue(RecordingService.handlers.isEmpty());

        popup.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        // After ReadMagazineCustomTest.download puts files for the issue in place, an empty
        // message to the recorded handler makes the popup refresh to 20% and finish.
        ReadMagazineCustomTest.download(app, issue, 1);
        RecordingService.handlers.get(0).sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20%", percent(popup));
        assertTrue(popup.isFinishing());
    }
}
