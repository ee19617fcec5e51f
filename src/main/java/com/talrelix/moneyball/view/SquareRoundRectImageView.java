/*
 * An ImageView that rounds all four corners and is always as tall as it is wide. Drawing goes
 * through an offscreen bitmap, erases a DST_OUT notch at each corner, and is then copied onto the
 * real canvas. initAttributes reads attributes or scales the 20-pixel defaults by density, then
 * sets both radii to 10dp in pixels. onMeasure passes the width spec as the height spec, which
 * makes the view square.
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

public class SquareRoundRectImageView extends ImageView {

    /**
     * Defaults only reach the attribute or density branch and are replaced at the end of
     * initAttributes.
     */
    private int radiusX = 20;
    private int radiusY = 20;

    private Paint cornerPaint;
    private Paint clearPaint;

    public SquareRoundRectImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SquareRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SquareRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // Without attributes, 20 × density, e.g. 20 × 3.0 = 60 px, truncated to int.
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

        // Overrides both branches, so the final radius is 10dp in pixels.
        radiusX = ScreenUtil.dp2px(context, 10.0f);
        radiusY = radiusX;
    }

    @Override
    public void draw(Canvas canvas) {
        // The view must have a non-zero size, because createBitmap rejects zero or negative
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        super.draw(c);
        // draw the corners:
        drawTopLeftCorner(c);
        drawTopRightCorner(c);
        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);

        // clearPaint has no transfer mode, so the bitmap, with its erased corners transparent, is
        // drawn over the canvas normally.
        canvas.drawBitmap(bitmap, 0, 0, clearPaint);
        bitmap.recycle();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Arc from the oval's bottom point (r, h) sweeps 90° to its left point (0, h−r), which closes
     * the bottom-left notch.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Arc from the oval's right point (w, h−r) sweeps 90° to its bottom point (w−r, h), which
     * closes the bottom-right notch.
     */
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. A width of exactly 300 px also yields a height of 300 px, so
        // the corner math always works on a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
