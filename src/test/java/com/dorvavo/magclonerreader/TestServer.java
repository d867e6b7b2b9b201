package com.dorvavo.magclonerreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvavo.magclonerreader.downloaders.IssueDownloadService;
import com.dorvavo.magclonerreader.requests.RequestManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.server.MagazineApiServer;

/**
 * Test support: the server stand-in on 127.0.0.1 (one per test, so grants don't leak between
 * tests) with the app's server setting pointed at it, and waiting for answers on the main looper.
 */
public class TestServer {

    public static final String READER_EMAIL = "reader@example.com";
    public static final String READER_PASSWORD = "secret1";
    public static final String READER_GUID = "6f1c2a9e-0b1d-4c57-9a53-1e2f3a4b5c01";

    public static HttpServer start(Context context) throws Exception {
        // Port 0 lets the system pick a free port; the data folder is found relative to the
        // working directory.
        HttpServer server = MagazineApiServer.start(0, new File("stubs/server-data"));
        // commit writes synchronously, so the URL is in place before anything reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(RequestManager.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .commit();
        return server;
    }

    /**
     * What Android does for the app's own bound service: bindService connects to (an instance of) it.
     */
    public static void registerDownloadService(Application app, Class<? extends IssueDownloadService> service) {
        // The binding is keyed on IssueDownloadService itself, so a subclass passed here answers
        // the app's bind for the base class.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IssueDownloadService.class),
                Robolectric.setupService(service).onBind(null));
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the server and download threads time to post their results.
            Thread.sleep(10);
        }
    }
}
