/*
 * Turns an issue into a CustomIssue by reading its JSON definition from the issue's local folder.
 * If that file is absent and localOnly is false, the loader instead downloads the definition
 * through CustomIssueDownloader on its own worker thread while the caller waits. The bytes are
 * decoded as UTF-8, parsed with Gson and linked back to the issue through setIssue.
 */
package com.dorvavo.magclonerreader.loaders;

import android.content.Context;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.downloaders.issues.CustomIssueDownloader;
import com.dorvavo.magclonerreader.util.ImagePathBuilder;
import com.dorvavo.magclonerreader.util.IssueFiles;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Loads a custom issue's definition: the downloaded custom/magazine.bin, or, unless localOnly, the
 * server's copy (fetched on a worker thread, never on the main thread).
 */
public class CustomIssueLoader {

    private final Context context;
    /**
     * One worker thread shared by every load call on this instance, so concurrent downloads run
     * one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public CustomIssueLoader(Context context) {
        this.context = context;
    }

    /**
     * Null when the definition can't be had.
     */
    public CustomIssue load(final Issue issue, boolean localOnly) {
        if (issue == null) {
            return null;
        }
        try {
            byte[] data;
            File file = new File(IssueFiles.getIssuePath(context, issue), "custom/magazine.bin");
            if (file.exists()) {
                data = Files.readAllBytes(file.toPath());
            } else if (!localOnly) {
                // get() blocks the calling thread until the fetch returns; an exception thrown by
                // the fetch arrives here wrapped in an ExecutionException and ends in the catch
                // below.
                data = executor.submit(new Callable<byte[]>() {
                    @Override
                    public byte[] call() throws Exception {
                        return CustomIssueDownloader.fetch(ImagePathBuilder.getCustomImagePath(issue));
                    }
                }).get();
            } else {
                return null;
            }
            CustomIssue customIssue = new Gson().fromJson(new String(data, StandardCharsets.UTF_8), CustomIssue.class);
            customIssue.setIssue(issue);
            return customIssue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
