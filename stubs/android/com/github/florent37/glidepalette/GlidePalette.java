// Stand-in for GlidePalette 2.1.x com.github.florent37.glidepalette.GlidePalette: a Glide RequestListener that runs
// BitmapPalette on the loaded image.
package com.github.florent37.glidepalette;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlidePalette extends BitmapPalette implements RequestListener<Drawable> {

    /**
     * The URL is ignored in this stub. The library keeps it as the key of its palette cache.
     */
    public static GlidePalette with(String url) {
        return new GlidePalette();
    }

    public GlidePalette use(int profile) {
        this.profile = profile;
        return this;
    }

    public GlidePalette intoBackground(View view) {
        backgrounds.add(view);
        return this;
    }

    public GlidePalette intoCallBack(CallBack callBack) {
        callbacks.add(callBack);
        return this;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (resource instanceof BitmapDrawable) start(((BitmapDrawable) resource).getBitmap());
        return false;
    }
}
