/*
 * setLabels discards the old children and builds one label per item through createLabel. The
 * caller's provider sets each label's text, and clicks go to the listener with the item and its
 * index. onMeasure and onLayout walk the children with the same wrapping rule. The height measured
 * therefore matches the rows the labels are placed in.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrelix.moneyball.R;

import java.util.List;

import unnamed.ScreenUtil;

/**
 * Labels that wrap onto new lines. Each label is a RelativeLayout holding the text at child 0
 * (selected state drawn on it) and a hidden check mark at child 1, in its top-right corner.
 */
public class LabelsInterestView extends ViewGroup {

    /**
     * 10dp in pixels, used both between labels on a line and between lines.
     */
    private final int spacing;
    private OnLabelClickListener onLabelClickListener;

    public LabelsInterestView(Context context) {
        this(context, null);
    }

    public LabelsInterestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = ScreenUtil.dp2px(context, 10f);
    }

    /**
     * Each label's position is its index in labels, passed to both the provider and the click
     * listener.
     */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            addView(createLabel(i, labels.get(i), provider));
        }
    }

    private <T> View createLabel(final int position, final T data, LabelTextProvider<T> provider) {
        Context context = getContext();
        final RelativeLayout label = new RelativeLayout(context);
        // Material TextView subclass, used through the plain TextView type.
        final TextView text = new com.rey.material.widget.TextView(context);
        int padH = ScreenUtil.dp2px(context, 14f), padV = ScreenUtil.dp2px(context, 6f);
        text.setPadding(padH, padV, padH, padV);
        text.setTextSize(14);
        // The selected entry comes before the empty state set, which matches anything; with the
        // order reversed the selected color would never show.
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#F5A623"), Color.parseColor("#333333")}));
        StateListDrawable background = new StateListDrawable();
        // Same order rule as the text colors: the selected background must be added before the
        // catch-all empty state.
        background.addState(new int[]{android.R.attr.state_selected}, roundRect(Color.parseColor("#FFF6E5")));
        background.addState(new int[]{}, roundRect(Color.parseColor("#F2F2F2")));
        text.setBackgroundDrawable(background);
        // The provider also gets the TextView, so it can style it before returning the text.
        text.setText(provider.getLabelText(text, position, data));
        label.addView(text);
        ImageView check = new ImageView(context);
        check.setImageResource(R.drawable.icon_check);
        // Hidden when built; nothing in this class shows it.
        check.setVisibility(GONE);
        int size = ScreenUtil.dp2px(context, 14f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        label.addView(check, lp);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after setLabels still receives
                // clicks.
                if (onLabelClickListener != null) {
                    onLabelClickListener.onLabelClick(text, data, position);
                }
            }
        });
        return label;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(ScreenUtil.dp2px(getContext(), 15f));
        return d;
    }

    public void setOnLabelClickListener(OnLabelClickListener l) {
        onLabelClickListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST caps a label at the line width; the height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only when the line already holds a label, so an over-wide label sits alone on
            // its line. With maxWidth 300, spacing 30 and widths 120, 120, 100: x goes 0, 150,
            // then 300, and the third label wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // x includes the gap after this label, so the next check compares the true right edge.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Width takes the full spec size; with no labels the height is just the vertical padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must follow the same rule as onMeasure, or labels land outside the measured height.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    /**
     * Supplies each label's text; called once per item during setLabels.
     */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }
}
