/*
 * An ImageView that cuts a rounded notch only at its top-right corner. It draws itself into an
 * offscreen bitmap, erases the notch with a DST_OUT paint, and copies the result onto the real
 * canvas. initAttributes reads attributes or density like its siblings but then fixes both radii
 * at 6dp in pixels. No setter exists, so the notch stays at 6dp.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrelix.moneyball.R;

import unnamed.ScreenUtil;

public class RoundRectInterestImageView extends ImageView {

    private int radiusX = 5;
    private int radiusY = 5;

    private Paint cornerPaint;
    private Paint clearPaint;

    public RoundRectInterestImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundRectInterestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundRectInterestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Initialize the attributes.
     *
     * @param context the context.
     * @param attrs   the attribute set.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            radiusX = a.getDimensionPixelSize(1, radiusX);
            radiusY = a.getDimensionPixelSize(0, radiusY);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX *= density;
            radiusY *= density;
        }
        // init paint
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);

        // Overrides both branches above, so the radius is always 6dp.
        radiusX = ScreenUtil.dp2px(context, 6.0f);
        radiusY = radiusX;
    }

    @Override
    public void draw(Canvas canvas) {
        // Requires a non-zero size, because createBitmap rejects zero or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        super.draw(c);
        // draw the corners:
        drawTopRightCorner(c);

        canvas.drawBitmap(bitmap, 0, 0, clearPaint);
        bitmap.recycle();
    }
    /**
     * For width 100 and r = 12 the path goes (100,12)→(100,0)→(88,0), then the arc from the oval's
     * top (88,0) sweeps 90° to its right side (100,12), clearing that corner sliver.
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0 + radiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }
}
