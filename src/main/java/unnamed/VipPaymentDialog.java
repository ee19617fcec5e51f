/*
 * Shows a bottom sheet for buying a membership plan. It prices the chosen plan from the user's
 * info, lets the user pick one of three payment options and toggle agreement to the terms, then
 * reports the chosen option and plan through OnConfirmListener. The constructor fixes the plan,
 * price and tip text, then builds the views, binds the clicks and draws the default state. Every
 * click goes through onClick, which keeps payMethod and the selected highlights in step. Every
 * dismissal sends a tracking event.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ContentActivity;
import com.talrelix.moneyball.bean.UserPlusInfo;
import com.rey.material.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VipPaymentDialog extends Dialog implements View.OnClickListener {
    private int vipType;
    /**
     * Plan price in currency units. The rl_jin_pay option charges this amount times 100 against
     * the virtual-money balance.
     */
    private float money;
    /**
     * 0, 1 or 2 for the rl_we_pay, rl_ali_pay and rl_jin_pay options; it is passed to onConfirm as
     * its index.
     */
    private int payMethod;
    private UserPlusInfo userInfo;
    private OnConfirmListener listener;
    private Context context;

    public VipPaymentDialog(Context context, OnConfirmListener listener, int vipType, UserPlusInfo userInfo) {
        super(context, R.style.custom_dialog);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_payment_vip, null));
        this.context = context;
        this.userInfo = userInfo;
        this.vipType = vipType;
        String tipTime = "";
        // vipType 1, 2 or 3 picks the monthly, quarterly or yearly price and period text. Any
        // other value leaves money at 0 and tipText null.
        switch (vipType) {
            case 1:
                //monthly
                money = userInfo.getMonthMoney();
                tipTime ="30天";
                // tipText must be set before initViews, which copies it into tipView.
                tipText = String.format(this.context.getString(R.string.subscribe_tip),tipTime);
                break;
            case 2:
                //seasonly
                money = userInfo.getSeasonMoney();
                tipTime = "3个月";
                tipText = String.format(this.context.getString(R.string.subscribe_tip),tipTime);
                break;
            case 3:
                //yearly
                money = userInfo.getYearMoney();
                tipTime = "1年";
                tipText = String.format(this.context.getString(R.string.subscribe_tip),tipTime);
                break;

            default:
        }

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is forced to the full screen width, on top of the MATCH_PARENT layout set above.
        lp.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(lp);
        this.listener = listener;
        initViews();
        bindClickListeners();
        // Must come after initViews, because it writes to views found there.
        refreshPriceView();
    }


    private RelativeLayout wePayLayout;
    private RelativeLayout aliPayLayout;
    private RelativeLayout jinPayLayout;

    private TextView confirmPayView;
    private TextView priceView;

    private View protocolLayout;
    private TextView clauseView;
    private ImageView agreeIcon;
    private TextView vipProtocolView;
    private TextView expiryView;
    private TextView tipView;
    private String tipText;

    private TextView wechatView;
    private TextView aliView;
    private TextView jinView;

    /**
     * Starts checked, so the terms count as accepted and confirm works until the icon is tapped.
     */
    private boolean agreed = true;

    private void refreshPriceView() {
        // Shows the price without trailing zeros; for example, 30.00 becomes 30 and 12.50 becomes
        // 12.5. It also resets the selection to the first payment option.
        priceView.setText(formatPrice(String.format("%.2f", money)) + " ¥");
        payMethod = 0;
        wePayLayout.setSelected(true);
        wechatView.setSelected(true);
        updateExpiry();
    }

    private void updateExpiry() {
        String expiry = "";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        cal.setTime(date);
        // The expiry shown is today plus one month, three months or one year, depending on the
        // plan; any other plan shows today.
        switch (vipType) {
            case 1:
                cal.add(Calendar.MONTH, 1);
                break;
            case 2:
                cal.add(Calendar.MONTH, 3);
                break;
            case 3:
                cal.add(Calendar.YEAR, 1);
                break;

            default:
        }
        expiry = simpledateformat.format(cal.getTime());
        expiryView.setText(String.format("订阅有效期限: %s", expiry));
    }

    private void bindClickListeners() {
        wePayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        jinPayLayout.setOnClickListener(this);
        confirmPayView.setOnClickListener(this);
        clauseView.setOnClickListener(this);
        vipProtocolView.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
    }

    private void initViews() {
        wePayLayout = (RelativeLayout) findViewById(R.id.rl_we_pay);
        wechatView = (TextView) findViewById(R.id.tv_wechat);
        aliView = (TextView) findViewById(R.id.tv_ali);
        jinView = (TextView) findViewById(R.id.tv_jin);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        jinPayLayout = (RelativeLayout) findViewById(R.id.rl_jin_pay);
        clauseView = (TextView) findViewById(R.id.tv_clause);
        confirmPayView = (TextView) findViewById(R.id.tv_confirm_pay);
        priceView = (TextView)findViewById(R.id.tv_price);
        protocolLayout = (View) findViewById(R.id.lyt_month_protocol);
        agreeIcon =   (ImageView) findViewById(R.id.img3);
        vipProtocolView = (TextView)findViewById(R.id.tv_vip_protocol);
        expiryView = (TextView) findViewById(R.id.tv_subscribe_data);
        tipView =(TextView) findViewById(R.id.tv_subscribe_tip);
        tipView.setText(tipText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img3:
                // Picks the icon for the state being switched to, then flips the flag.
                int resId = agreed ? R.drawable.icon_uncheck : R.drawable.icon_check;
                agreeIcon.setImageDrawable(context.getDrawable(resId));
                agreed = !agreed;
                break;

            case R.id.rl_jin_pay:
                // The balance is compared with the price times 100. If it falls short, a toast is
                // shown and the current selection and price text stay as they were.
                if (GoldenBallApplication.userInfo.getVirtualMoney() < money * 100) {
                    ToastUtil.showToast("您的金豆不够,请使用其他支付方式");
                    return;
                }
                // Shows the integer part of the price times 100, cut at the decimal point of its
                // float string; for example, 30.0 gives 3000.0 and shows 3000.
                priceView.setText(("" + (money * 100)).substring(0, ("" + (money * 100)).indexOf(".")) + " 金豆");
                wePayLayout.setSelected(false);
                aliPayLayout.setSelected(false);
                jinPayLayout.setSelected(true);
                wechatView.setSelected(false);
                aliView.setSelected(false);
                jinView.setSelected(true);
                payMethod = 2;
                break;
            case R.id.rl_ali_pay:
                priceView.setText(formatPrice(String.format("%.2f", money)) + " ¥");
                wePayLayout.setSelected(false);
                aliPayLayout.setSelected(true);
                jinPayLayout.setSelected(false);
                wechatView.setSelected(false);
                aliView.setSelected(true);
                jinView.setSelected(false);
                payMethod = 1;
                break;
            case R.id.rl_we_pay:
                priceView.setText(formatPrice(String.format("%.2f", money)) + " ¥");
                wePayLayout.setSelected(true);
                aliPayLayout.setSelected(false);
                jinPayLayout.setSelected(false);
                wechatView.setSelected(true);
                aliView.setSelected(false);
                jinView.setSelected(false);
                payMethod = 0;
                break;

            case R.id.tv_clause:
                // Both links open ContentActivity with a page url, a title and the isDelay flag.
                context.startActivity(new Intent(context, ContentActivity.class)
                        .putExtra("url", "http://sportsapp.example/contract/赛事通会员服务协议.html")
                        .putExtra("title", "赛事通VIP会员服务协议")
                        .putExtra("isDelay", true));
                break;

            case R.id.tv_vip_protocol:
                context.startActivity(new Intent(context, ContentActivity.class)
                    .putExtra("url", "http://sportsapp.example/contract/terms.html")
                    .putExtra("title", "用户协议 & 隐私条款")
                    .putExtra("isDelay",true));
                break;
            case R.id.tv_confirm_pay:
                // Confirm is blocked while the agreement is unchecked. Otherwise the listener
                // receives the current payment option and plan, and the dialog stays open.
                if (!agreed) {
                    ToastUtil.showToast("请先同意会员服务协议");
                    return;
                }
                if (listener != null) listener.onConfirm(payMethod, vipType);
                break;

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including after cancel or a back press.
        StatReporter.sendEvent("付费操作track", "0");
    }

    /***
     * 回调接口
     */
    public interface OnConfirmListener {
        /**
         * index is the payMethod value 0, 1 or 2.
         */
        void onConfirm(int index, int vipType);
    }

    public static String formatPrice(String oraPrice) {
        // Only strings with a decimal point after the first character are trimmed, so whole
        // numbers such as 100 keep their zeros. The first pattern removes all trailing zeros and
        // the second removes a dangling point; for example, 12.00 becomes 12. and then 12.
        if (oraPrice.indexOf(".") > 0) {
            //正则表达
            oraPrice = oraPrice.replaceAll("0+?$", "");//去掉多余的0
            oraPrice = oraPrice.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return oraPrice;
    }
}
