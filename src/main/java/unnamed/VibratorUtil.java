/*
 * Vibrates for 30 milliseconds, caching the Vibrator service from the first non-null context
 * passed in; a null context does nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    private static Vibrator vibrator;

    /**
     * 振动一下
     */
    public static void vibrate(Context context) {
        if (context == null) {
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(30);
    }
}
