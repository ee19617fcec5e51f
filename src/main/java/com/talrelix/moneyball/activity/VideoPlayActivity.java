/*
 * Plays one video from the "url" intent extra in a rotating IJK video view with a full-screen
 * controller. The controller's back action closes the activity. Pause, resume and destroy are
 * forwarded to the player, and the back key goes to the player first.
 */
package com.talrelix.moneyball.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.view.RotateIjkVideoView;
import com.talrelix.moneyball.view.RotateInFullscreenController;

public class VideoPlayActivity extends AppCompatActivity {

    private RotateIjkVideoView videoView;
    private RotateInFullscreenController videoController;

    private String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // On API 21 and up the layout extends under a transparent status bar; older versions keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        readIntent();
        initPlayer();
    }

    private void readIntent() {
        videoUrl = getIntent().getStringExtra("url");
    }

    private void initPlayer() {
        videoView = (RotateIjkVideoView) findViewById(R.id.player);
        videoController = new RotateInFullscreenController(this);
        videoView.setVideoController(videoController);
        videoController.setBackListener(new RotateInFullscreenController.BackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });

        // The URL must be set before start; a missing extra passes null.
        videoView.setUrl(videoUrl);
        videoView.start();
    }

    /**
     * Playback pauses while hidden, and the player is released when the activity is destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when the player reports that it did not handle the key
        // itself.
        if (!videoView.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
