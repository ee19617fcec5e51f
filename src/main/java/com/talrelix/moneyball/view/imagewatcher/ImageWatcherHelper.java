package com.talrelix.moneyball.view.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Configures an ImageWatcher for an activity and lays it over the activity's content on show.
 */
public class ImageWatcherHelper {

    private final Activity activity;
    private final ImageWatcher watcher;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        watcher = new ImageWatcher(activity);
        watcher.loader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    /** Picture shown on a page whose load failed. */
    public ImageWatcherHelper setErrorImageRes(int resId) {
        watcher.errorImageRes = resId;
        return this;
    }

    public ImageWatcherHelper setOnPictureLongPressListener(ImageWatcher.OnPictureLongPressListener l) {
        watcher.onPictureLongPressListener = l;
        return this;
    }

    public ImageWatcherHelper addOnStateChangedListener(ImageWatcher.OnStateChangedListener l) {
        watcher.stateListeners.add(l);
        return this;
    }

    /** A view laid over the pages, such as a DecorationLayout. */
    public ImageWatcherHelper setOtherView(View view) {
        watcher.addView(view);
        return this;
    }

    public ImageWatcherHelper addOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        watcher.pageListeners.add(l);
        watcher.pager.addOnPageChangeListener(l);
        return this;
    }

    public ImageWatcherHelper setLoadingUIProvider(ImageWatcher.LoadingUIProvider provider) {
        watcher.loadingUIProvider = provider;
        return this;
    }

    /**
     * Opens the viewer at the picture of the tapped view: its key in group is its index in urls.
     */
    public void show(ImageView clicked, SparseArray<ImageView> group, List<Uri> urls) {
        int index = group.indexOfValue(clicked);
        if (watcher.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(watcher);
        }
        watcher.show(clicked, index < 0 ? 0 : group.keyAt(index), urls);
    }

    int getCount() {
        return watcher.urls.size();
    }
}
