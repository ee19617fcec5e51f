/*
 * Shows a centered, full-width dialog with two choices that report a sex id to the listener, 1 for
 * the male view and 2 for the female view. After reporting, it hides the soft keyboard and closes
 * itself. The listener is stored after the views are bound, which works because the click handlers
 * read it only when tapped.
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
import android.view.inputmethod.InputMethodManager;

import com.talrelix.moneyball.R;
import com.rey.material.widget.TextView;

/**
 * 个人信息中更改性别的Dialog
 */
public class ChangeSexDialog extends Dialog {

    private TextView tvMale, tvFemale;
    private SexListener listener;

    public ChangeSexDialog(Context context, SexListener listener) {
        super(context, R.style.custom_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_change_sex, null, false);
        setContentView(viewDialog);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(lp);
        initViews();
        this.listener = listener;
    }

    private void initViews() {
        tvMale = (TextView) findViewById(R.id.tv_male);
        tvFemale = (TextView) findViewById(R.id.tv_female);
        tvMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing at all: the id is not reported and the
                // dialog stays open.
                if (listener != null) {
                    listener.onSexSelected(1);
                    hideKeyboard();
                    dismiss();
                }
            }
        });

        tvFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSexSelected(2);
                    hideKeyboard();
                    dismiss();
                }
            }
        });
    }

    public interface SexListener {
        /**
         * @param selectId 选中的性别ID
         */
        void onSexSelected(int selectId);
    }

    /**
     *  隐藏键盘
     */
    public void hideKeyboard() {
        // Hides the keyboard only if it is attached to this dialog's window, identified by the
        // decor view's token; flags 0 adds no extra conditions.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
    }

    @Override
    public void show() {
        super.show();
    }
}
