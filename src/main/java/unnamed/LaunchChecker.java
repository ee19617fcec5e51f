/*
 * Decides at launch whether the entry screen should carry on.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.talrelix.moneyball.activity.loginRegister.WelcomeActivity;

public class LaunchChecker {

    /**
     * 应用已在运行时再次从桌面图标启动，会在原任务之上多建一个入口页；此时返回false，调用方应关闭该页。
     * 未登录时打开引导页（注册/登录），同样返回false
     */
    public static boolean check(Activity activity) {
        Intent intent = activity.getIntent();
        // Example: the app is already running and the icon is tapped again. The new entry activity
        // is not the task root and carries MAIN plus LAUNCHER, so this returns false.
        if (!activity.isTaskRoot() && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            return false;
        }
        // A blank stored token counts as logged out.
        if (DateUtil.isBlank(SessionPrefs.getToken())) {
            activity.startActivity(new Intent(activity, WelcomeActivity.class));
            return false;
        }
        return true;
    }
}
