package com.dorvavo.magclonerreader.downloaders.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the download service's messages (arg1: the issue id) to its callback on the main thread.
 */
public class DownloadHandler extends Handler {

    private final DownloadCallback callback;

    public DownloadHandler(DownloadCallback callback) {
        // The main looper lets the callback touch views, whichever thread builds the handler or
        // sends to it.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.onIssueUpdate(msg.arg1);
    }
}
