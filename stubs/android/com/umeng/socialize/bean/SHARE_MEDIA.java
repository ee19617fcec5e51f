// Stand-in for Umeng share com.umeng.socialize.bean.SHARE_MEDIA (the platforms; the app signs in with SINA, Weibo).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA
}
