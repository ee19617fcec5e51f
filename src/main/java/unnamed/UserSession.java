package unnamed;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.bean.UserInfo;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 当前登录用户：登录后重新拉取用户信息，退出时清空
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * 用新token重新获取用户信息
     */
    public void refresh() {
        HttpUtils.getWithAuth("http://app.example/moneyball/api/userInfo", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (200 == response.optInt("code")) {
                    GoldenBallApplication.userInfo = new Gson().fromJson(response.optString("data"), UserInfo.class);
                }
            }
        });
    }

    /**
     * 退出登录：清空本地登录状态和用户信息
     */
    public void logout() {
        SessionPrefs.clearSession();
        GoldenBallApplication.userInfo = null;
    }
}
