/*
 * Runs the app end to end under Robolectric against a local test HTTP server: the reader signs in,
 * the library opens, the custom download of issue 102 starts and the reader opens. Robolectric
 * records the intents that activities start instead of launching them, so each activity is built
 * from the intent its predecessor started. Every wait polls through TestServer.waitFor until its
 * condition holds. show prints the visible texts of a screen and renders its decor view to a PNG
 * in the directory named by the screenshotDir system property.
 */
package com.dorvavo.magclonerbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavo.magclonerbase.pm.readonly.ActivityReadOnlyHome;
import com.dorvavo.magclonerbase.pm.readonly.PMLibraryIssues;
import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.downloaders.IssueDownloadService;
import com.dorvavo.magclonerreader.loaders.CustomIssueLoader;
import com.dorvavo.magclonerreader.reader.activities.ReadMagazineCustom;
import com.dorvavo.magclonerreader.reader.custombuild.PopupCustomDownloading;
import com.dorvavo.magclonerreader.util.IssueFiles;
import com.pacificmagazines.bridetobe.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README; not in the test run): the app launched as a user would against the server
 * stand-in on 127.0.0.1. Prints the texts of the login screen, of the library the reader's
 * sign-in opens and of the reader that the download popup opens on the reader's custom issue 102,
 * and saves their screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server runs before the first activity so that its requests are answered, and the
        // finally block stops it even when a step fails.
        HttpServer server = TestServer.start(app);
        try {
            TestServer.registerDownloadService(app, IssueDownloadService.class);
            // setup() takes the activity through create, start, resume and visible, so the login
            // screen is laid out before it is printed.
            ActivityController<ActivityReadOnlyHome> homeController = Robolectric.buildActivity(ActivityReadOnlyHome.class).setup();
            Activity home = homeController.get();
            show(home, "login");
            ((EditText) home.findViewById(R.id.readOnlyLoginEmail)).setText(TestServer.READER_EMAIL);
            ((EditText) home.findViewById(R.id.readOnlyLoginPassword)).setText(TestServer.READER_PASSWORD);
            // The next step waits for the home activity to finish, which the sign-in leads to.
            home.findViewById(R.id.readOnlyLoginButton).performClick();
            TestServer.waitFor(home::isFinishing);
            // Home is taken down before the library is built, as on a device.
            homeController.pause().stop().destroy();
            // The library is built from the intent the home activity started, so it gets the same
            // extras a real launch would.
            ActivityController<PMLibraryIssues> libraryController =
                    Robolectric.buildActivity(PMLibraryIssues.class, shadowOf(home).getNextStartedActivity()).setup();
            Activity library = libraryController.get();
            // Covers load in the background, so the screenshot waits until the first cover has a
            // drawable.
            TestServer.waitFor(() -> library.findViewById(R.id.issue_cover) != null
                    && ((ImageView) library.findViewById(R.id.issue_cover)).getDrawable() != null);
            show(library, "library");
            GridView grid = library.findViewById(R.id.issues_grid);
            // Every grid position is checked, so issue 102 is found wherever the adapter puts it.
            for (int i = 0; i < grid.getCount(); i++) {
                if (((Issue) grid.getItemAtPosition(i)).getId() == 102)
                    PopupCustomDownloading.start(library, (Issue) grid.getItemAtPosition(i));
            }
            // Paused, as an activity is under a popup.
            libraryController.pause();
            Activity popup = Robolectric.buildActivity(PopupCustomDownloading.class, shadowOf(library).getNextStartedActivity()).setup().get();
            TestServer.waitFor(popup::isFinishing);
            // The popup starts the reader for a result, so its intent is read with
            // getNextStartedActivityForResult, not getNextStartedActivity.
            Activity reader = Robolectric.buildActivity(ReadMagazineCustom.class,
                    shadowOf(popup).getNextStartedActivityForResult().intent).setup().get();
            // The issue is loaded from the reader's "issue" extra, so the download check below
            // uses the issue the reader shows.
            CustomIssue issue = new CustomIssueLoader(app).load(reader.getIntent().getParcelableExtra("issue"), true);
            // Waits until IssueFiles reports the custom download at 100 percent.
            TestServer.waitFor(() -> IssueFiles.getCustomDownloadPercent(app, issue) == 100);
            // Advances the paused main looper by one second, so tasks posted there with a delay
            // run before the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(reader, "reader");
        } finally {
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
    }

    /**
     * Walks the view tree depth first and prints each shown text view indented by two spaces;
     * isShown also skips views inside hidden parents.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets: an empty email field with hint "Email"
            // prints "  [Email]".
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // instanceof is tested before the cast, so a view that is not a group skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        print(decor);
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshotDir"), name + ".png");
        // Creates the screenshot directory when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
