/*
 * Builds a small loading dialog that shows msg as its prompt text, 120 dp square and lightly
 * dimmed. The method never calls show, so the caller both shows and dismisses the returned dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrelix.moneyball.R;

public class LoadingDialogFactory {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_loading, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.progressBar);
        TextView tv = (TextView) v.findViewById(R.id.tvProgress);// 提示文字
        tv.setText(msg);// 设置加载提示语
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // Touching outside never closes the dialog, but setCancelable(true) still lets the back
        // key cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // The view found under the progressBar id, not the inflated root v, becomes the dialog's
        // content.
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setLayout(ScreenUtil.dp2px(context, 120.0F), ScreenUtil.dp2px(context, 120.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0.1 on the 0 to 1 scale darkens the screen behind the dialog only
        // slightly.
        lp.dimAmount = 0.1f;
        window.setAttributes(lp);
        return dialog;
    }
}
