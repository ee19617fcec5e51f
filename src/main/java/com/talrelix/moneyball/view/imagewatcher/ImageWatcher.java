/*
 * Shows a list of picture URIs as a full-screen black ViewPager that fades in over 200 ms, fades
 * out again and then removes itself from its parent. ImageWatcherHelper fills the package-private
 * fields and calls show. Each page then asks the Loader for its picture and replaces the optional
 * loading view with the result or an error image. State listeners hear about every animation frame
 * and the animation end, with the page and URI that were current when the animation began.
 */
package com.talrelix.moneyball.view.imagewatcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of pictures over the activity, opened by ImageWatcherHelper.show. Each page
 * shows the loading view while the Loader fetches its picture. A tap or the back key closes it.
 * The other view (see ImageWatcherHelper.setOtherView) lies on top of the pages.
 */
public class ImageWatcher extends FrameLayout {

    /** actionFlag values passed to OnStateChangedListener. */
    private static final int STATE_OPENING = 1, STATE_CLOSING = 2;

    final ViewPager pager;
    /**
     * Set by the helper's constructor; instantiateItem calls it for every page, so it must not be
     * null.
     */
    Loader loader;
    /**
     * 0 means none; a failed page then shows the drawable the loader supplies.
     */
    int errorImageRes;
    LoadingUIProvider loadingUIProvider;
    OnPictureLongPressListener onPictureLongPressListener;
    /**
     * Notified on every frame and at the end of both the open and the close animation.
     */
    final List<OnStateChangedListener> stateListeners = new ArrayList<>();
    /**
     * Kept apart from the pager's own list so show can send the starting page to these listeners
     * directly.
     */
    final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();
    /**
     * Starts empty; show replaces it, and the adapter and the helper's getCount read it live.
     */
    List<Uri> urls = new ArrayList<>();
    /**
     * The view the user tapped to open the viewer, handed to state listeners on each frame.
     */
    private ImageView clicked;

    ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Lets the watcher take focus in touch mode, which show relies on to receive the back key.
        setFocusableInTouchMode(true);
        pager = new ViewPager(context);
        addView(pager);
    }

    void show(ImageView clicked, int position, List<Uri> urls) {
        this.clicked = clicked;
        this.urls = urls;
        // A fresh adapter each time, so the pages are rebuilt for the new list.
        pager.setAdapter(new Pages());
        // Jumps straight to the tapped picture without a scroll animation.
        pager.setCurrentItem(position, false);
        // Sends the starting page to listeners such as DecorationLayout, so its counter is right
        // as soon as the viewer opens.
        for (ViewPager.OnPageChangeListener l : pageListeners) {
            l.onPageSelected(position);
        }
        // Takes focus so that dispatchKeyEvent sees the back key.
        requestFocus();
        animateState(0f, 1f, STATE_OPENING);
    }

    private void hide() {
        animateState(1f, 0f, STATE_CLOSING);
    }

    private void animateState(float from, float to, final int actionFlag) {
        // Page and URI are fixed when the animation starts, so every callback of one animation
        // reports the same picture even if the pager moves meanwhile.
        final int position = pager.getCurrentItem();
        final Uri uri = urls.get(position);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Fades the whole watcher, black background included.
                setAlpha(value);
                for (OnStateChangedListener l : stateListeners) {
                    l.onStateChangeUpdate(ImageWatcher.this, clicked, position, uri, value, actionFlag);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching on close lets the helper's next show add the watcher back, because the
                // helper only adds it when it has no parent.
                if (actionFlag == STATE_CLOSING && getParent() != null) {
                    ((ViewGroup) getParent()).removeView(ImageWatcher.this);
                }
                for (OnStateChangedListener l : stateListeners) {
                    l.onStateChanged(ImageWatcher.this, position, uri, actionFlag);
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of back are consumed, so the activity does not handle
        // them too; closing happens on up, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hide();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the current list, so the count follows whatever show set last.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(getContext());
            final ImageView image = new ImageView(getContext());
            page.addView(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            image.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onPictureLongPressListener != null) {
                        onPictureLongPressListener.onPictureLongPress(image, urls.get(position), position);
                    }
                    return true;
                }
            });
            // Without a provider, or when the provider returns null, the page has no loading view
            // and hideLoading skips it.
            final View loading = loadingUIProvider == null ? null : loadingUIProvider.createView(getContext());
            if (loading != null) {
                page.addView(loading);
                loadingUIProvider.showLoading(loading);
            }
            container.addView(page);
            // The callback may run whenever the loader finishes; it writes only into this page's
            // own image and loading views.
            loader.loadImage(getContext(), urls.get(position), new LoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    hideLoading(loading);
                    image.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // Leaves the loading view as it is and shows the placeholder.
                    image.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    hideLoading(loading);
                    // A resource id set through the helper takes priority over the loader's
                    // errorDrawable; left at 0, the loader's drawable is used.
                    if (errorImageRes != 0) {
                        image.setImageResource(errorImageRes);
                    } else {
                        image.setImageDrawable(errorDrawable);
                    }
                }
            });
            return page;
        }

        private void hideLoading(View loading) {
            if (loading != null) {
                loadingUIProvider.hideLoading(loading);
                // Hidden here as well as by the provider, so it goes away whatever the provider's
                // hideLoading does.
                loading.setVisibility(GONE);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Implementations must report through the callback; until onResourceReady or onLoadFailed
     * runs, the page keeps its loading view.
     */
    public interface Loader {
        void loadImage(Context context, Uri uri, LoadCallback callback);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadCleared(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface LoadingUIProvider {
        /** The view shown over a page while its picture loads; it carries its own layout params. */
        View createView(Context context);

        void showLoading(View loadingView);

        void hideLoading(View loadingView);
    }

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView view, Uri uri, int position);
    }

    /** actionFlag is 1 while opening and 2 while closing. */
    public interface OnStateChangedListener {
        /** Called on every frame of the open or close animation, animatedValue going 0 to 1 or 1 to 0. */
        void onStateChangeUpdate(ImageWatcher watcher, ImageView clicked, int position, Uri uri,
                                 float animatedValue, int actionFlag);

        /** Called once the open or close animation has ended. */
        void onStateChanged(ImageWatcher watcher, int position, Uri uri, int actionFlag);
    }
}
