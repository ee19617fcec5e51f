package com.talrelix.moneyball.view.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ScreenUtil;

/**
 * Overlay of the image viewer: shows "page / count" at the top while there is more than one
 * picture. Passed to the helper both as its other view and as a page listener.
 */
public class DecorationLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final TextView indexText;
    private ImageWatcherHelper helper;

    public DecorationLayout(Context context) {
        super(context);
        indexText = new TextView(context);
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(16);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = ScreenUtil.getStatusBarHeight(context) + ScreenUtil.dp2px(context, 12f);
        addView(indexText, lp);
    }

    public void attachImageWatcher(ImageWatcherHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onPageSelected(int position) {
        int count = helper.getCount();
        indexText.setText((position + 1) + " / " + count);
        indexText.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
