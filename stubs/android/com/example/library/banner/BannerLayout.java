// Stand-in for com.example.library.banner.BannerLayout (an unpublished local banner module): only its click
// listener interface.
package com.example.library.banner;

public class BannerLayout {

    /** Banner click: the banner's link, type and ids. */
    public interface OnBannerItemClickListener {
        void onItemClick(String href, int type, String articleId, String specialId, String userId);
    }
}
