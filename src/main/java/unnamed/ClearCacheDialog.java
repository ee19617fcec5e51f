/*
 * Shows a full-width bottom sheet asking to confirm clearing the cache, with cancel and clear
 * buttons handled by one click method. Clear reports to the listener but leaves the sheet open, so
 * closing it afterwards is up to the listener; cancel just closes it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talrelix.moneyball.R;
import com.rey.material.widget.TextView;

public class ClearCacheDialog extends Dialog implements View.OnClickListener {

    private TextView tvCancel, tvDelete;
    private ClearListener listener;

    public ClearCacheDialog(Context context, ClearListener listener) {
        super(context, R.style.custom_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View mView = inflater.inflate(R.layout.dialog_clear_cache, null, false);
        setContentView(mView);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(lp);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        // The delete button's label is set in code, replacing whatever text the layout gives it.
        tvDelete.setText("清除");
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; the listener method is reached only when a listener was given.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_delete:
                if (listener != null) {
                    listener.onClearConfirmed();
                }
                break;
            default:
                break;
        }
    }

    public interface ClearListener {
        void onClearConfirmed();
    }
}
