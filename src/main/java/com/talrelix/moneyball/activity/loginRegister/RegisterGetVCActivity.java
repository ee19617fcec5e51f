/*
 * First registration screen. It reads a phone number, checks its format locally and asks the
 * server to send a registration SMS code. The server's reply picks the next screen: success opens
 * RegisterActivity with the number and finishes this one, while an already-registered reply opens
 * LoginActivity. Other replies only show a toast. The WeChat icon starts a WeChat authorization
 * request, and the Weibo and QQ branches do nothing.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.MobileValidator;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

public class RegisterGetVCActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeIcon;
    private EditText accountInput;
    private TextView getVcButton;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private ImageView qqIcon;
    /**
     * Assigned from the input before validation, so it can hold a number that MobileValidator
     * rejected.
     */
    private String account;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_get_vc);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        closeIcon = (ImageView) findViewById(R.id.img_close);
        accountInput = (EditText) findViewById(R.id.et_account);
        getVcButton = (TextView) findViewById(R.id.tv_get_vc);
        wechatIcon = (ImageView) findViewById(R.id.img_wechat);
        weiboIcon = (ImageView) findViewById(R.id.img_weibo);
        qqIcon = (ImageView) findViewById(R.id.img_qq);
    }

    private void bindListeners(){
        closeIcon.setOnClickListener(this);
        getVcButton.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_get_vc:
                requestVerifyCode();
                break;
            case R.id.img_close:
                finish();
                animateExitBackAlt();
                break;
            case R.id.img_wechat:
                loginWithWechat();
                break;
            case R.id.img_weibo:
                break;
            case R.id.img_qq:
                break;
        }
    }

    // Log in with wechat
    private void loginWithWechat() {
        // Check whether the wechat is installed
        if (GoldenBallApplication.wxApi == null || !GoldenBallApplication.wxApi.isWXAppInstalled()) {
            // Returns before the session flag is touched when the API object is null or WeChat is
            // not installed.
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // The auth request carries the snsapi_userinfo scope and a fixed state string.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        // The flag is stored before sendReq, so it is already set whatever the request's outcome.
        SessionPrefs.setWechatLogin(true);
        GoldenBallApplication.wxApi.sendReq(req);
    }


    /**
     * Request sms verify code
     */
    private void requestVerifyCode() {
        // Read at tap time and checked by MobileValidator before any network call. An invalid
        // number only toasts.
        account = accountInput.getText().toString();
        if (!MobileValidator.isValidMobile(account)) {
            ToastUtil.showToast(getString(R.string.input_correct_num));
            return;
        }
        sendRegisterCode(account);
    }
    /**
     * Same register-code endpoint as RegisterActivity, mapped differently. 200 opens
     * RegisterActivity with the number in "mobile" and finishes this screen. 1002 opens
     * LoginActivity without extras and keeps this screen on the stack. 1003 and any other value
     * only toast.
     */
    private void sendRegisterCode(final String account) {
        try{
            RequestParams params = new RequestParams();
            params.put("mobile",account);
            HttpUtils.getWithAuth("http://server.example/app/api/register/code" ,params , new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    // optInt gives 0 when "code" is missing, which lands in the default branch.
                    int code = responseObject.optInt("code");
                    switch (code) {

                        case 200:
                            startActivityWithExtra(RegisterActivity.class, "mobile", account);
                            animateEnterSlideAlt();
                            // Finishing after the slide animation means back from RegisterActivity
                            // does not return to this screen.
                            finish();
                            break;

                        case 1002: // This account has been registered
                            ToastUtil.showToast("该手机号已注册，请直接登录");
                            Intent intent1 = new Intent(currentActivity, LoginActivity.class);
                            startActivity(intent1); // Jump to LoginActivity to login
                            animateEnterSlideAlt();
                            break;

                        case 1003: // Send sms fail
                            ToastUtil.showToast(getString(R.string.send_code_fail));
                            break;

                        default:
                            ToastUtil.showToast(getString(R.string.send_fail));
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
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception e){
            // An exception while building or starting the request is printed and swallowed without
            // user feedback.
            e.printStackTrace();
        }
    }

}
