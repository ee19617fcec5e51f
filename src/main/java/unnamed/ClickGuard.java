/*
 * One static timestamp is shared by all callers, and it is updated even on a fast click, so taps
 * every 0.5 s keep returning true.
 */
package unnamed;

/**
 * 防止快速重复点击
 */
public class ClickGuard {

    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * 距上次点击不足1秒时返回true
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
