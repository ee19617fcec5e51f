/*
 * Shows a centered dialog, 70% of the display width, with a fixed title and a fixed text about the
 * app's virtual coins and how they are earned and spent. The cancel button cancels the dialog and
 * the ok button dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrelix.moneyball.R;

public class VirtualCoinExplainDialog extends Dialog {

    public VirtualCoinExplainDialog(Activity activity) {
        super(activity, R.style.custom_dialog);
        setContentView(R.layout.dialog_virtual_explain);
        ((TextView) findViewById(R.id.tv_title)).setText("金豆说明");
        ((TextView) findViewById(R.id.tv_content)).setText("金豆是平台根据用户活跃情况奖励的积分，每天登录、发表观点、投递情报、参与活动...等可能获得若干金豆，金豆可以兑换精美礼品、分析线报等。");
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080-pixel-wide display gives a 756-pixel-wide dialog; the height is not
        // changed here.
        lp.width = (int) (d.getWidth() * 0.7);
        window.setAttributes(lp);
        // cancel() also fires any OnCancelListener before dismissing, while the ok button only
        // dismisses.
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
