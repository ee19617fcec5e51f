/*
 * An ImageView that rounds all four corners by drawing itself into an offscreen bitmap, erasing a
 * corner notch at each corner, and then copying that bitmap onto the real canvas. initAttributes
 * reads the radii from the RoundAngleImageView styleable, or scales the defaults by density, and
 * then overwrites both with 2dp in pixels. That makes 2dp the radius after construction.
 * setRadius() can change the radii later and triggers a redraw.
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

public class RoundRectImageView extends ImageView {

    /**
     * Starting radii only feed the attribute and density branches, since initAttributes replaces
     * them afterwards.
     */
    private int radiusX = 5;
    private int radiusY = 5;

    /**
     * DST_OUT paint: wherever a corner path is drawn, the bitmap's pixels are cleared. The white
     * colour only supplies full alpha.
     */
    private Paint cornerPaint;
    private Paint clearPaint;

    public RoundRectImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // Index 1 sets the horizontal radius and index 0 the vertical one; a missing attribute
            // keeps the current value.
            radiusX = a.getDimensionPixelSize(1, radiusX);
            radiusY = a.getDimensionPixelSize(0, radiusY);
            a.recycle();
        } else {
            // No attributes: the default radius is scaled to pixels. For example 5 × density 2.0
            // gives 10 px, truncated to int by the compound assignment.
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

        // Runs after both branches, so 2dp wins over any attribute or density value.
        radiusX = ScreenUtil.dp2px(context, 2.0f);
        radiusY = radiusX;
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh bitmap is made on every draw. The view needs a non-zero width and height here,
        // because createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The view draws onto the offscreen canvas, so DST_OUT erases only this view's pixels and
        // not what lies beneath it on the real canvas.
        super.draw(c);
        // draw the corners:
        drawTopLeftCorner(c);
        drawTopRightCorner(c);
        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);

        canvas.drawBitmap(bitmap, 0, 0, clearPaint);
        // Recycling frees the pixel memory once the bitmap has been copied.
        bitmap.recycle();
    }

    /**
     * The path is the area between the corner and the arc. With r = 4 it runs (0,4)→(0,0)→(4,0),
     * then the arc in the 8×8 oval from its top (4,0) back to its left (0,4).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0 + radiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * left becomes the horizontal radius and right the vertical one; invalidate() repaints with
     * the new values.
     */
    public void setRadius(int left, int right) {
        radiusX = left;
        radiusY = right;
        invalidate();
    }
}
