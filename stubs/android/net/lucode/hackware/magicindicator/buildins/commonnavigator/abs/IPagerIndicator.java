// Stand-in for MagicIndicator 1.5.0 ...commonnavigator.abs.IPagerIndicator: told where the pager is, over the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

public interface IPagerIndicator {
    void onPageScrolled(ViewGroup titles, int position, float positionOffset);
}
