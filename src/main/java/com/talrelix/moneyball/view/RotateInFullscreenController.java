/*
 * A video player controller built on StandardVideoController that ties the player's full-screen
 * mode to the activity's requested orientation. The private landscape flag holds the orientation
 * last requested: doStartStopFullScreen() flips it, and both the back view and onBackPressed()
 * reset it to portrait when it is set before leaving full screen. Single taps outside full screen
 * enter it, and clicks on the thumb or replay views start or retry playback and then enter full
 * screen. A registered BackListener is told about every click on the back view.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.controller.GestureVideoController;
import com.talrelix.moneyball.R;

import unnamed.ActivityUtils;

/**
 * 切换全屏 控制器
 */

public class RotateInFullscreenController extends StandardVideoController {

    /**
     * Orientation this controller last requested; set by doStartStopFullScreen() and read by the back button and
     * onBackPressed().
     */
    private boolean landscape;
    /**
     * Optional callback, null until setBackListener() is called; only the back view's click branch
     * reads it.
     */
    private BackListener backListener;

    public RotateInFullscreenController(@NonNull Context context) {
        super(context);
    }

    public RotateInFullscreenController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateInFullscreenController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        // Runs after super.initView(), so this detector is the one mGestureDetector holds afterwards. Single taps
        // are always consumed: outside full screen they enter it, otherwise mShowing picks between hide() and show().
        mGestureDetector = new GestureDetector(getContext(), new GestureVideoController.MyGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mMediaPlayer.isFullScreen()) {
                    mMediaPlayer.startFullScreen();
                    return true;
                }
                if (mShowing) {
                    hide();
                } else {
                    show();
                }
                return true;
            }
        });
    }

    @Override
    public void doStartStopFullScreen() {
        // Each call flips landscape and requests the matching orientation. Only orientation
        // changes here; the player's own full-screen state is left as it is.
        if (landscape) {
            ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscape = false;
        } else {
            ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscape = true;
        }
        // Keeps the full-screen button's selected state equal to landscape after every toggle.
        mFullScreenButton.setSelected(landscape);
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        switch (playerState) {
            // State 11 clears mFullScreenButton's selection and hides the thumb, on top of what the superclass does.
            case 11:
                mFullScreenButton.setSelected(false);
                getThumb().setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids that match no branch are ignored.
        int id = v.getId();
        if (id == R.id.fullscreen) {
            doStartStopFullScreen();
        } else if (id == R.id.lock) {
            doLockUnlock();
        } else if (id == R.id.iv_play) {
            doPauseResume();
        } else if (id == R.id.back) {
            // Portrait and stopFullScreen() happen only while landscape is set; backListener is notified either way
            // when one is registered.
            if (landscape) {
                ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                landscape = false;
                mFullScreenButton.setSelected(false);
                mMediaPlayer.stopFullScreen();
                Log.i("TAG", "onClick:isLandscape ");
            }
            if (null != backListener) {
                backListener.onBack();
            }
        } else if (id == R.id.thumb) {
            // Thumb click starts playback first and then switches the player to full screen.
            mMediaPlayer.start();
            mMediaPlayer.startFullScreen();
        } else if (id == R.id.iv_replay) {
            // Replay click retries playback and also enters full screen, so replay always ends in
            // full screen.
            mMediaPlayer.retry();
            mMediaPlayer.startFullScreen();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the back notifications.
     */
    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onBackPressed() {
        // While the controls are locked, back is consumed: the controls are shown and a short
        // toast asks the user to unlock first. Returning true keeps the activity from handling the
        // press.
        if (mIsLocked) {
            show();
            Toast.makeText(getContext(), "请先解锁屏幕！", Toast.LENGTH_SHORT).show();
            return true;
        }
        // In full screen, back always leaves full screen and is consumed, and portrait is
        // requested only if landscape was set. Outside full screen the superclass decides.
        if (mMediaPlayer.isFullScreen()) {
            if (landscape) {
                ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                landscape = false;
                mFullScreenButton.setSelected(false);
            }
            mMediaPlayer.stopFullScreen();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Callback raised on each click of the back view, after any orientation reset.
     */
    public interface BackListener {
        void onBack();
    }
}
