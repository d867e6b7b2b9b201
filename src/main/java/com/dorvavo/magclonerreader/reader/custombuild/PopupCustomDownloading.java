/*
 * Shows a popup with an issue cover and a download percentage while a custom issue downloads, and
 * opens the custom reader once enough of it is on disk. onCreate loads the CustomIssue for the
 * passed Issue. It then builds a DownloadManager whose callbacks hand back weakly held handlers
 * and start the download through the service if it is not already running. onResume connects the
 * manager and onPause disconnects it. Progress messages and each resume call updateProgress, which
 * reads the percent from the issue files and, at READY_PERCENT or more, starts the reader and
 * finishes this popup.
 */
package com.dorvavo.magclonerreader.reader.custombuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.animation.ImageTransitions;
import com.dorvavo.magclonerreader.application.ReaderApplication;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.downloaders.DownloadManager;
import com.dorvavo.magclonerreader.downloaders.IssueDownloadService;
import com.dorvavo.magclonerreader.downloaders.images.ImageDownloader;
import com.dorvavo.magclonerreader.downloaders.issues.CustomIssueDownloader;
import com.dorvavo.magclonerreader.loaders.CustomIssueLoader;
import com.dorvavo.magclonerreader.reader.activities.ReadMagazineCustom;
import com.dorvavo.magclonerreader.ui.PopupBase;
import com.dorvavo.magclonerreader.util.IssueFiles;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class PopupCustomDownloading extends PopupBase {
    /**
     * Threshold checked with >=, so with 10 the reader opens as soon as the files report 10
     * percent, not at completion.
     */
    public static final int READY_PERCENT = 10;
    private static final String EXTRA_ISSUE = "issue";
    @Inject
    CustomIssueLoader issueLoader;
    private ImageView coverImage;
    private Issue issue;
    private TextView progressText;
    private Context context;
    private CustomIssue customIssue;
    private DownloadManager downloadManager;

    /**
     * Does nothing when either argument is null. The issue travels as an intent extra that
     * onCreate reads back.
     */
    public static void start(Context context, Issue issue) {
        if (context != null && issue != null) {
            Intent intent = new Intent(context, PopupCustomDownloading.class);
            intent.putExtra(EXTRA_ISSUE, issue);
            context.startActivity(intent);
        }
    }

    @Override
    public void inject() {
        ((ReaderApplication) getApplication()).getAppComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.layout.popup_custom_downloading);
        initBase();

        // Set before initViews, which passes it to the image downloader, and before the download
        // callbacks use it.
        context = this;

        issue = getIntent().getParcelableExtra(EXTRA_ISSUE);
        customIssue = issueLoader.load(issue, false);

        initViews();
        setupWindow();

        // The anonymous callbacks give this instance to the static handlers, which hold it only
        // weakly.
        final PopupCustomDownloading downloading = this;

        downloadManager = new DownloadManager(new DownloadManager.Callbacks() {
            @Override
            public Handler createProgressHandler() {
                return new ProgressHandler(downloading);
            }

            @Override
            public Handler createPlaceholderHandler() {
                return new PlaceholderHandler(downloading);
            }

            @Override
            public void startDownload() {
                // A null service means this call starts nothing.
                IssueDownloadService downloadService = downloadManager.getService(context, false);
                if (downloadService != null) {
                    CustomIssueDownloader downloader = downloadService.getDownloader();
                    // This check keeps a repeated startDownload call from starting a second
                    // download of the same issue.
                    if (!downloader.isDownloading(customIssue)) {
                        downloader.startDownload(customIssue, false);
                    }
                }
            }
        });

        downloadManager.getService(context, true);
    }

    @Override
    protected void initViews() {
        super.initViews();

        progressText = (TextView) findViewById(AppResourceIds.id.progress_text);
        coverImage = (ImageView) findViewById(AppResourceIds.id.cover_image);
        ImageDownloader.getInstance(context).load(issue.getMidCoverUrl(), coverImage);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (downloadManager != null) {
            downloadManager.connect(context);
        }

        // Refreshing on resume shows the current percent at once. It also opens the reader if the
        // files passed the threshold while the popup was paused.
        updateProgress();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (downloadManager != null) {
            downloadManager.disconnect(context);
        }
    }

    /**
     * With a percent of 9 the text reads "9%" and the popup stays. At 10 the reader opens. The
     * isFinishing check keeps later progress messages from opening the reader a second time after
     * finish. Any exception is printed and swallowed, so the popup keeps its last text.
     */
    protected void updateProgress() {
        try {
            int percent = IssueFiles.getCustomDownloadPercent(context, customIssue);
            progressText.setText(percent + "%");

            if (percent >= READY_PERCENT && !isFinishing()) {
                openReader();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openReader() {
        // The cover view is passed so the reader can animate from it. The popup then finishes so
        // it is not left behind the reader.
        ReadMagazineCustom.start(context, customIssue, ImageTransitions.createTransitionOptions(coverImage));
        PopupCustomDownloading.this.finish();
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a finished popup alive. If
     * the popup has been collected, the message is dropped.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<PopupCustomDownloading> dialogRef;

        private ProgressHandler(PopupCustomDownloading _customDownloadDialog) {
            dialogRef = new WeakReference<>(_customDownloadDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (dialogRef != null) {
                PopupCustomDownloading dialog = dialogRef.get();

                if (dialog != null) {
                    dialog.updateProgress();
                }
            }
        }
    }

    private static class PlaceholderHandler extends Handler {
        private WeakReference<PopupCustomDownloading> dialogRef;

        private PlaceholderHandler(PopupCustomDownloading _customDownloadDialog) {
            dialogRef = new WeakReference<>(_customDownloadDialog);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
