/*
 * Shows a bottom payment sheet for a given price and reports the user's choices through
 * OnPaymentConfirmListener.onPay. The user picks one of three pay rows and can toggle an
 * auto-renew switch. The constructor wires the views, starts a background user-info request from
 * initViews, and then calls showPrice. showPrice fills the header from whatever
 * GoldenBallApplication.userInfo already holds and preselects rl_we_pay. payType (set by row taps)
 * and switchChecked (set by the switch) are read only when the confirm text is tapped. The
 * rl_jin_pay balance check reads the same global userInfo that the request may replace.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.UserInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rey.material.widget.RelativeLayout;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaymentDialog extends Dialog implements View.OnClickListener {
    private CircleImageView avatarImage;
    private TextView nameText;
    private ImageView vipBadge;
    private TextView moneyText;
    private RelativeLayout wePayLayout;
    private TextView wechatText;
    private RelativeLayout aliPayLayout;
    private TextView aliText;
    private RelativeLayout jinPayLayout;
    private TextView jinText;
    private TextView clauseText;
    private SwitchButton autoRenewSwitch;
    private TextView confirmPayText;
    private TextView priceText;
    private OnPaymentConfirmListener listener;
    /**
     * Kept so that showPrice can pass it to Glide.
     */
    private Context context;
    /**
     * The price shown after the ¥ sign. The rl_jin_pay row converts it at 100 units per 1, so 1.5
     * becomes 150.
     */
    private double price;
    /**
     * 0 for rl_we_pay, 1 for rl_ali_pay and 2 for rl_jin_pay; showPrice starts it at 0.
     */
    private int payType;
    /**
     * Mirrors the auto-renew switch and stays false until the switch reports a change.
     */
    private boolean switchChecked;

    public PaymentDialog(Context context, OnPaymentConfirmListener confirmListener, final double price) {
        super(context, R.style.custom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_payment, null);
        setContentView(view);
        this.context = context;
        this.price = price;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        params = window.getAttributes();
        params.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(params);
        listener = confirmListener;
        initViews();
        bindClickListeners();
        // showPrice must follow initViews because it writes to priceText, moneyText and the pay
        // rows that initViews looks up.
        showPrice(price);
    }

    private void showPrice(double price) {
        // Concatenating a double prints Java's default form, so 12.0 shows as ¥ 12.0 rather than
        // with two fixed decimals.
        priceText.setText("¥ " + price);
        // If the global userInfo is null, the header keeps its layout defaults. A later
        // loadUserInfo success updates only the balance line.
        if (GoldenBallApplication.userInfo != null) {
            moneyText.setText("剩余 " + GoldenBallApplication.userInfo.getVirtualMoney() + " 个金豆");
            Glide.with(context).load(GoldenBallApplication.userInfo.getHeadImgUrl()).into(avatarImage);
            nameText.setText(GoldenBallApplication.userInfo.getNickName());
        }
        // Sets payType and the selected state of the rl_we_pay row and its label together, so the
        // highlighted row and payType start in agreement.
        payType = 0;
        wePayLayout.setSelected(true);
        wechatText.setSelected(true);
    }

    private void bindClickListeners() {
        wePayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        jinPayLayout.setOnClickListener(this);
        confirmPayText.setOnClickListener(this);
        clauseText.setOnClickListener(this);
        // The switch only records its state here; no balance check is made, unlike in
        // PushPaymentDialog.
        autoRenewSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("TAG", "onCheckedChanged: " + isChecked);
                switchChecked = isChecked;
            }
        });
    }

    private void initViews() {
        avatarImage = (CircleImageView) findViewById(R.id.img_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        vipBadge = (ImageView) findViewById(R.id.img_vip);
        moneyText = (TextView) findViewById(R.id.tv_money);
        wePayLayout = (RelativeLayout) findViewById(R.id.rl_we_pay);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        aliText = (TextView) findViewById(R.id.tv_ali);
        jinText = (TextView) findViewById(R.id.tv_jin);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        jinPayLayout = (RelativeLayout) findViewById(R.id.rl_jin_pay);
        clauseText = (TextView) findViewById(R.id.tv_clause);
        autoRenewSwitch = (SwitchButton) findViewById(R.id.switch_button);
        confirmPayText = (TextView) findViewById(R.id.tv_confirm_pay);
        priceText = (TextView) findViewById(R.id.tv_price);
        // loadUserInfo is called last so that moneyText is already assigned when its asynchronous
        // success callback writes to it.
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Each pay-row case sets the selected flag on all three rows and all three labels so that
        // exactly one row appears chosen, then writes the matching payType.
        switch (v.getId()) {
            case R.id.rl_we_pay:
                priceText.setText("¥ " + price);
                wePayLayout.setSelected(true);
                aliPayLayout.setSelected(false);
                jinPayLayout.setSelected(false);
                wechatText.setSelected(true);
                aliText.setSelected(false);
                jinText.setSelected(false);
                payType = 0;
                break;
            case R.id.rl_ali_pay:
                priceText.setText("¥ " + price);
                wePayLayout.setSelected(false);
                aliPayLayout.setSelected(true);
                jinPayLayout.setSelected(false);
                wechatText.setSelected(false);
                aliText.setSelected(true);
                jinText.setSelected(false);
                payType = 1;
                break;
            case R.id.rl_jin_pay:
                // Choosing rl_jin_pay needs a balance of at least price × 100. For price 1.5 that
                // is 150, so a balance of 149 shows a toast and returns before any selection
                // changes, leaving payType as it was.
                if (GoldenBallApplication.userInfo == null
                        || GoldenBallApplication.userInfo.getVirtualMoney() < price * 100) {
                    ToastUtil.showToast("您的金豆不够购买当前文章,请使用其他支付方式");
                    return;
                }
                // Shows price × 100 rounded to a whole number, so 150.0 becomes "150".
                priceText.setText("金豆: " + Math.round(price * 100));
                wePayLayout.setSelected(false);
                aliPayLayout.setSelected(false);
                jinPayLayout.setSelected(true);
                wechatText.setSelected(false);
                aliText.setSelected(false);
                jinText.setSelected(true);
                payType = 2;
                break;
            // Confirm does not dismiss the dialog; the listener receives the current payType and
            // switch state and handles what comes next.
            case R.id.tv_confirm_pay:
                if (listener != null) {
                    listener.onPay(payType, switchChecked);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        StatReporter.sendEvent("付费操作track","0");
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // The try covers only starting the request. Failures after that arrive in onFailure, not
        // in the catch.
        try {
            HttpUtils.getWithAuth("https://service.example/app/api/userInfo", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccessUserInfo: " + response);
                    // Success is judged by the code field in the JSON body, not the HTTP status.
                    // Any other code leaves userInfo unchanged.
                    if (200 == response.optInt("code")) {
                        // Replaces the app-wide userInfo, which becomes null if data does not
                        // parse to an object; the check below guards against that.
                        GoldenBallApplication.userInfo = new Gson().fromJson(response.optString("data"), UserInfo.class);
                        if (GoldenBallApplication.userInfo != null) {
                            moneyText.setText("剩余 " + GoldenBallApplication.userInfo.getVirtualMoney() + " 个金豆");
                        }
                    }
                }

                // A network failure only logs and shows a toast, and the header keeps what
                // showPrice displayed.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * payType uses the 0, 1, 2 scheme of the field above, and isChecked is the auto-renew switch
     * state.
     */
    public interface OnPaymentConfirmListener {
        void onPay(int payType, boolean isChecked);
    }

}
