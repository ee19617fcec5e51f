/*
 * Stores the screen width from ScreenUtil in SessionPrefs when init is called.
 */
package unnamed;

import android.app.Activity;

public class ActivityInitializer {

    /**
     * 主页启动时的一次性初始化：记录屏幕宽度
     */
    public static void init(Activity activity) {
        SessionPrefs.setScreenWidth(ScreenUtil.getScreenWidth(activity));
    }
}
