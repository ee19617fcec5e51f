/*
 * Circular image view whose XML constructor adds a white border 2dp wide, converted to pixels for
 * the device. No other constructor is declared.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.ScreenUtil;

/** Round avatar with a 2dp white edge. */
public class CircleWhiteEdgeImageView extends CircleImageView {

    public CircleWhiteEdgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBorderColor(Color.WHITE);
        setBorderWidth(ScreenUtil.dp2px(context, 2f));
    }
}
