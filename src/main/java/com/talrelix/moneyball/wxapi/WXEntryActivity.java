/*
 * Receives WeChat's result through the SDK's handleIntent, which calls onResp or onReq. A
 * successful auth response's code is posted to the server to fetch the WeChat user, and its
 * openid, unionid, nickname and avatar URL are stored in SessionPrefs. SessionPrefs.isWechatLogin
 * then picks the branch: open BindPhoneNumActivity, or post a bind request and broadcast the
 * result. Every path, success or failure, ends by finishing the activity.
 */
package com.talrelix.moneyball.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.loginRegister.BindPhoneNumActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

/**
 * 微信回调页：授权返回的code向服务器换取微信用户并保存；登录时转到绑定手机号页（BindPhoneNumActivity），
 * 关联时（我的资料页）把微信绑定到当前账号并广播"WECHAT"
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when it cannot dispatch the intent; the activity then closes
        // at once instead of waiting for a callback.
        if (!GoldenBallApplication.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful auth response goes on; a success of any other response type falls
        // through to the failure toast below.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            requestWechatUser(((SendAuth.Resp) resp).code);
            return;
        }
        // Shows the cancel text when the user backed out, and the login-failed text for every
        // other error.
        ToastUtil.showToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消" : "微信登录失败");
        finish();
    }

    /**
     * 用code换取微信用户（openid、unionid、昵称、头像）
     */
    private void requestWechatUser(String code) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        HttpUtils.post("http://server.example/ball/user/wechatUser", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data = response.optJSONObject("data");
                // The HTTP status alone is not enough: the body's code must be 200 and data must
                // be present.
                if (200 != response.optInt("code") || data == null) {
                    ToastUtil.showToast("微信登录失败");
                    finish();
                    return;
                }
                String openId = data.optString("openid");
                String nickName = data.optString("nickname");
                SessionPrefs.setWechatId(openId);
                // The unionid is stored as the uid, which bindWechat later sends as uid.
                SessionPrefs.setUid(data.optString("unionid"));
                SessionPrefs.setWechatImgUrl(data.optString("headimgurl"));
                SessionPrefs.setWechatName(nickName);
                // The bind branch does not finish the activity here; bindWechat's handlers finish
                // it once their request ends.
                if (SessionPrefs.isWechatLogin()) {
                    Log.i("TAG", "onComplete: " + openId + " " + nickName + " " + data.optString("headimgurl"));
                    startActivity(new Intent(WXEntryActivity.this, BindPhoneNumActivity.class));
                    finish();
                } else {
                    bindWechat(nickName);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToast("Network problem");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showToast("Network problem");
                finish();
            }
        });
    }

    /**
     * 把微信关联到当前账号，成功后通知我的资料页
     */
    private void bindWechat(final String nickName) {
        RequestParams params = new RequestParams();
        // Reads back the values requestWechatUser just stored, so it only makes sense after that
        // call.
        params.put("openid", SessionPrefs.getWechatId());
        params.put("uid", SessionPrefs.getUid());
        params.put("type", 2);
        params.put("bind", Boolean.TRUE);
        params.put("iconUrl", SessionPrefs.getWechatImgUrl());
        params.put("name", nickName);
        HttpUtils.postMultipart("http://server.example/ball/user/bindThird", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // On success a "WECHAT" broadcast carries the nickname in its name extra;
                // otherwise the server's message is shown. Either way the activity then closes.
                if (200 == response.optInt("code")) {
                    sendBroadcast(new Intent("WECHAT").putExtra("name", nickName));
                } else {
                    ToastUtil.showToast(response.optString("message"));
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToast("Network problem");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showToast("Network problem");
                finish();
            }
        }, true);
    }
}
