/*
 * Shows a full-width bottom sheet with a change option and a cancel option, sliding in with the
 * bottom animation style. The constructor sets up the window, finds the views and stores the
 * listener. Tapping change calls the listener without closing the sheet, while cancel only closes
 * it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrelix.moneyball.R;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

/**
 * 修改背景图片的dialog
 */
public class ChangeBackDialog extends Dialog {

    private LinearLayout llChange;
    private TextView tvChange;
    private ChangeBackListener listener;

    public ChangeBackDialog(Context context, ChangeBackListener listener) {
        super(context, R.style.custom_dialog);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_change_back, null);
        setContentView(viewDialog);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        // setLayout already asked for match-parent width; the attributes width is then set to the
        // measured screen width in pixels and written back.
        lp.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(lp);

        findViews();
        this.listener = listener;
        bindClicks();
    }

    private void bindClicks() {
        tvChange.setOnClickListener(new View.OnClickListener() {
            // The sheet stays open after this callback, so closing it is left to the listener's
            // code.
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChange();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void findViews() {
        llChange = (LinearLayout) findViewById(R.id.ll_change);
        tvChange = (TextView) findViewById(R.id.tv_change);
    }

    public interface ChangeBackListener {
        void onChange();
    }
}
