/*
 * An issue id in the downloading set marks a download as queued or running. A repeat startDownload
 * for that id returns at once until its task ends, whether it finished or failed. Tasks run in
 * call order on one worker thread, so a second issue waits behind the first. Each file goes first
 * to a .part file in the issue folder and only then takes its name in custom/. Handlers can be
 * added and removed from any thread while the worker sends to them.
 */
package com.dorvavo.magclonerreader.downloaders.issues;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.util.ImagePathBuilder;
import com.dorvavo.magclonerreader.util.IssueFiles;
import com.dorvavo.magclonerreader.util.images.ImagePathBase.ImageFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a custom issue, one file at a time off the main thread, into the issue's custom/
 * folder: the definition (magazine.bin) first, then its pages. After each file every registered
 * handler gets a message whose arg1 is the issue id.
 */
public class CustomIssueDownloader {

    private static final String TAG = "CustomIssueDownloader";

    private final Context context;
    /**
     * One thread, so a single file transfer runs at a time and queued issues follow in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Synchronized because ids are added on the caller's thread and removed on the worker.
     */
    private final Set<Integer> downloading = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Copy-on-write, so the worker iterates a snapshot while the main thread registers or removes
     * handlers.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public CustomIssueDownloader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerHandler(Handler handler) {
        // Each handler is held once, so it gets one message per file; null is ignored.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void unregisterHandler(Handler handler) {
        handlers.remove(handler);
    }

    public boolean isDownloading(CustomIssue customIssue) {
        // Needs the issue set on the custom issue.
        return downloading.contains(customIssue.getIssue().getId());
    }

    /**
     * With skipExisting, files already on disk are kept and only the missing ones fetched.
     */
    public void startDownload(final CustomIssue customIssue, final boolean skipExisting) {
        final Issue issue = customIssue.getIssue();
        // The add fails for an id already present, so the test and the marking are one atomic
        // step.
        if (!downloading.add(issue.getId())) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(IssueFiles.getIssuePath(context, issue), "custom");
                    dir.mkdirs();
                    // The definition comes first; if it fails, the IOException ends the task
                    // before any page is fetched.
                    download(ImagePathBuilder.getCustomImagePath(issue), dir, skipExisting);
                    // Pages run from 1 to the count inclusive: a count of 3 fetches pages 1, 2 and
                    // 3, and 0 fetches only the definition.
                    for (int page = 1; page <= customIssue.getNumDownloadPages(); page++) {
                        download(ImagePathBuilder.getImagePath(issue, ImageFolder.CUSTOM, page), dir, skipExisting);
                    }
                } catch (IOException e) {
                    // Files written before the failure stay on disk, so a later run with
                    // skipExisting fetches only the rest.
                    Log.w(TAG, "Download of issue " + issue.getId() + " stopped: " + e);
                } finally {
                    // In finally, so a failed issue can be started again.
                    downloading.remove(issue.getId());
                }
            }

            private void download(String url, File dir, boolean skipExisting) throws IOException {
                // The name is the text after the URL's last slash: ".../custom/12.jpg" gives
                // "12.jpg", and a URL with no slash gives the whole string.
                File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                if (!skipExisting || !file.exists()) {
                    byte[] data = fetch(url);
                    // Written in the issue folder, the parent of custom/, so an unfinished file
                    // never appears under its final name.
                    File part = new File(dir.getParentFile(), file.getName() + ".part");
                    try (FileOutputStream out = new FileOutputStream(part)) {
                        out.write(data);
                    }
                    // A failed rename counts as a failed file and stops the task.
                    if (!part.renameTo(file)) {
                        throw new IOException("Cannot write " + file);
                    }
                }
                // Sent for skipped files too, so listeners hear of every file once per run.
                for (Handler handler : handlers) {
                    // what is 0, arg1 the issue id and arg2 0; the message runs on the handler's
                    // own looper.
                    handler.obtainMessage(0, issue.getId(), 0).sendToTarget();
                }
            }
        });
    }

    /**
     * The body of a GET of the url. Blocks: call it off the main thread.
     */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 200 is accepted; any other code, 404 for example, throws "HTTP 404 for" and the
            // URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The whole body is held in memory before it is returned.
            return out.toByteArray();
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
