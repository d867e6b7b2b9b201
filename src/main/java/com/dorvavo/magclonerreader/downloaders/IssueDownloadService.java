package com.dorvavo.magclonerreader.downloaders;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvavo.magclonerreader.downloaders.issues.CustomIssueDownloader;

/**
 * The bound service that runs issue downloads. Its downloader outlives a service instance, so a
 * download goes on while one screen unbinds and the next binds.
 */
public class IssueDownloadService extends Service {

    /**
     * This is static, so one downloader and its registered handlers outlive each service instance.
     */
    private static CustomIssueDownloader downloader;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public IssueDownloadService getService() {
            return IssueDownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Identity comparison: a downloader built on another application context is replaced, not
        // reused.
        if (downloader == null || downloader.getContext() != getApplicationContext()) {
            downloader = new CustomIssueDownloader(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public CustomIssueDownloader getDownloader() {
        return downloader;
    }
}
