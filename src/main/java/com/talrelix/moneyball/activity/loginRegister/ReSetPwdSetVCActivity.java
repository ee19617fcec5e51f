/*
 * Second step of password reset, also used to change the password of a signed-in user when the
 * CHANGE_PWD extra is true. A 30-second countdown starts in onCreate: countdownRunnable reposts
 * itself every second on handler, the resend link appears when the countdown runs out, and a
 * successful resend restarts it. Confirm checks the code, the new password and its repeat, then
 * resetPassword posts the mobile, password and code. On success, a reset opens LoginActivity with
 * the account filled in, a change only shows a toast, and both finish this screen.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ErrorMessages;
import unnamed.ToastUtil;
import unnamed.LoadingDialogFactory;

public class ReSetPwdSetVCActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private EditText pwdEdit, confirmPwdEdit, codeEdit;
    private TextView confirmText, countdownText, resendText;

    /**
     * Seconds left before resend is offered. A successful resend sets it back to 30.
     */
    private int countdown = 30;
    private Handler handler = new Handler();
    /**
     * Each run decrements first, so the first tick, one second after start, shows 29. The run that
     * reaches 0 still shows the text and reposts. The next run, at -1, swaps the countdown for the
     * resend link and stops reposting.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                // These visibility checks matter after a restart: they hide the resend link again
                // and bring the countdown text back.
                if (resendText.getVisibility() == View.VISIBLE)  {
                    resendText.setVisibility(View.GONE);
                }
                if (countdownText.getVisibility() != View.VISIBLE) {
                    countdownText.setVisibility(View.VISIBLE);
                }
                countdownText.setText(countdown + getString(R.string.can_send_again));
                handler.postDelayed(this, 1000L);
            } else {
                resendText.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 用来判断本页是用于设置新密码还是重置密码
     */
    private boolean changePwd;
    /**
     * The number used for resend and reset. It comes from the extra, or from the signed-in user's
     * name when changing the password.
     */
    private String mobile;

    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_set_vc);
        loadArguments();
        initViews();
        // The countdown starts on entry; this screen does not send a code at start.
        handler.postDelayed(countdownRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the runnable from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    private void loadArguments() {
        mobile = getIntent().getStringExtra("mobile");
        changePwd = getIntent().getBooleanExtra("CHANGE_PWD",false);
        // In change mode the signed-in user's name replaces the extra. If userInfo is null, the
        // extra is kept.
        if (changePwd && GoldenBallApplication.userInfo != null) {
            mobile = GoldenBallApplication.userInfo.getUserName();
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.et_code);
        countdownText = (TextView) findViewById(R.id.tv_time);
        resendText = (TextView) findViewById(R.id.tv_resend_code);
        resendText.setOnClickListener(this);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);
        loadingDialog = LoadingDialogFactory.createLoadingDialog(this, getString(R.string.changing));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default: break;
            case R.id.img_close:
                finish();
                animateExitBackAlt();
                break;
            case R.id.tv_resend_code:
                // Resend uses the stored mobile, not any input on this screen.
                sendVerifyCode(mobile);
                break;
            case R.id.tv_confirm:
                validateAndReset();
                break;
        }
    }

    private void sendVerifyCode(final String account) {
        try {
            RequestParams params = new RequestParams();
            params.put("mobile", account);
            HttpUtils.getWithAuth("http://server.example/moneyball/api/password/code", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    int code = response.optInt("code");
                    switch (code) {
                        case 200:
                            //恢复验证码重置状态
                            countdown = 30;
                            // Removing before posting keeps a single chain of ticks. Without it, a
                            // resend during a running countdown would leave two chains and the
                            // count would drop twice per second.
                            handler.removeCallbacks(countdownRunnable);
                            handler.postDelayed(countdownRunnable, 1000);
                            break;
                        // 1003 gets the send_code_fail text. Neither it nor any other failure
                        // restarts the countdown, so the screen stays as it was.
                        case 1003:
                            ToastUtil.showToast(getString(R.string.send_code_fail));
                            break;
                        default:
                            ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                            break;
                    }
                }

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
            e.printStackTrace();
        }
    }

    /**
     * 验证密码的合法性
     */
    private void validateAndReset() {
        // Checks run in the order code, password, repeat, match; the first failure shows its toast
        // and stops. Both passwords are trimmed before comparing, so "abc " and "abc" count as
        // equal.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请填写验证码");
            return;
        }

        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(getString(R.string.input_new_pwd));
            return;
        }
        String confirmPws = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPws)) {
            ToastUtil.showToast(getString(R.string.input_new_pwd_again));
            return;
        }
        if (!pwd.equals(confirmPws)) {
            ToastUtil.showToast(getString(R.string.two_pwd_diff));
            return;
        }
        //如果输入合法，发送请求
        resetPassword(mobile, pwd, code);
    }

    /**
     * 重置密码
     * @param account 账号
     * @param pwd 新密码
     * @param code 验证码
     */
    private void resetPassword(final String account, final String pwd, final String code) {
        try {
            RequestParams params = new RequestParams();
            params.put("mobile", account);
            params.put("password", pwd);
            params.put("code", code);
            // The body's code field, not the HTTP status, decides success. On any other code the
            // screen stays open with its input so the user can correct it.
            HttpUtils.post("https://server.example/moneyball/api/password/reset", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // A reset sends the user to LoginActivity with the account, which its
                        // loadAccountFromIntent fills in. A change only confirms with a toast.
                        if (!changePwd) {
                            startActivityWithExtra(LoginActivity.class, "account", account);
                            animateEnterSlideAlt();
                        } else {
                            ToastUtil.showToast("密码修改成功");
                        }
                        //关闭本页
                        finish();
                    } else
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                }

                // Failures of every body type show the same message and keep the entered values.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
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
            });
        } catch (Exception e) {
           // An exception while building the request is only printed.
           e.printStackTrace();
        }
    }
}
