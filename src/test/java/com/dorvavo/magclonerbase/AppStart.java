package com.dorvavo.magclonerbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavo.magclonerbase.pm.readonly.ActivityReadOnlyHome;
import com.dorvavo.magclonerbase.pm.readonly.PMLibraryIssues;
import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.downloaders.IssueDownloadService2;
import com.pacificmagazines.bridetobe.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README; not in the test run): the app launched as a user would against the server
 * stand-in on 127.0.0.1. Prints the texts of the login screen and of the library the reader's
 * sign-in opens, and saves their screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = TestServer.start(app);
        try {
            TestServer.registerDownloadService(app, IssueDownloadService2.class);
            Activity home = Robolectric.buildActivity(ActivityReadOnlyHome.class).setup().get();
            show(home, "login");
            ((EditText) home.findViewById(R.id.readOnlyLoginEmail)).setText(TestServer.READER_EMAIL);
            ((EditText) home.findViewById(R.id.readOnlyLoginPassword)).setText(TestServer.READER_PASSWORD);
            home.findViewById(R.id.readOnlyLoginButton).performClick();
            TestServer.waitFor(home::isFinishing);
            Activity library = Robolectric.buildActivity(PMLibraryIssues.class, shadowOf(home).getNextStartedActivity()).setup().get();
            TestServer.waitFor(() -> library.findViewById(R.id.issue_cover) != null
                    && ((ImageView) library.findViewById(R.id.issue_cover)).getDrawable() != null);
            show(library, "library");
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshotDir"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
