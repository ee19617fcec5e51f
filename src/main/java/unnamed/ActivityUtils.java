/*
 * Static helpers that find the Activity behind a Context and register broadcast receivers, using
 * the not-exported flag where the platform supports it.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.os.Build;

public class ActivityUtils {

    /**
     * 从（可能被包装的）Context中取出所在的Activity，取不到时返回null
     */
    public static Activity getActivity(Context context) {
        // Unwraps wrapper layers, such as a theme wrapper around an activity; an application
        // context ends the walk with null, because its base is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 注册只接收本应用广播的接收器：Android 13起不导出
     */
    public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }
}
