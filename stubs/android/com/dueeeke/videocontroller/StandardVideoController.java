// Stand-in for dkplayer 3.x com.dueeeke.videocontroller.StandardVideoController: a thumb and a bar of back, play,
// full-screen and lock buttons over the player; the buttons take the app's ids "back", "iv_play", "fullscreen",
// "lock" and "thumb" (the library's layout ids), so a subclass can tell them apart in onClick.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dueeeke.videoplayer.controller.GestureVideoController;

public class StandardVideoController extends GestureVideoController implements View.OnClickListener {

    protected ImageView mFullScreenButton;
    private ImageView thumb, play, lock, back;
    private LinearLayout bar;

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds its controls in code, with no seek bar or time labels, unlike the library's
     * controller, which inflates a layout that has a progress bar and playing and total times.
     */
    @Override
    public void initView() {
        super.initView();
        thumb = button("thumb", 0);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        back = button("back", android.R.drawable.ic_menu_revert);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        bar = new LinearLayout(getContext());
        bar.setBackgroundColor(0x66000000);
        play = button("iv_play", android.R.drawable.ic_media_play);
        lock = button("lock", android.R.drawable.ic_lock_lock);
        mFullScreenButton = button("fullscreen", android.R.drawable.ic_menu_crop);
        bar.addView(play);
        bar.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(lock);
        bar.addView(mFullScreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        show();
    }

    private ImageView button(String id, int icon) {
        ImageView v = new ImageView(getContext());
        v.setId(getResources().getIdentifier(id, "id", getContext().getPackageName()));
        if (icon != 0) v.setImageResource(icon);
        v.setOnClickListener(this);
        return v;
    }

    public View getThumb() {
        return thumb;
    }

    @Override
    public void hide() {
        super.hide();
        bar.setVisibility(GONE);
        back.setVisibility(GONE);
    }

    @Override
    public void show() {
        super.show();
        bar.setVisibility(VISIBLE);
        back.setVisibility(VISIBLE);
    }

    public void doLockUnlock() {
        mIsLocked = !mIsLocked;
        lock.setSelected(mIsLocked);
    }

    public void doPauseResume() {
        if (mMediaPlayer == null) return;
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        else mMediaPlayer.start();
    }

    public void doStartStopFullScreen() {
        if (mMediaPlayer == null) return;
        if (mMediaPlayer.isFullScreen()) mMediaPlayer.stopFullScreen();
        else mMediaPlayer.startFullScreen();
    }

    @Override
    public void setPlayerState(int playerState) {
        mFullScreenButton.setSelected(playerState == 11);
    }

    @Override
    public void setPlayState(int playState) {
        play.setImageResource(playState == 3 ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (playState == 3) thumb.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mFullScreenButton) doStartStopFullScreen();
        else if (v == lock) doLockUnlock();
        else if (v == play || v == thumb) doPauseResume();
        else if (v == back && mMediaPlayer != null && mMediaPlayer.isFullScreen()) mMediaPlayer.stopFullScreen();
    }

    @Override
    public boolean onBackPressed() {
        if (mIsLocked) {
            show();
            return true;
        }
        if (mMediaPlayer != null && mMediaPlayer.isFullScreen()) {
            mMediaPlayer.stopFullScreen();
            return true;
        }
        return super.onBackPressed();
    }
}
