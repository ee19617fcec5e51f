/*
 * Asks the server for a phone verification code and chooses the next screen from its reply. A tap
 * on the code button reads the number, checks it with MobileValidator, and posts it to the
 * phone-code endpoint. When data.registered is true, SetBindPwdActivity opens with
 * isSettingPassword false. Otherwise code 200 opens it with only the mobile extra, and any other
 * code shows a toast. All three failure callbacks show the same network toast.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.MobileValidator;
import unnamed.ToastUtil;

public class BindPhoneNumActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    /**
     * Overwritten on every tap, even when the number then fails validation.
     */
    private String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_num);
        initViews();
        initListeners();
    }

    private void initListeners() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                applyTransition();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCodeClick();
            }
        });
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        getCodeButton = (TextView) findViewById(R.id.tv_get_vc);
    }

    private void onGetCodeClick() {
        // The text is taken as typed, with no trimming, and the validator alone decides whether it
        // is sent.
        phoneNumber = phoneInput.getText().toString();
        if (!MobileValidator.isValidMobile(phoneNumber)) {
            ToastUtil.showToast(getString(R.string.input_correct_num));
        } else {
            requestVerifyCode(phoneNumber);
        }
    }

    /**
     * mobile is final so the anonymous handler can pass it on to SetBindPwdActivity.
     */
    private void requestVerifyCode(final String mobile) {
        try {
            RequestParams param = new RequestParams();
            // Sent as the form parameter "mobile".
            param.put("mobile",mobile);
            HttpUtils.post("https://sports.example/moneyball/api/phone/code", param,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // an already registered number goes straight to the password step
                    if(response != null && response.optJSONObject("data") != null && response.optJSONObject("data").optBoolean("registered",false)) {
                        // Unlike the code-200 path, this sets isSettingPassword to false
                        // explicitly and does not call applyTransition.
                        startActivity(new Intent(BindPhoneNumActivity.this, SetBindPwdActivity.class).putExtra("mobile",mobile).putExtra("isSettingPassword",false));

                    } else {
                        // 200 moves to the password step, 1003 shows its own toast, and every
                        // other code shows a generic one.
                        switch (response.optInt("code")) {
                            case 200:
                                startActivityWithExtra(SetBindPwdActivity.class, "mobile", mobile);
                                applyTransition();
                                break;
                            case 1003:
                                ToastUtil.showToast("发送验证码失败");
                                break;
                            default:
                                ToastUtil.showToast("发送失败");
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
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
            // Exceptions raised while building or sending the request are only printed, and no
            // toast is shown.
            e.printStackTrace();
        }


    }
}
