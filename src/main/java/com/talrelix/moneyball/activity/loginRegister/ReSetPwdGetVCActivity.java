/*
 * First step of password reset: asks the server to send a verification code to a mobile number.
 * The number may arrive in the "mobile" extra and fills the box only if MobileValidator accepts
 * it. Tapping get-code validates the trimmed input and calls sendVerifyCode. A body code of 200
 * opens ReSetPwdSetVCActivity with the number and finishes this screen, while 1003 and other codes
 * show a message and keep the screen open.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ErrorMessages;
import unnamed.MobileValidator;
import unnamed.ToastUtil;

/**
 * 重置密码获取验证码页
 */
public class ReSetPwdGetVCActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private EditText accountEdit;
    private TextView getCodeText;

    /**
     * Holds the extra at first, then is overwritten by the typed number on each request.
     */
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_get_vc);
        // loadMobileFromIntent must run before initViews, which reads mobile to decide whether to
        // fill the box.
        loadMobileFromIntent();
        initViews();
        setClickListeners();
    }

    /**
     * 通过上个页面填写的信息初始化本页面的状态
     */
    private void loadMobileFromIntent() {
        mobile = getIntent().getStringExtra("mobile");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        accountEdit = (EditText) findViewById(R.id.account_et);
        // A null or invalid extra leaves the box empty. LoginActivity passes whatever was typed in
        // its account field, so the value is checked here before it is shown.
        if(mobile != null && MobileValidator.isValidMobile(mobile)) {
            accountEdit.setText(mobile);
            accountEdit.setSelection(mobile.length());
        }
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default: break;
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_get_code:
                requestCode();
                break;
        }
    }

    /**
     * 获取验证码，需要输入合法手机号
     */
    private void requestCode() {
        // The typed value replaces the extra, so the number sent is always the one in the box.
        mobile = accountEdit.getText().toString().trim();
        if (!MobileValidator.isValidMobile(mobile)) {
            ToastUtil.showToast(getString(R.string.input_correct_num));
        } else {
            sendVerifyCode(mobile);
        }
    }

    /**
     * 服务器请求，下发验证码，成功后跳转到设置新密码页
     * @param mobile 手机号
     */
    private void sendVerifyCode(final String mobile) {
        try {
            RequestParams params =  new RequestParams();
            params.put("mobile", mobile);
            // Sends the number as a parameter through HttpUtils.getWithAuth. Only the body's code
            // field decides what happens next.
            HttpUtils.getWithAuth("http://server.example/moneyball/api/password/code", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    int code = response.optInt("code");
                    switch (code) {
                        case 200:
                            // The next screen gets the same number. This screen finishes, so going
                            // back from the next screen skips it.
                            startActivityWithExtra(ReSetPwdSetVCActivity.class, "mobile", mobile);
                            animateEnterSlideAlt();
                            finish();
                            break;
                        // 1003 gets its own send_code_fail message, and every other code is turned
                        // into text by ErrorMessages.
                        case 1003:
                            ToastUtil.showToast(getString(R.string.send_code_fail));
                            break;
                        default:
                            ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                            break;
                    }
                }

                // Failures of every body type share one message and leave the screen open so the
                // user can tap again.
                @Override
                public void onFailure(int statusCode , Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }


                @Override
                public void onFailure(int statusCode , Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // An exception while building the request is only printed, and the user sees nothing.
            e.printStackTrace();
        }
    }
}
