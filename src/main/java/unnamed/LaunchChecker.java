package unnamed;

import android.app.Activity;
import android.content.Intent;

public class LaunchChecker {

    /**
     * 应用已在运行时再次从桌面图标启动，会在原任务之上多建一个入口页；此时返回false，调用方应关闭该页
     */
    public static boolean check(Activity activity) {
        Intent intent = activity.getIntent();
        return activity.isTaskRoot() || !intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                || !Intent.ACTION_MAIN.equals(intent.getAction());
    }
}
