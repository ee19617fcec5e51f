// Stand-in for SmartRefreshLayout 1.0.x com.scwang.smartrefresh.layout.SmartRefreshLayout: pulling down at the top
// (or autoRefresh) calls onRefresh, pulling up or scrolling to the end calls onLoadmore; a spinner shows until finished.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, ViewTreeObserver.OnScrollChangedListener {

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true, enableLoadmore = true, refreshing, loading;
    private final ProgressBar progress;
    private final int touchSlop, trigger;
    private float downY, offset;
    private int dragDir; // 1 pulling down (refresh), -1 pulling up (load more), 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        // One small spinner stands in for both the header and the footer views that the library
        // shows and animates while refreshing or loading.
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The enableRefresh flag is not checked here, so this still refreshes when refresh is
     * disabled, unlike the library's autoRefresh.
     */
    public boolean autoRefresh(int delayed) {
        return postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, delayed);
    }

    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        progress.setVisibility(GONE);
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        progress.setVisibility(GONE);
        return this;
    }

    private void refresh() {
        if (refreshing || loading || refreshListener == null) return;
        refreshing = true;
        showProgress(Gravity.TOP);
        refreshListener.onRefresh(this);
    }

    private void loadmore() {
        if (refreshing || loading || loadmoreListener == null || !enableLoadmore) return;
        loading = true;
        showProgress(Gravity.BOTTOM);
        loadmoreListener.onLoadmore(this);
    }

    private void showProgress(int gravity) {
        if (progress.getParent() == null) addView(progress);
        progress.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL));
        progress.setVisibility(VISIBLE);
        progress.bringToFront();
    }

    /** The scrolling view inside the content (a list, scroll view or web view), else the content itself. */
    private View target() {
        View content = getChildAt(0);
        View found = find(content);
        return found != null ? found : content;
    }

    private static View find(View v) {
        if (v == null || v instanceof ScrollingView || v instanceof AbsListView || v instanceof ScrollView || v instanceof WebView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private boolean startDrag(float y) {
        float dy = y - downY;
        View t = target();
        if (t == null || refreshing || loading) return false;
        if (dy > touchSlop && enableRefresh && refreshListener != null && !t.canScrollVertically(-1)) dragDir = 1;
        else if (dy < -touchSlop && enableLoadmore && loadmoreListener != null && !t.canScrollVertically(1)) dragDir = -1;
        else return false;
        downY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDir = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDir == 0) {
            startDrag(ev.getY());
        }
        return dragDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0 && !startDrag(ev.getY())) return true;
                float dy = (ev.getY() - downY) / 2;
                offset = dragDir > 0 ? Math.max(0, dy) : Math.min(0, dy);
                if (content != null) content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The content always slides back to zero, even when a refresh starts; the library
                // keeps it pushed down by the header until finishRefresh.
                if (content != null) content.animate().translationY(0).setDuration(200).start();
                if (dragDir > 0 && offset >= trigger) refresh();
                else if (dragDir < 0 && offset <= -trigger) loadmore();
                dragDir = 0;
                offset = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    /** Scrolling the content to its end loads more. */
    @Override
    public void onScrollChanged() {
        View t = target();
        if (t != null && t.canScrollVertically(-1) && !t.canScrollVertically(1)) loadmore();
    }
}
