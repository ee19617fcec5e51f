/*
 * Shows a variant of the payment sheet built on dialog_push_payment with a float price. It reports
 * the selected pay row and the auto-renew switch through OnPushPaymentConfirmListener.onPay.
 * Construction follows the same order as PaymentDialog: initViews, then bindClickListeners, then
 * showPrice. It makes no network request and reads GoldenBallApplication.userInfo as it stands.
 * Cash prices show with two fixed decimals, and the balance check sits in the auto-renew switch
 * listener instead of the rl_jin_pay tap.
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

import com.bumptech.glide.Glide;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.rey.material.widget.RelativeLayout;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

public class PushPaymentDialog extends Dialog implements View.OnClickListener {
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
    private OnPushPaymentConfirmListener listener;
    private Context context;
    /**
     * Shown with the ¥ sign and two decimals, or as a truncated whole number of price × 100 when
     * rl_jin_pay is selected.
     */
    private float price;
    /**
     * 0, 1 or 2 for rl_we_pay, rl_ali_pay and rl_jin_pay; showPrice resets it to 0.
     */
    private int payType;
    private boolean switchChecked;

    public PushPaymentDialog(Context context, OnPushPaymentConfirmListener confirmListener, final float price) {
        super(context, R.style.custom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_push_payment, null);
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
        // showPrice runs last because it needs the views that initViews looks up.
        showPrice(price);
    }

    private void showPrice(float price) {
        // The "0.00" pattern always prints two decimals, e.g. 3.5 becomes "3.50".
        String p = new DecimalFormat("0.00").format(price);
        priceText.setText("¥ " + p);
        // With no cached userInfo the header stays at its layout defaults, and nothing in this
        // class loads it.
        if (GoldenBallApplication.userInfo != null) {
            moneyText.setText("剩余 " + GoldenBallApplication.userInfo.getVirtualMoney() + " 个金豆");
            Glide.with(context).load(GoldenBallApplication.userInfo.getHeadImgUrl()).into(avatarImage);
            nameText.setText(GoldenBallApplication.userInfo.getNickName());
        }
        // Preselects rl_we_pay so that payType and the highlighted row agree from the start.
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
        autoRenewSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("TAG", "onCheckedChanged: " + isChecked);
                switchChecked = isChecked;
                // Runs on every change, including turning the switch off, and acts only when
                // rl_jin_pay is already selected. For price 2.0 the threshold is 200, so a balance
                // of 199 forces the switch back off.
                if ((GoldenBallApplication.userInfo == null || GoldenBallApplication.userInfo.getVirtualMoney() < price * 100)
                        && jinPayLayout.isSelected()) {
                    ToastUtil.showToast("您的金豆不够购买当前文章");
                    // switchChecked is set to false explicitly after setChecked, so onPay sees
                    // false even if setChecked triggers this listener again.
                    autoRenewSwitch.setChecked(false);
                    switchChecked = false;
                }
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
        // Unlike PaymentDialog, initViews starts no user-info request here.
        priceText = (TextView) findViewById(R.id.tv_price);
    }

    @Override
    public void onClick(View v) {
        // Formatted once per tap and reused by the two cash rows.
        String p = new DecimalFormat("0.00").format(price);
        switch (v.getId()) {
            case R.id.rl_we_pay:
                priceText.setText("¥ " + p);
                wePayLayout.setSelected(true);
                aliPayLayout.setSelected(false);
                jinPayLayout.setSelected(false);
                wechatText.setSelected(true);
                aliText.setSelected(false);
                jinText.setSelected(false);
                payType = 0;
                break;
            case R.id.rl_ali_pay:
                priceText.setText("¥ " + p);
                wePayLayout.setSelected(false);
                aliPayLayout.setSelected(true);
                jinPayLayout.setSelected(false);
                wechatText.setSelected(false);
                aliText.setSelected(true);
                jinText.setSelected(false);
                payType = 1;
                break;
            // This row is selected without a balance check; the only check is in the switch
            // listener.
            case R.id.rl_jin_pay:
                // The × 100 value is turned into a string and cut at the first '.', which
                // truncates instead of rounding. For example, 1.5f gives 150.0, shown as 金豆: 150.
                priceText.setText("金豆: " + (price * 100 + "").substring(0, (price * 100 + "").indexOf(".")));
                wePayLayout.setSelected(false);
                aliPayLayout.setSelected(false);
                jinPayLayout.setSelected(true);
                wechatText.setSelected(false);
                aliText.setSelected(false);
                jinText.setSelected(true);
                payType = 2;
                break;
            // Confirm leaves the dialog open, and the listener gets payType and switchChecked.
            case R.id.tv_confirm_pay:
                if (listener != null) {
                    listener.onPay(payType, switchChecked);
                }
                break;
        }
    }

    /**
     * Same shape as OnPaymentConfirmListener: payType is 0, 1 or 2, and isChecked is the
     * auto-renew state.
     */
    public interface OnPushPaymentConfirmListener {
        void onPay(int payType, boolean isChecked);
    }

}
