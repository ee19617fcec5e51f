package com.talrelix.moneyball.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The default chained transformer of BasePageTransformer: leaves the page as it is.
 */
public class NonPageTransformer implements ViewPager.PageTransformer {

    public static final ViewPager.PageTransformer INSTANCE = new NonPageTransformer();

    @Override
    public void transformPage(View page, float position) {
    }
}
