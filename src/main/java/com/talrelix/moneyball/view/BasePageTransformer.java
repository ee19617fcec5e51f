package com.talrelix.moneyball.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 动画封装类
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * Defaults to NonPageTransformer.INSTANCE. If set to null, only applyTransform runs.
     */
    protected ViewPager.PageTransformer pageTransformer = NonPageTransformer.INSTANCE;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
        // Position can be respect to the ViewPager start position
        // Position is 0 ( center ), and -1 / +1 in other pages
        //确保其他transformer继续起作用
        if (pageTransformer != null) {
            // The chained transformer runs first, so applyTransform wins wherever both set the
            // same view property.
            pageTransformer.transformPage(view, position);
        }
        applyTransform(view, position);
    }

    /**
     * @param position 指定界面相对于界面起始位置的偏移比例
     */
    protected abstract void applyTransform(View page, float position);

}
