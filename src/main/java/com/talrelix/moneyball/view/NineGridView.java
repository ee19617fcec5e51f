/*
 * setAdapter reconciles the existing children with the adapter's views. It reuses any child the
 * adapter hands back, adds the new ones and removes the leftovers. onMeasure sizes every child as
 * a square from the width, and onLayout places them row by row, three to a row.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.ScreenUtil;

/**
 * Up to nine images in a three-column grid of square cells 4dp apart. Cells come from a
 * GridAdapter, which gets the old child back to reuse.
 */
public class NineGridView extends ViewGroup {

    private final int gap;
    private OnImageClickListener onImageClickListener;
    /**
     * Rebuilt on every setAdapter and holds only the cells that are ImageViews.
     */
    private final SparseArray<ImageView> imageViews = new SparseArray<>();

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = ScreenUtil.dp2px(context, 4f);
    }

    public void setAdapter(GridAdapter<?> adapter) {
        // Items beyond the ninth are ignored.
        int count = Math.min(adapter.getCount(), 9);
        imageViews.clear();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old);
            // The child is replaced at the same index only when the adapter built a new view; a
            // reused one stays attached.
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(child, i);
            }
            final int position = i;
            // Set again on each call so the captured position matches the current index.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(position, v);
                    }
                }
            });
            if (child instanceof ImageView) {
                imageViews.put(i, (ImageView) child);
            }
        }
        // Removes leftover cells; six old children and a count of four removes two, starting at
        // index 4.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        requestLayout();
    }

    public void setOnImageClickListener(OnImageClickListener l) {
        onImageClickListener = l;
    }

    /** The cell image views keyed by position, for the image viewer. */
    public SparseArray<ImageView> getImageViews() {
        return imageViews;
    }

    private int cellSize() {
        // Width 320, no padding and an 8px gap give (320 - 16) / 3 = 101; the max keeps the size
        // at zero when padding exceeds the width.
        return Math.max(0, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 2 * gap) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is stored first because cellSize reads getMeasuredWidth.
        setMeasuredDimension(width, 0);
        int cell = cellSize();
        // Rounds up to whole rows: four cells need two rows, none need zero.
        int rows = (getChildCount() + 2) / 3;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // The height comes from rows alone, whatever heightMeasureSpec asks; two rows of 101 with
        // an 8px gap give 210.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize();
        for (int i = 0; i < getChildCount(); i++) {
            // Index 4 lands in column 1, row 1.
            int left = getPaddingLeft() + (i % 3) * (cell + gap);
            int top = getPaddingTop() + (i / 3) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface GridAdapter<T> {
        int getCount();

        /** Returns the cell at index, reusing convertView when it is not null. */
        View getView(int index, View convertView);
    }

    public interface OnImageClickListener {
        void onImageClick(int position, View view);
    }
}
