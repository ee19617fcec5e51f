/*
 * Image-captcha step, opened from RegisterActivity's timer label. It shows a captcha image, checks
 * the four-character answer with the server and, if accepted, requests a new SMS code for the
 * "mobile" extra. captchaTime ties the steps together: it goes into the image URL on first load
 * and on each refresh, and is sent as "time" with the answer. The server therefore checks the
 * answer against the most recently requested image. A successful SMS request finishes the screen.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.talrelix.moneyball.view.VerifyEditText;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import com.bumptech.glide.Glide;
import unnamed.ToastUtil;

public class RegisterImageVCActivity extends  BaseActivity {
    private VerifyEditText captchaInput;
    private ImageView backIcon;
    private RoundRectImageView captchaImage;
    private TextView changeCaptchaButton;
    private TextView nextButton;
    private String mobile;
    /**
     * Empty until the input reports a complete entry, so a tap on nextButton before then fails the
     * length check.
     */
    private String captchaCode = "";
    /**
     * Millisecond timestamp from System.currentTimeMillis. A refresh replaces it, so an answer
     * typed for the previous picture is sent with the new time.
     */
    private long captchaTime;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_image_vc);
        readMobileExtra();
        bindViews();
        // The timestamp is taken before the load so the image URL and a later verifyCaptcha call
        // share the same value.
        captchaTime = System.currentTimeMillis();
        // Appending the timestamp gives each load a distinct URL.
        Glide.with(currentActivity).load("http://server.example/app/captcha/image?time="+captchaTime).into(captchaImage);
        bindListeners();

    }
    private void readMobileExtra() {
        mobile = getIntent().getStringExtra("mobile");
    }

    private void bindViews() {
        captchaInput = (VerifyEditText) findViewById(R.id.vet);
        backIcon = (ImageView) findViewById(R.id.img_back);
        captchaImage = (RoundRectImageView) findViewById(R.id.img_vc);
        changeCaptchaButton = (TextView) findViewById(R.id.tv_change_img_vc);
        nextButton = (TextView) findViewById(R.id.tv_next);
    }

    private void bindListeners(){
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                animateExitBack();
            }
        });
        changeCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is overwritten first and then used for the new URL. The typed
                // captchaCode is not cleared.
                captchaTime = System.currentTimeMillis();
                Glide.with(currentActivity).load("http://server.example/app/captcha/image?time="+captchaTime).into(captchaImage);

            }
        });
        captchaInput.setInputCompleteListener(new VerifyEditText.InputCompleteListener() {
            @Override
            public void onInputComplete(VerifyEditText controlEditText, String captchaCode) {
                // The callback parameter shadows the field, so the qualified this is needed to
                // store the value in the field.
                RegisterImageVCActivity.this.captchaCode = captchaCode;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly four characters are required. Anything else, including the initial empty
                // string, toasts and sends nothing.
                if (captchaCode.length() == 4){
                    verifyCaptcha(captchaCode);
                }else {
                    ToastUtil.showToast("请输入正确的验证码");
                }
            }
        });
    }

    /**
     * Posts the timestamp and the answer to the captcha-verify endpoint. Server code 200 toasts
     * success and chains sendRegisterCode for mobile, and 1004 toasts a wrong-or-expired message.
     * Any other code, including 0 from a missing field, gives no feedback.
     */
    private void verifyCaptcha(String captchaCode){
        try{
            RequestParams params = new RequestParams();
            params.put("time",captchaTime);
            params.put("code",captchaCode);
            HttpUtils.post("http://server.example/app/captcha/verify", params,  new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    Log.i("TAG", "onSuccess: "+responseObject);
                    if (200==responseObject.optInt("code")){
                        ToastUtil.showToast("验证成功");
                        sendRegisterCode(mobile);
                    }else if (1004==responseObject.optInt("code")){

                        ToastUtil.showToast("验证码错误或失效");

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
            e.printStackTrace();
        }
    }

    /**
     * Requests an SMS code for account. 200 finishes this screen, while 1003 and any other value,
     * including an already-registered reply, only toast because there is no separate branch for
     * it.
     */
    private void sendRegisterCode(final String account) {
        try{
            RequestParams params = new RequestParams();
            params.put("mobile",account);
            HttpUtils.getWithAuth("http://server.example/app/api/register/code" ,params , new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                    super.onSuccess(statusCode, headers, responseObject);
                    int code = responseObject.optInt("code");
                    switch (code) {

                        case 200:
                            // Returns to the activity underneath, which is RegisterActivity when
                            // opened from its timer label; nothing is passed back.
                            finish();
                            break;

                        case 1003: // Send sms fail
                            ToastUtil.showToast("发送验证码失败");
                            break;

                        default:
                            ToastUtil.showToast("发送失败");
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
