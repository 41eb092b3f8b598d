/*
 * Gives the base activity the video layout, finds the VideoView, attaches playback controls,
 * points it at the "path" extra and starts it, and finishes the activity from the completion
 * listener; the last two overrides ask for full screen and allow landscape.
 */
package com.dordero.app.view.activities;

import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dordero.orbitframework.R;
import com.dordero.orbitframework.view.BaseActivity;

/**
 * Plays the video of the "path" extra (a local file, or the file's address to stream) full
 * screen, and closes when it ends.
 */
public class VideoActivity extends BaseActivity {

    protected VideoView mVideoView;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity;
    }

    @Override
    protected void bindView() {
        mVideoView = (VideoView) findViewById(R.id.video);
    }

    @Override
    protected void initView() {
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(getIntent().getStringExtra("path"));
        mVideoView.start();
    }

    @Override
    protected void bindListener() {
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Runs only when playback reaches the end of the video, so pausing or leaving the
                // controls idle keeps the screen open.
                finish();
            }
        });
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    @Override
    protected boolean isSupportLandScape() {
        return true;
    }
}
