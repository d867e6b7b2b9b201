package com.dorvavo.magclonerreader.downloaders.callbacks;

/**
 * Through DownloadHandler, this runs on the main thread.
 */
public interface DownloadCallback {
    /**
     * A file of the issue has been downloaded.
     */
    void onIssueUpdate(int issueId);
}
