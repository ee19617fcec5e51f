/*
 * Login screen that signs a user in with a mobile number and password against the server, or
 * starts sign-in through QQ, WeChat or the Sina platform. onCreate binds the views, fills the
 * account from the "account" extra and sends clicks on the six controls to onClick. The password
 * path runs login and then requestLogin, whose handler stores account, token and user id in
 * SessionPrefs and opens MainActivity or ChooseInterestActivity depending on
 * GoldenBallApplication.newlyRegistered. QQ results reach qqListener, which sets the token on the
 * shared Tencent instance and then fetches the profile. WeChat only sends an auth request and sets
 * a flag, and the Sina path only shows the returned name and gender.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.bean.QQData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ErrorMessages;
import unnamed.UserSession;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.LoadingDialogFactory;

/**
 * 登陆页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private TextView findPwdText;
    private TextView loginText;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private ImageView qqIcon;
    private EditText accountEdit, pwdEdit;
    /**
     * The trimmed account that login last read, set before the request is sent.
     */
    private String mobile;
    /**
     * Built once in initViews and shown by requestLogin. Each response callback dismisses it, and
     * onDestroy sets it to null, which is why the callbacks check for null first.
     */
    private Dialog loadingDialog;

    private UserInfo qqUserInfo;
    /**
     * The Tencent instance held by the application. qqListener sets the openid and token on this
     * same object, so the later getQQToken call reads those values back.
     */
    private Tencent tencent = GoldenBallApplication.getTencent();

    /**
     * Handles the QQ login result in two cases: when passed straight to tencent.login, and when
     * onActivityResult forwards the returned intent. The result object is cast to JSONObject and
     * must carry openid, access_token and expires_in.
     */
    private IUiListener qqListener=new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.e("BaseUiListener", "response:" + o);
            JSONObject obj = (JSONObject) o;
            // If any of the three keys is missing, getString throws JSONException. The exception
            // is only printed and no profile request is made.
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                tencent.setOpenId(openID);
                tencent.setAccessToken(accessToken, expires);
                // getQQToken reads back the openid and token that were just set, so both setters
                // must run before it.
                QQToken qqToken = tencent.getQQToken();

                qqUserInfo = new UserInfo(getApplicationContext(), qqToken); // 这样可以就可以获得用户信息了
                qqUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        // Gson maps the profile JSON onto QQData. The openid, nickname and avatar
                        // url are only logged here; they are neither stored nor sent to the
                        // server.
                        QQData qqData = new Gson().fromJson(o.toString(), QQData.class);
                        Log.i("TAG", "onComplete: " + openID + " " + qqData.getNickname() + " " + qqData.getFigureurl_qq_2());
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Toast.makeText(currentActivity, "QQ登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("BaseUiListener", "取消");
                        ToastUtil.showToast("取消");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(currentActivity, "QQ登录失败", Toast.LENGTH_SHORT).show();
            Log.i("BaseUiListener", "onError: "+uiError);
        }

        @Override
        public void onCancel() {
            Toast.makeText(currentActivity, "取消", Toast.LENGTH_SHORT).show();
            Log.i("BaseUiListener", "onCancel: ");
        }
    };


    /**
     * initViews must run before loadAccountFromIntent and setClickListeners, because both use the
     * fields it assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        loadAccountFromIntent();
        setClickListeners();
    }

    /**
     * Fills the account box from the "account" extra, which ReSetPwdSetVCActivity sets after a
     * successful reset, and moves the cursor to the end of the text.
     */
    private void loadAccountFromIntent() {
        String account = getIntent().getStringExtra("account");
        if (account != null) {
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.img_close);
        findPwdText = (TextView) findViewById(R.id.tv_find_pwd);
        accountEdit = (EditText) findViewById(R.id.et_account);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        loginText = (TextView) findViewById(R.id.tv_login);
        wechatIcon = (ImageView) findViewById(R.id.img_wechat);
        weiboIcon = (ImageView) findViewById(R.id.img_weibo);
        qqIcon = (ImageView) findViewById(R.id.img_qq);
        loadingDialog = LoadingDialogFactory.createLoadingDialog(this, getString(R.string.logining));
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Placing default first does not change matching: it still runs only for ids that match no
        // case.
        switch (view.getId()) {
            default: break;
            case R.id.img_close:
                finish();
                animateExitBackAlt();
                break;
            case R.id.tv_find_pwd:
                // The trimmed account text goes to the reset screen as "mobile". That screen fills
                // its box with it only if MobileValidator accepts it.
                Intent intent = new Intent(LoginActivity.this, ReSetPwdGetVCActivity.class);
                intent.putExtra("mobile", accountEdit.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.img_qq:
                // Starts QQ authorization from this activity, with qqListener receiving the
                // outcome.
                tencent.login(this,"all",qqListener);
                break;
            case R.id.img_wechat:
                wechatLogin();
                break;
            case R.id.img_weibo:
                authorize(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    /**
     * Sends the trimmed account and password only when both are non-empty. An empty account
     * returns with no message, while an empty password shows the input_pwd toast.
     */
    private void login() {
        mobile = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        requestLogin(mobile, pwd);
    }

    private void wechatLogin() {
        // Requires a wxApi that exists and reports WeChat installed; otherwise only a toast is
        // shown.
        if (GoldenBallApplication.wxApi != null && GoldenBallApplication.wxApi.isWXAppInstalled()) {
            SendAuth.Req request = new SendAuth.Req();
            // The snsapi_userinfo scope asks WeChat for profile access, and state is a fixed
            // string sent with the request.
            request.scope = "snsapi_userinfo";
            request.state = "diandi_wx_login";
            // The WeChat login flag is stored before the request goes out. The reply to the
            // request is not handled in this class.
            SessionPrefs.setWechatLogin(true);
            GoldenBallApplication.wxApi.sendReq(request);
        }else{
            Toast.makeText(LoginActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // QQ 登录相关的请求码
        if(requestCode == 11101||
                requestCode == 10102) {
            // The Tencent SDK parses the returned intent and calls qqListener, the same listener
            // that tencent.login uses.
            Tencent.onActivityResultData(requestCode,resultCode,intent,qqListener);
        }
    }

    /**
     * A new config that asks for authorization when fetching user info is installed on UMShareAPI
     * before getPlatformInfo. The call therefore authorizes first and then delivers profile data
     * to umAuthListener.
     */
    private void authorize(SHARE_MEDIA platform){
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        UMShareAPI.get(this).getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * Receives the Sina authorization result. Only onComplete acts on it, and it only shows a
     * toast.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            Log.d("TAG", "onStart 授权开始");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("TAG", "onComplete 授权完成");
            String uid = data.get("uid");
            String openid = data.get("openid");
            String unionid = data.get("unionid");
            String access_token = data.get("access_token");
            String refresh_token = data.get("refresh_token");
            String expires_in = data.get("expires_in");
            String name = data.get("name");
            String gender = data.get("gender");
            String iconurl = data.get("iconurl");
            // If a key is absent from the map, string concatenation prints it as "null" in the
            // toast.
            Toast.makeText(getApplicationContext(), "name=" + name + ",gender=" + gender, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // 授权失败的回调
            Log.d("TAG", "onError 授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // 授权取消的回调
            Log.d("TAG", "onCancel 授权取消");
        }
    };

    /**
     * 服务器登陆请求
     * @param account 账号
     * @param pwd 密码
     */
    private AsyncHttpClient requestLogin(final String account, final String pwd) {
        try {
            /**
             * 请求开始
             */
            loadingDialog.show();
            // The account goes under the form key "mobile" and the password under "password".
            RequestParams params = new RequestParams();
            params.put("mobile", account);
            params.put("password", pwd);

            // Returns whatever HttpUtils.post returns, and login does not use the returned value.
            // Each callback below dismisses the dialog before reacting.
            return HttpUtils.post("https://server.example/moneyball/api/user/login", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The "code" field in the body decides success, not the HTTP status. Any other
                    // code, or a missing one (optInt gives 0), is turned into text by
                    // ErrorMessages.
                    if (200 == response.optInt("code")) {
                        //登录成功，关闭加载框，存状态后跳转
                        SessionPrefs.setAccount(account);
                        SessionPrefs.setToken(response.optString("token"));
                        SessionPrefs.setUserId(response.optJSONObject("userVo").optString("id"));

                        if (loadingDialog != null) loadingDialog.dismiss();
                        // newlyRegistered sends a fresh account to interest selection instead of
                        // the main screen. The flag is cleared afterwards, so later logins go to
                        // MainActivity.
                        if (!GoldenBallApplication.newlyRegistered) {
                            startActivity(new Intent(currentActivity, MainActivity.class));
                            animateEnterSlideAlt();
                        } else {
                            startActivity(new Intent(currentActivity, ChooseInterestActivity.class));
                        }
                        GoldenBallApplication.newlyRegistered = false;

                        // UserSession is refreshed only after the new token and user id are
                        // stored.
                        UserSession.getInstance().refresh();
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                    }
                }

                // All three failure overloads (JSONObject, JSONArray and String bodies) dismiss
                // the dialog and show the same message, so every failure body type ends the same
                // way.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception e) {
            // An exception while building or sending the request is printed, and null is returned.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dismisses a dialog that is still showing so it does not outlive the activity, then sets the
     * field to null, which the response callbacks check before dismissing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = null;
    }
}
