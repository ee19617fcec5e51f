/*
 * Fades ViewPager pages by their distance from the centre. Alpha falls linearly from 1 at position
 * 0 to minAlpha at -1 and +1, and stays at minAlpha beyond that.
 */
package com.talrelix.moneyball.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class AlphaPageTransformer extends BasePageTransformer {

    /**
     * The lowest alpha any page reaches, used outside [-1, 1].
     */
    private float minAlpha = 0.5f;

    /**
     * @param position 指定界面相对于界面起始位置的偏移比例
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void applyTransform(View view, float position) {
        view.setScaleX(0.999f);
        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(minAlpha);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {
                float factor = minAlpha + (1 - minAlpha) * (1 + position);
                view.setAlpha(factor);
            } else {
                float factor = minAlpha + (1 - minAlpha) * (1 - position);
                view.setAlpha(factor);
            }
        } else { // (1,+Infinity]
            view.setAlpha(minAlpha);
        }
    }

}
