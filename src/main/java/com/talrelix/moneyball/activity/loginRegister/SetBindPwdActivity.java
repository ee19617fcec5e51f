/*
 * Verifies an SMS code to bind a phone number to the current account and, when isSettingPassword
 * is true, sets a password in the same request. A 30-second resend countdown starts one second
 * after creation and restarts after each successful resend; the code itself reaches inputCode
 * through the VerifySixEditText completion listener. Confirm checks the code and password, then
 * posts the mobile number, code, stored user id and openId to the bind endpoint, adding the
 * password only when setting one. On success the returned token is saved, the user session
 * refreshed and the screen closed, with interest selection opened first only when a password was
 * set.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.view.VerifySixEditText;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * 设置密码
 */

public class SetBindPwdActivity extends BaseActivity implements View.OnClickListener {


    private String mobile;
    private VerifySixEditText codeView;
    private ImageView backButton;
    private EditText codeEditText;
    private TextView timerText;
    private TextView resendButton;
    private TextView confirmButton;
    private EditText passwordInput;
    private android.widget.TextView settingPasswordLabel;
    private android.widget.TextView settingNewPasswordLabel;
    /**
     * Seconds left before resending is offered. The runnable decrements before displaying, so the
     * first tick shows 29s.
     */
    private int countdown = 30;
    /**
     * Taken from the intent, defaulting to true. When false, the password views are hidden, the
     * length check is skipped, no password is sent and interest selection is not opened.
     */
    private boolean isSettingPassword = true;
    private Handler timerHandler = new Handler();
    /**
     * Each run decrements the counter. While the result is at least 0, it hides resend, shows the
     * remaining seconds and reposts itself one second later. Below 0 it shows resend, hides the
     * timer and stops reposting. From 30 that is 31 runs: 29s at one second, 0s at thirty seconds,
     * and resend appears at thirty-one seconds.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                if (resendButton.getVisibility() == View.VISIBLE) {
                    resendButton.setVisibility(View.GONE);
                }
                if (timerText.getVisibility() != View.VISIBLE) {
                    timerText.setVisibility(View.VISIBLE);
                }
                timerText.setText("重新获取" + countdown + "s");
                timerHandler.postDelayed(this, 1000L);
            } else {
                resendButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set_new_pwd);
        readIntentExtras();
        initViews();
        bindListeners();
        // The first tick comes a second after creation, so the countdown begins without a send
        // request from this screen.
        timerHandler.postDelayed(countdownRunnable, 1000L);
    }

    @Override
    protected void onDestroy() {
        // The pending tick is removed before teardown; otherwise the queued runnable would keep
        // reposting and updating views of a destroyed activity.
        timerHandler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    private void readIntentExtras() {
        mobile = getIntent().getStringExtra("mobile");
        // This must run before initViews, which reads isSettingPassword to hide the password
        // views.
        isSettingPassword = getIntent().getBooleanExtra("isSettingPassword", true);
    }

    private void initViews() {
        codeView = findViewById(R.id.vet);
        backButton = findViewById(R.id.img_back);
        codeEditText = findViewById(R.id.et_code);
        timerText = findViewById(R.id.tv_time);
        resendButton = findViewById(R.id.tv_resend_code);
        resendButton.setOnClickListener(this);
        passwordInput = findViewById(R.id.et_pwd);
        settingPasswordLabel = findViewById(R.id.tvSettingPassword);
        settingNewPasswordLabel = findViewById(R.id.tvSettingNewPassword);
        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        if (!isSettingPassword) {
            passwordInput.setVisibility(View.GONE);
            settingPasswordLabel.setVisibility(View.GONE);
            settingNewPasswordLabel.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                animateExitBack();
            }
        });
        codeView.setInputCompleteListener(new VerifySixEditText.InputCompleteListener() {
            @Override
            public void onInputComplete(VerifySixEditText verifySixEditText, String str) {
                // Stores the completed code for submitCode; inputCode stays empty until this
                // listener fires.
                inputCode = str;
            }
        });
    }

    /**
     * Requests a new code with an authenticated GET. Reply 200 resets the countdown to 30 and
     * restarts the runnable, 1003 shows the send-failure message, and other codes are mapped
     * through ErrorMessages.
     */
    private void sendCode(String phone) {
        try {
            RequestParams params = new RequestParams();
            params.put("mobile", phone);

            HttpUtils.getWithAuth("http://app.example/api/phone/code", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    switch (response.optInt("code")) {
                        case 200:
                            countdown = 30;
                            // Any queued tick is removed before posting a new one, so a resend
                            // during a running countdown never leaves two runnables decrementing
                            // the same counter.
                            timerHandler.removeCallbacks(countdownRunnable);
                            timerHandler.postDelayed(countdownRunnable, 1000L);
                            break;
                        case 1003:
                            ToastUtil.showToast(getString(R.string.send_code_fail));
                            break;
                        default:
                            ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    super.onFailure(statusCode, headers, response, t);
                    t.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                submitCode();
                return;
            case R.id.tv_resend_code:
                sendCode(mobile);
                return;
            default:
                return;
        }
    }

    /**
     * Holds the last completed code from the six-box input; empty means the user has not finished
     * entering one.
     */
    private String inputCode = "";

    /**
     * Rejects an empty code, then any code whose length is not 6 (for example "12345"), then, only
     * when setting a password, a trimmed password shorter than 6. The password text is still read
     * when its field is hidden, but bindPhone only sends it in password mode.
     */
    private void submitCode() {
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtil.showToast("请填写验证码");
            return;
        }
        if (inputCode.length() != 6) {
            ToastUtil.showToast("输入的验证码错误");
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (isSettingPassword && password.length() < 6) {
            Toast.makeText(this, "密码不能少于 6 个字符", Toast.LENGTH_SHORT).show();
            return;
        }

        bindPhone(mobile, password, inputCode);
    }

    /**
     * Sends the mobile number, user id and openId from SessionPrefs, and the code, adding the
     * password only in password mode. Reply 200 completes the bind; any other code is shown
     * through ErrorMessages.
     */
    private void bindPhone(String phone, String pass, String code) {
        try {
            RequestParams params = new RequestParams();
            params.put("mobile", phone);
            if (isSettingPassword) {
                params.put("password", pass);
            }

            params.put("userId", SessionPrefs.getUserId());
            params.put("openId", SessionPrefs.getWechatId());
            params.put("code", code);

            HttpUtils.postMultipart("http://app.example/api/user/bindPhone", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    switch (response.optInt("code")) {
                        case 200:

                            Log.i("TAG", "onSuccess:bindPhoneUrl " + response.optInt("code"));

                            // The new token is read from the data field of the reply and saved
                            // before the session refresh is requested.
                            String token = response.optString("data");

                            GoldenBallApplication.newlyRegistered = true;
                            if (token != null) {
                                SessionPrefs.setToken(token);
                                UserSession.getInstance().refresh();
                                // Outside password mode the screen just finishes, returning to
                                // whatever opened it.
                                if (isSettingPassword) {
                                    startActivity(new Intent(currentActivity, ChooseInterestActivity.class));
                                }
                            }
                            animateEnterSlideAlt();
                            finish();
                            break;
                        default:
                            ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    super.onFailure(statusCode, headers, response, t);
                    t.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
