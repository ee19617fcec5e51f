/*
 * Builds a loading dialog like the one from LoadingDialogFactory, using the loading_dialog style,
 * the same 120 dp window and the same light dim. It is built from layout_loading_point, which
 * holds a SpinKitView instead of a text label. The dialog is returned unshown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.view.loadingCircle.SpinKitView;

public class LoadingPointDialogFactory {

    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingPointDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_loading_point, null);// 得到加载view

        SpinKitView spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit);

        Dialog dialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
        // The back key cancels the dialog, but outside taps do not.
        dialog.setCancelable(true);
        // Unlike LoadingDialogFactory, the whole inflated view becomes the content.
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // Both sides are 120 dp passed through ScreenUtil.dp2px, giving a fixed square window
        // whatever the content size.
        window.setLayout(ScreenUtil.dp2px(context, 120.0F), ScreenUtil.dp2px(context, 120.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.1f;
        window.setAttributes(lp);
        return dialog;

    }
}
