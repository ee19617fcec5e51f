/*
 * Formats dates with shared SimpleDateFormat instances: a fixed year-month-day pattern for
 * timestamps, and a reusable formatter whose pattern is reset on each formatDate call. A null or
 * blank pattern falls back to yyyy-MM-dd HH:mm:ss.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    @SuppressLint("SimpleDateFormat")
    static private SimpleDateFormat defaultFormat = new SimpleDateFormat();
    private static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public static String formatChineseDate(long timestamp) {
        // Format.format accepts the boxed long and treats it as epoch milliseconds.
        return chineseDateFormat.format(timestamp);
    }

    /**
     * 格式化日期
     *
     * @param date
     *            Date对象, 被格式化的日期
     * @param pattern
     *            String, 格式, 为空时使用yyyy-MM-dd HH:mm:ss
     */
    public static String formatDate(Date date, String pattern) {
        if (pattern == null || pattern.trim().equals("")) {
            // defaultFormat is shared, so its pattern is set again on every call and nothing
            // carries over from an earlier call.
            defaultFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        } else {
            defaultFormat.applyPattern(pattern);
        }

        return defaultFormat.format(date);
    }
}
