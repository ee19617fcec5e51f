// Stand-in for dkplayer 3.x com.dueeeke.videoplayer.controller.GestureVideoController (with its BaseVideoController
// part), under the obfuscated member names the app's controller uses: a() builds the controller, t is its gesture
// detector, l the player, m "controls shown", n "locked", c()/d() hide/show, f() back press.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public abstract class GestureVideoController extends FrameLayout {

    protected GestureDetector t;
    protected MediaPlayerControl l;
    protected boolean m;
    protected boolean n;

    public GestureVideoController(Context context) {
        this(context, null);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        a();
    }

    public void a() {
        t = new GestureDetector(getContext(), new a());
    }

    /** Single taps show or hide the controls. */
    public class a extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (m) c();
            else d();
            return true;
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        l = player;
    }

    public void c() {
        m = false;
    }

    public void d() {
        m = true;
    }

    public boolean f() {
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
        return t.onTouchEvent(event);
    }
}
