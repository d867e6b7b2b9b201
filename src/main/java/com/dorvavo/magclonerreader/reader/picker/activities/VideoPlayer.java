/*
 * Plays a picker's video full screen from a given position. startAtPosition picks the source, a
 * file in the issue's video folder when IssueFiles reports it is there and otherwise the Url
 * itself, and sends it and the position as intent extras. onCreate reads both back, builds a
 * VideoView with playback controls and starts playing.
 */
package com.dorvavo.magclonerreader.reader.picker.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.ui.BaseActivity;
import com.dorvavo.magclonerreader.util.IssueFiles;

import java.io.File;

/**
 * Plays a video picker's Url full screen: the issue's downloaded copy when there is one.
 */
public class VideoPlayer extends BaseActivity {

    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_POSITION = "position";

    /**
     * The position is in milliseconds.
     */
    public static void startAtPosition(Context context, Issue issue, Picker picker, int position) {
        // The local path is the issue path, then "/video/", then the file name IssueFiles derives
        // from the Url.
        Uri uri = IssueFiles.hasVideo(context, issue, picker.Url)
                ? Uri.fromFile(new File(IssueFiles.getIssuePath(context, issue) + "/video/" + IssueFiles.getVideoFileName(picker.Url)))
                : Uri.parse(picker.Url);
        context.startActivity(new Intent(context, VideoPlayer.class).putExtra(EXTRA_URI, uri).putExtra(EXTRA_POSITION, position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI((Uri) getIntent().getParcelableExtra(EXTRA_URI));
        // A missing position extra gives 0, the start; VideoView keeps a seek made before the
        // video is prepared and applies it once it is.
        videoView.seekTo(getIntent().getIntExtra(EXTRA_POSITION, 0));
        videoView.start();
    }
}
