package com.talrelix.moneyball.activity.my;

import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import unnamed.SessionPrefs;

/**
 * Edits the signature (extra "signature", the text MyInfoSettingActivity shows, "未填写" when there is none) through
 * user/update and keeps it in SessionPrefs.
 */
public class ChangeSignatureActivity extends ChangeNickNameActivity {

    @Override
    protected void initContent(TextView titleView) {
        titleView.setText("修改签名");
        contentEdit.setHint("介绍一下自己");
        String signature = getIntent().getStringExtra("signature");
        if (!"未填写".equals(signature)) {
            contentEdit.setText(signature);
        }
    }

    @Override
    protected void save(String signature) {
        RequestParams params = new RequestParams();
        params.put("autograph", signature);
        update(params, signature);
    }

    @Override
    protected void onUpdated(String signature) {
        SessionPrefs.setSignature(signature);
        finish();
        animateExitBack();
    }
}
