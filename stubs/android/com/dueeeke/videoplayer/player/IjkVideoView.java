// Stand-in for dkplayer 3.x com.dueeeke.videoplayer.player.IjkVideoView: keeps the URL, the play state and the
// full-screen flag and tells its controller about them; it renders nothing.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.GestureVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;

public class IjkVideoView extends FrameLayout implements MediaPlayerControl {

    private GestureVideoController controller;
    protected String url;
    protected int playState; // 0 idle, 3 playing, 4 paused
    protected boolean fullScreen;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoController(GestureVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) controller.setPlayState(state);
    }

    @Override
    public void start() {
        // Jumps straight to playing (3) with nothing decoded and no preparing states, unlike the
        // library's view, which prepares the player before it reports playing.
        if (url != null) setPlayState(3);
    }

    @Override
    public void pause() {
        if (playState == 3) setPlayState(4);
    }

    public void resume() {
        if (playState == 4) setPlayState(3);
    }

    public void release() {
        setPlayState(0);
    }

    @Override
    public boolean isPlaying() {
        return playState == 3;
    }

    public boolean handleBackPressed() {
        return controller != null && controller.onBackPressed();
    }

    @Override
    public void startFullScreen() {
        fullScreen = true;
        if (controller != null) controller.setPlayerState(11);
    }

    @Override
    public void stopFullScreen() {
        fullScreen = false;
        if (controller != null) controller.setPlayerState(10);
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void retry() {
        setPlayState(0);
        start();
    }
}
