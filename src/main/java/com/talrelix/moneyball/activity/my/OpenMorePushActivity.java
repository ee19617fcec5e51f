/*
 * Sells the membership that allows more pushes. It first fetches the prices into plusInfo and
 * writes them on the month, season and year rows. Tapping a row opens VipPaymentDialog with
 * vipType 1, 2 or 3, and the dialog calls back onConfirm with the chosen payment type. onConfirm
 * posts openPlus. On success it closes the dialog, refreshes the session and finishes, which
 * returns the user to the screen that opened this one.
 */
package com.talrelix.moneyball.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.bean.UserPlusInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.UserSession;
import unnamed.VipPaymentDialog;

/**
 * 开通更多推送：推送数量已达上限时进入，开通会员（月/季/年）后可开启更多推送
 */
public class OpenMorePushActivity extends BaseActivity implements View.OnClickListener, VipPaymentDialog.OnConfirmListener {
    /**
     * Null until loadPlusInfo succeeds; onClick uses that as its guard.
     */
    private UserPlusInfo plusInfo;
    /**
     * Kept so the onConfirm reply can dismiss the dialog it came from.
     */
    private VipPaymentDialog paymentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_more_push);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.rl_month).setOnClickListener(this);
        findViewById(R.id.rl_season).setOnClickListener(this);
        findViewById(R.id.rl_year).setOnClickListener(this);
        loadPlusInfo();
    }

    private void loadPlusInfo() {
        try {
            HttpUtils.getWithAuth("http://sports.example/app/api/user/plusInfo", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:plusInfo " + response);
                    if (200 == response.optInt("code")) {
                        // Each price is first formatted to two decimals with String.format, for
                        // example 9.9 becomes "9.90", then passed through
                        // VipPaymentDialog.formatPrice with " ¥" appended.
                        plusInfo = gson.fromJson(response.optString("data"), UserPlusInfo.class);
                        ((TextView) findViewById(R.id.tv_month_price)).setText(VipPaymentDialog.formatPrice(String.format("%.2f", plusInfo.getMonthMoney())) + " ¥");
                        ((TextView) findViewById(R.id.tv_season_price)).setText(VipPaymentDialog.formatPrice(String.format("%.2f", plusInfo.getSeasonMoney())) + " ¥");
                        ((TextView) findViewById(R.id.tv_year_price)).setText(VipPaymentDialog.formatPrice(String.format("%.2f", plusInfo.getYearMoney())) + " ¥");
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

    @Override
    public void onClick(View v) {
        // Only ll_back and the three rows have this listener, and ll_back returns early, so the
        // dialog always gets 1, 2 or 3.
        int vipType = 0;
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                animateExitBack();
                return;
            case R.id.rl_month:
                vipType = 1;
                break;
            case R.id.rl_season:
                vipType = 2;
                break;
            case R.id.rl_year:
                vipType = 3;
                break;
        }
        // Rows tapped before the prices arrive are ignored, with no message.
        if (plusInfo == null) {
            return;
        }
        // Each tap builds a new dialog and replaces the field, so onConfirm dismisses the latest
        // one.
        paymentDialog = new VipPaymentDialog(this, this, vipType, plusInfo);
        paymentDialog.show();
    }

    /**
     * payType 0 微信支付、1 支付宝、2 金豆
     */
    @Override
    public void onConfirm(int payType, int vipType) {
        try {
            RequestParams params = new RequestParams();
            params.put("payType", payType);
            params.put("vipType", vipType);
            // Failure text here comes from the server's "message" field, not from ErrorMessages.
            HttpUtils.postMultipart("http://sports.example/app/api/user/openPlus", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:openPlus " + response);
                    if (200 == response.optInt("code")) {
                        paymentDialog.dismiss();
                        // the gold bean balance has changed
                        UserSession.getInstance().refresh();
                        ToastUtil.showToast("开通成功，可以开启更多推送了");
                        finish();
                    } else {
                        ToastUtil.showToast(response.optString("message"));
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
