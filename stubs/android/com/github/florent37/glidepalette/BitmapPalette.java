// Stand-in for GlidePalette 2.1.x com.github.florent37.glidepalette.BitmapPalette: makes the support Palette of a
// loaded bitmap, paints the chosen swatch into the views' backgrounds and calls the callback.
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BitmapPalette {

    public interface CallBack {
        void onPaletteLoaded(@Nullable Palette palette);
    }

    /** The library's Profile values: 0 vibrant, 1 dark vibrant, 2 light vibrant, 3 muted, 4 dark muted, 5 light muted. */
    protected int profile;
    protected final List<View> backgrounds = new ArrayList<>();
    protected final List<CallBack> callbacks = new ArrayList<>();

    protected void start(Bitmap bitmap) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@Nullable Palette palette) {
                Palette.Swatch swatch = palette == null ? null : swatch(palette);
                if (swatch != null) {
                    for (View v : backgrounds) v.setBackgroundColor(swatch.getRgb());
                }
                for (CallBack c : callbacks) c.onPaletteLoaded(palette);
            }
        });
    }

    private Palette.Swatch swatch(Palette p) {
        switch (profile) {
            case 1: return p.getDarkVibrantSwatch();
            case 2: return p.getLightVibrantSwatch();
            case 3: return p.getMutedSwatch();
            case 4: return p.getDarkMutedSwatch();
            case 5: return p.getLightMutedSwatch();
            default: return p.getVibrantSwatch();
        }
    }
}
