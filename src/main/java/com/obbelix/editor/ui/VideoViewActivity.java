/*
 * Plays one video file, whose path is passed as the "videoPath" extra, with standard media
 * controls; the back button closes the screen.
 */
package com.obbelix.editor.ui;

import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obbelix.editor.R;
import com.obbelix.editor.base.BaseActivity;
import com.obbelix.editor.utils.StringUtils;

/**
 * 视频预览
 */
public class VideoViewActivity extends BaseActivity {

    String videoPath = "";
    private VideoView video;

    @Override
    protected int setContentView() {
        // A missing or empty extra leaves the path as an empty string, which is still given to the
        // player.
        if (getIntent() != null) {
            if (StringUtils.isNotEmptyString(getIntent().getStringExtra("videoPath"))) {
                videoPath = getIntent().getStringExtra("videoPath");
            }
        }
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {
        setStatusBarColorChild(findViewById(R.id.mytitle));

        video = (VideoView) findViewById(R.id.video);
    }

    @Override
    protected void initData() {
        // Playback starts as soon as the data step runs; the controller attaches play and seek
        // controls to the view.
        video.setVideoPath(videoPath);
        MediaController mediaController = new MediaController(this);
        video.setMediaController(mediaController);
        video.requestFocus();
        video.start();
    }


    @Override
    protected void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
