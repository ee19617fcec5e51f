/*
 * Second step of phone registration. It takes the mobile number from the "mobile" extra, collects
 * a six-digit SMS code and checks it with the server, then hands the mobile and code on to
 * RegisterLastActivity. A Handler-driven countdown starts in onCreate and shows the seconds left
 * on timeText. Once the countdown has run out, tapping that text opens RegisterImageVCActivity for
 * an image captcha. The code field is written only by the six-digit input's completion callback
 * and read by submitCode and verifySmsCode. qqListener handles Tencent results routed through
 * onActivityResult and only logs the profile it fetches.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.bean.QQData;
import com.talrelix.moneyball.view.VerifySixEditText;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.ToastUtil;

public class RegisterActivity extends BaseActivity implements  View.OnClickListener{

    private VerifySixEditText verifyCodeInput;
    private ImageView closeIcon;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView registerButton;
    private TextView resendButton;
    private TextView timeText;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private ImageView qqIcon;
    /**
     * Taken once from the application; qqListener writes the openid and access token into this
     * shared instance.
     */
    private Tencent tencent = GoldenBallApplication.getTencent();
    private UserInfo  userInfo;
    /**
     * Read once in onCreate. It is null if the launching intent had no "mobile" extra, and it is
     * passed on unchanged to requests and forwarded extras.
     */
    private String mobile;
    /**
     * Seconds left. The first tick, 1 s after onCreate, lowers 30 to 29, so the label shows 29
     * down to 0. The tick after that reaches -1 and ends the countdown about 31 s after start.
     */
    private int countdown = 30;
    /**
     * Created during construction on the UI thread, so countdownTask runs there and may change
     * views directly.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The mobile number must be read before any click or request can use it.
        readMobileExtra();
        bindViews();
        // The first tick runs 1 s later, after bindViews has set timeText and resendButton, which
        // the tick dereferences.
        handler.postDelayed(countdownTask, 1000);
        bindListeners();


    }


    private void readMobileExtra() {
        mobile = getIntent().getStringExtra("mobile");
    }

    private void bindViews() {
        verifyCodeInput = (VerifySixEditText) findViewById(R.id.vet);
        closeIcon = (ImageView) findViewById(R.id.img_close);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        registerButton = (TextView) findViewById(R.id.tv_register);
        resendButton = (TextView) findViewById(R.id.tv_resend_code);
        timeText = (TextView) findViewById(R.id.tv_time);
        wechatIcon = (ImageView) findViewById(R.id.img_wechat);
        weiboIcon = (ImageView) findViewById(R.id.img_weibo);
        qqIcon = (ImageView) findViewById(R.id.img_qq);
    }

    private void bindListeners(){
        closeIcon.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);


        // The code field changes only through this callback, so until all six digits are entered
        // it keeps its previous value, which starts empty.
        verifyCodeInput.setInputCompleteListener(new VerifySixEditText.InputCompleteListener() {
            @Override
            public void onInputComplete(VerifySixEditText verifySixEditText, String verifyCode) {
                code = verifyCode;
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches only the bare label set when the countdown ends. While counting, the
                // text carries a "(Ns)" suffix, so taps do nothing.
                if("重新发送".equals(timeText.getText().toString())){
                    startActivity(new Intent(currentActivity, RegisterImageVCActivity.class)
                            .putExtra("mobile",mobile));
                }
            }
        });
    }
    /**
     * Starts empty so the six-character check in submitCode fails until the input reports a full
     * code.
     */
    private String code = "";
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_close:
                finish();
                animateExitBackAlt();
                break;
            case R.id.tv_resend_code:
                sendRegisterCode(mobile);
                break;
            case R.id.tv_register:
                submitCode();
                break;
            // All three social icons open BindPhoneNumActivity with no extras.
            case R.id.img_wechat:
                startActivity(new Intent(this,BindPhoneNumActivity.class));
                break;
            case R.id.img_weibo:
                startActivity(new Intent(this,BindPhoneNumActivity.class));
                break;
            case R.id.img_qq:
                startActivity(new Intent(this,BindPhoneNumActivity.class));
                break;
        }
    }


    /**
     * Asks the register-code endpoint to text a code to account and maps the server's "code"
     * field. 200 resets the counter to 30 and removes any pending tick. 1002 shows the mapped
     * error and opens LoginActivity with the account as the "account" extra. 1003 and any other
     * value only toast. Transport errors reach one of the three onFailure overloads, each of which
     * toasts a network message.
     */
    private void sendRegisterCode(final String account) {
        try{
            RequestParams params = new RequestParams();
            params.put("mobile",account);
            HttpUtils.getWithAuth("http://server.example/app/api/register/code" ,params , new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    Log.i("TAG", "onSuccess:getRegCodeUrl " + responseObject);
                    // optInt yields 0 when "code" is missing or not numeric, which falls to the
                    // default branch.
                    int code = responseObject.optInt("code");
                    switch (code) {

                        case 200:
                            countdown = 30;
                            // Only removes the pending tick; nothing in this branch posts a new
                            // one.
                            handler.removeCallbacks(countdownTask);
                            break;

                        case 1002: // This account has been registered
                            ToastUtil.showToast(ErrorMessages.getErrorMessage(1002));
                            startActivityWithExtra(LoginActivity.class, "account", account); // Jump to LoginActivity to login
                            break;

                        case 1003: // Send sms fail
                            ToastUtil.showToast("发送验证码失败");
                            break;

                        default:
                            ToastUtil.showToast("发送失败");
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject) {
                    super.onFailure(statusCode, headers, throwable, errorObject);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorArray) {
                    super.onFailure(statusCode, headers, throwable, errorArray);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Only this overload prints the stack trace before toasting.
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception e){
            // An exception while building or starting the request is printed and swallowed, and
            // the user sees no message.
            e.printStackTrace();
        }
    }


    /**
     * Guards verifySmsCode so that only a code of exactly six characters reaches the server. An
     * empty or partial code toasts a prompt and returns.
     */
    private void submitCode() {
        if (code.length() != 6){
            ToastUtil.showToast("请输入验证码");
            return;
        }
        verifySmsCode();
    }

    /**
     * Sends mobile and code to the SMS-validation endpoint. On server code 200 it forwards both as
     * extras to RegisterLastActivity and finishes, so back navigation skips this screen. Any other
     * code toasts an invalid-code message and leaves the screen as it is.
     */
    private void verifySmsCode() {
        try{
            RequestParams params = new RequestParams();
            params.put("mobile",mobile);
            params.put("code",code);
            HttpUtils.getWithAuth("http://server.example/app/api/sms/valid" ,params , new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    if (200==responseObject.optInt("code")){
                        startActivity(new Intent(currentActivity,RegisterLastActivity.class)
                                .putExtra("mobile",mobile)
                                .putExtra("code",code));
                        finish();
                    }else {
                        ToastUtil.showToast("您输入的验证码有误");
                    }

                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hand Tencent SDK results to the QQ listener
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Handles Tencent login results. On success it expects a JSONObject carrying openid,
     * access_token and expires_in. If any is missing, getString throws JSONException, which is
     * caught and printed, and no profile request is made. Otherwise the values are stored on the
     * shared tencent instance before getQQToken is called, and the resulting token builds the
     * UserInfo used to request the profile.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The cast requires the response to be a JSONObject.
            JSONObject jsonObject = (JSONObject) response;

            try {
                final String openID = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                tencent.setOpenId(openID);
                tencent.setAccessToken(accessToken, expires);
                QQToken qqToken = tencent.getQQToken();
                userInfo = new UserInfo(getApplicationContext(), qqToken);
                userInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {

                        Gson gson = new Gson();
                        // Gson maps the profile JSON onto QQData. The result is only logged and is
                        // not kept or passed anywhere.
                        QQData qqData = gson.fromJson(response.toString(), QQData.class);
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

            Log.i("BaseUiListener", "onError: " + uiError);
        }

        @Override
        public void onCancel() {
            Toast.makeText(currentActivity, "取消", Toast.LENGTH_SHORT).show();

            Log.i("BaseUiListener", "onCancel: ");
        }
    };


    /**
     * Each run decrements first, then either shows "(Ns)" and reposts itself 1 s later, or at -1
     * shows the bare label and stops reposting. The visibility checks hide resendButton and show
     * timeText only when they are not already in that state.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown --;
            if (countdown >= 0) {
                if ( resendButton.getVisibility() == View.VISIBLE) {
                    resendButton.setVisibility(View.GONE);
                }
                if ( timeText.getVisibility() != View.VISIBLE) {
                    timeText.setVisibility(View.VISIBLE);
                }
                timeText.setText("重新发送 (" + countdown + "s)");
                handler.postDelayed(this, 1000); // Post a delay check task after 1s
            } else {
                timeText.setText("重新发送");
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so countdownTask never runs against the views of a destroyed
        // activity.
        handler.removeCallbacks(countdownTask);

    }
}
