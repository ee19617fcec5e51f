// Stand-in for dkplayer 3.x com.dueeeke.videoplayer.controller.GestureVideoController (with its BaseVideoController
// part): initView() builds the controller, mShowing tells whether the controls show, mIsLocked whether they are
// locked.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public abstract class GestureVideoController extends FrameLayout {

    protected GestureDetector mGestureDetector;
    protected MediaPlayerControl mMediaPlayer;
    protected boolean mShowing;
    protected boolean mIsLocked;

    public GestureVideoController(Context context) {
        this(context, null);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        mGestureDetector = new GestureDetector(getContext(), new MyGestureListener());
    }

    /** Single taps show or hide the controls. */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Only single taps are handled here. The library's listener also pauses or resumes on a
         * double tap and changes brightness, volume or position on a scroll.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mShowing) hide();
            else show();
            return true;
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mMediaPlayer = player;
    }

    public void hide() {
        mShowing = false;
    }

    public void show() {
        mShowing = true;
    }

    public boolean onBackPressed() {
        return false;
    }

    /** 10 normal, 11 full screen. */
    public void setPlayerState(int playerState) {
    }

    /** 0 idle, 3 playing, 4 paused. */
    public void setPlayState(int playState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
