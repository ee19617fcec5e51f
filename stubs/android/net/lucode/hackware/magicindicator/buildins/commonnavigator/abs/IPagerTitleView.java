// Stand-in for MagicIndicator 1.5.0 ...commonnavigator.abs.IPagerTitleView (a title view of the navigator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
}
