/*
 * Maps server error codes to display messages, and codes without an entry get the generic fail
 * string.
 */
package unnamed;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 用途：服务器返回错误码换算
 */
public class ErrorMessages {
    private static Map<Integer, String> messages = new HashMap<>();

    static {
        // The static block reads strings through GoldenBallApplication.appContext, so that context
        // must be set before this class is first used.
        messages.put(1006, GoldenBallApplication.appContext.getString(R.string.user_not_exist));
        messages.put(1007, GoldenBallApplication.appContext.getString(R.string.username_or_pwd_err));
        messages.put(1011, GoldenBallApplication.appContext.getString(R.string.album_not_exist));
      messages.put(1008, "原始密码错误");
      messages.put(1002, "手机号已注册");
      messages.put(1020, "文章不存在");
      messages.put(1023, "重复点赞");
    }

    public static final String getErrorMessage(int code) {
        return messages.get(code) == null ?
                GoldenBallApplication.appContext.getString(R.string.fail)
                : messages.get(code);
    }
}
