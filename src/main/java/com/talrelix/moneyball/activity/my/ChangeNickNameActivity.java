/*
 * Lets the user edit one profile text field and posts it to user/update through overridable hooks.
 * initContent fills the title and the field, save validates the text and builds the request,
 * update sends it, and onUpdated handles success. onCreate calls initContent only after
 * contentEdit is bound, then puts the cursor at the end of the loaded text. The reply code picks
 * the toast, and only code 200 reaches onUpdated.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

/**
 * Edits the nickname (extra "nickname", the current one) through user/update. On success the new name is kept in
 * SessionPrefs and goes back to MyInfoSettingActivity in the "nickname" result extra (request code 100).
 * ChangeSignatureActivity reuses this screen for the signature.
 */
public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Protected so that the initContent and save overrides of subclasses can fill and read the
     * same field.
     */
    protected EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // Must come after contentEdit is assigned, since initContent writes into it; the
        // setSelection call after it places the cursor after the prefilled text.
        initContent((TextView) findViewById(R.id.tv_title));
        contentEdit.setSelection(contentEdit.length());
    }

    protected void initContent(TextView titleView) {
        titleView.setText("修改昵称");
        contentEdit.setHint("昵称须在2到18个字符");
        contentEdit.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_save:
                // Leading and trailing spaces are trimmed before validation, so "  ab  " counts as
                // 2 characters.
                save(contentEdit.getText().toString().trim());
                break;
        }
    }

    /** The nickname rules of the registration screen. */
    protected void save(String nickname) {
        // Checks run in order and stop at the first failure: 0 or 1 character is too short,
        // exactly 11 is refused outright, and more than 18 is too long. For example, "abc" passes
        // all three checks and is sent as nickName.
        if (nickname.length() <= 1) {
            ToastUtil.showToast("昵称必须至少2位");
            return;
        }
        if (nickname.length() == 11) {
            ToastUtil.showToast("昵称不可用");
            return;
        }
        if (nickname.length() > 18) {
            ToastUtil.showToast("昵称须在2到18个字符");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("nickName", nickname);
        update(params, nickname);
    }

    protected void onUpdated(String nickname) {
        SessionPrefs.setNick(nickname);
        // The new name goes back as the activity result, so the calling screen can show it without
        // reloading.
        setResult(RESULT_OK, new Intent().putExtra("nickname", nickname));
        finish();
        animateExitBack();
    }

    protected void update(RequestParams params, final String value) {
        try {
            HttpUtils.postMultipart("http://server.example/ball/api/user/update", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Codes 1032 and 1034 have fixed messages; any other non-200 code shows the
                    // server's "message" text as is.
                    switch (response.optInt("code")) {
                        case 200:
                            ToastUtil.showToast("修改成功");
                            // value is the string that was passed to update, which is the trimmed
                            // input and not a value read from the response.
                            onUpdated(value);
                            break;
                        case 1032:
                            ToastUtil.showToast("用户名重复，请重新输入");
                            break;
                        case 1034:
                            ToastUtil.showToast("红牌限制使用");
                            break;
                        default:
                            ToastUtil.showToast(response.optString("message"));
                            break;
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
}
