/*
 * A touch starts a delayed long-press runnable, and its firing sets both longPressed and
 * recording. On release, the button reports either a tap or the end of the long press. The caller
 * feeds the recorded time through setProgress and sets max to match. That call trims marks past
 * the new time and stops the recording once max is reached. onDraw turns progress, max and splits
 * into the ring and its marks.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Round record button: a tap reports onTap; a long press reports onLongPress and, while held,
 * shows the recorded progress as a ring around the button with a mark where each recording
 * ended. Release reports onRelease; reaching max reports onMaxReached once.
 */
public class RecordedButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Split times in ascending order, in the same units as progress and max; addSplit only appends
     * a value larger than the last.
     */
    private final List<Float> splits = new ArrayList<>();
    /**
     * Starts at 1 so onDraw has a divisor before setMax is called.
     */
    private float max = 1;
    private float progress;
    private boolean recording;
    private boolean longPressed;
    private OnGestureListener onGestureListener;

    /**
     * Posted on ACTION_DOWN and fires only if neither release nor reset removed it within the
     * long-press timeout.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            recording = true;
            invalidate();
            if (onGestureListener != null) {
                onGestureListener.onLongPress();
            }
        }
    };

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
    }

    /** Sets the recorded duration; marks past it are dropped. */
    public void setProgress(float progress) {
        this.progress = progress;
        // Trims from the end while a mark lies past the new time; marks at 3 and 7 with progress 5
        // leave just 3.
        while (!splits.isEmpty() && splits.get(splits.size() - 1) > progress) {
            splits.remove(splits.size() - 1);
        }
        invalidate();
        // Clearing recording makes this fire once, and it also stops a later release from
        // reporting onRelease.
        if (recording && progress >= max) {
            recording = false;
            addSplit();
            if (onGestureListener != null) {
                onGestureListener.onMaxReached();
            }
        }
    }

    /** Number of recordings marked on the ring. */
    public int getSplitCount() {
        return splits.size();
    }

    /** Back to the idle look; progress and marks stay. */
    public void reset() {
        recording = false;
        // Cancels a long press still waiting, so a held finger won't start recording after reset.
        removeCallbacks(longPress);
        invalidate();
    }

    public void setOnGestureListener(OnGestureListener l) {
        onGestureListener = l;
    }

    private void addSplit() {
        // Skips a zero time and a repeat of the last mark.
        if (progress > 0 && (splits.isEmpty() || splits.get(splits.size() - 1) < progress)) {
            splits.add(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on each press so the release branch starts fresh.
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A cancelled touch reports nothing; only an ACTION_UP without a long press counts
                // as a tap.
                if (!longPressed) {
                    if (event.getAction() == MotionEvent.ACTION_UP && onGestureListener != null) {
                        onGestureListener.onTap();
                    }
                } else if (recording) {
                    recording = false;
                    addSplit();
                    invalidate();
                    if (onGestureListener != null) {
                        onGestureListener.onRelease();
                    }
                }
                return true;
            default:
                // Consuming every event keeps this view receiving the rest of the gesture.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The smaller half-dimension keeps the circle inside a non-square view.
        float radius = Math.min(cx, cy);
        float stroke = radius / 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#99DDDDDD"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(recording ? Color.parseColor("#F5A623") : Color.WHITE);
        canvas.drawCircle(cx, cy, recording ? radius / 2 : radius * 3 / 4, paint);
        // Inset by half the stroke so the ring's outer edge stays inside the view.
        ring.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#F5A623"));
        // Starts at the top; progress 2.5 of 10 sweeps 90 degrees, and the min caps it at a full
        // circle.
        canvas.drawArc(ring, -90, 360 * Math.min(progress / max, 1f), false, paint);
        paint.setColor(Color.WHITE);
        for (float split : splits) {
            // Each mark is a 2-degree white arc centred on its split's angle.
            canvas.drawArc(ring, -90 + 360 * split / max - 1, 2, false, paint);
        }
    }

    public interface OnGestureListener {
        void onLongPress();

        void onRelease();

        void onTap();

        void onMaxReached();
    }
}
