/*
 * The constructor hands super an internal prepared listener. It keeps the MediaPlayer and then
 * forwards to the caller's listener, stored by the overridden setter. setVideoPath and stopPlay
 * drop the kept player, so isPrepared reads false until the next clip prepares. setLooping does
 * nothing before that point.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that remembers its MediaPlayer once prepared, so looping can be set on it and
 * callers can ask whether the clip is ready.
 */
public class MyVideoView extends VideoView {

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called on super because this class's setOnPreparedListener only stores the caller's
        // listener.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        // A new clip must prepare again before isPrepared or setLooping act on it.
        mediaPlayer = null;
        super.setVideoPath(path);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public boolean isPrepared() {
        return mediaPlayer != null;
    }

    public void setLooping(boolean looping) {
        // Before preparation the request is dropped, not saved for later.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void play() {
        start();
    }

    public void stopPlay() {
        mediaPlayer = null;
        stopPlayback();
    }
}
