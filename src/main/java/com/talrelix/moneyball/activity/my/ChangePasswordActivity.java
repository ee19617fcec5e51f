/*
 * Changes the account password, either directly with the old password or by starting the SMS reset
 * flow. validateAndChange checks the three fields and only then calls changePassword, which posts
 * to user/updatePassword and closes the screen on code 200; ErrorMessages turns other codes into
 * text. The forget link requests a verification code for the stored user name. Once the server
 * accepts, this screen is replaced by ReSetPwdSetVCActivity, flagged with CHANGE_PWD.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.loginRegister.ReSetPwdSetVCActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * Changes the password with the old one (a wrong old password is code 1008). "忘记原密码" sends an SMS code to the
 * account's mobile and goes on to ReSetPwdSetVCActivity in its CHANGE_PWD mode.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read only in validateAndChange; nothing here clears them after a failed attempt, so the user
     * can correct the input and retry.
     */
    private EditText oldPwdEdit, pwdEdit, confirmPwdEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_confirm:
                validateAndChange();
                break;
            case R.id.tv_forget:
                // Without loaded user info there is no user name to request a code for, so the tap
                // does nothing.
                if (GoldenBallApplication.userInfo != null) {
                    // The stored user name is sent as the "mobile" parameter of the code request.
                    sendVerifyCode(GoldenBallApplication.userInfo.getUserName());
                }
                break;
        }
    }

    /**
     * Each field is trimmed first, so spaces around a password are ignored in both the comparison
     * and the length check.
     */
    private void validateAndChange() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // Only the first failing rule shows a toast. Empty fields are checked in screen order,
        // then the two new entries must match, then the new password must have at least 6
        // characters; for example, "abc12" typed twice passes the match but fails the length rule.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.showToast("请输入原密码");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(getString(R.string.input_new_pwd));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(getString(R.string.input_new_pwd_again));
        } else if (!pwd.equals(confirmPwd)) {
            ToastUtil.showToast(getString(R.string.two_pwd_diff));
        } else if (pwd.length() < 6) {
            ToastUtil.showToast("密码不能少于 6 个字符");
        } else {
            changePassword(oldPwd, pwd);
        }
    }

    private void changePassword(String oldPwd, String pwd) {
        try {
            RequestParams params = new RequestParams();
            params.put("oldPassword", oldPwd);
            params.put("password", pwd);
            HttpUtils.postMultipart("https://server.example/moneyball/api/user/updatePassword", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        ToastUtil.showToast("密码修改成功");
                        finish();
                        animateExitBack();
                    } else {
                        // Any non-200 code, including a wrong old password, is turned into text by
                        // ErrorMessages, and the screen stays open.
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVerifyCode(String mobile) {
        try {
            RequestParams params = new RequestParams();
            params.put("mobile", mobile);
            HttpUtils.getWithAuth("http://server.example/moneyball/api/password/code", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Code 1003 gets the dedicated send-failure string; every other non-200 code
                    // goes through ErrorMessages.
                    switch (response.optInt("code")) {
                        case 200:
                            // The next screen is started before this one finishes, so it takes
                            // this screen's place in the back stack, and the CHANGE_PWD extra
                            // selects its change-password mode.
                            startActivity(new Intent(ChangePasswordActivity.this, ReSetPwdSetVCActivity.class)
                                    .putExtra("CHANGE_PWD", true));
                            finish();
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
}
