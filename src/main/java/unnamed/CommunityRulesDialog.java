/*
 * Reuses the dialog_virtual_explain layout with its title and body replaced by the community
 * rules, and centres it at 70% of the screen width. Cancel goes through cancel(); OK only calls
 * the subclass's confirm.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrelix.moneyball.R;

/**
 * 首次发布前显示的社区规范，确认后由调用方继续
 */
public abstract class CommunityRulesDialog extends Dialog {

    public CommunityRulesDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_virtual_explain);
        ((TextView) findViewById(R.id.tv_title)).setText("社区规范");
        ((TextView) findViewById(R.id.tv_content)).setText("请遵守法律法规，尊重他人，不发布违法、色情、暴力、广告及侵权内容；违规内容将被删除，情节严重的将被封号。");
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080 px wide screen gives a 756 px wide dialog.
        lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.7);
        window.setAttributes(lp);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after confirm unless the subclass dismisses it.
                confirm();
            }
        });
    }

    public abstract void confirm();
}
