/*
 * Draws its bitmap at the top-left corner with no paint and then recycles it. The isRecycled check
 * means the bitmap is painted at most once, and later redraws show nothing.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class JointBitmapView extends View {
    private Bitmap bitmap;

    public JointBitmapView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0,null);
            bitmap.recycle();
        }
    }
}
