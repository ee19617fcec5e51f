package com.talrelix.moneyball.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.player.IjkVideoView;

/**
 * The player of VideoPlayActivity; full screen is a rotation of the activity, done by its
 * RotateInFullscreenController.
 */
public class RotateIjkVideoView extends IjkVideoView {

    public RotateIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
