/*
 * Shows a full-width bottom sheet for choosing how to replace the profile picture. Taking a photo
 * reports 1 and picking from the album reports 2 through the listener, and either choice then
 * closes the sheet; cancel only closes it. The heading text can be changed after construction with
 * setHeadText.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrelix.moneyball.R;

/**
 * 更换个人头像的Dialog
 */

public class ChangeHeadDialog extends Dialog {

    private TextView tvChangeHead, tvTakePhoto, tvAlbum, tvCancel;
    private HeadListener listener;

    public ChangeHeadDialog(Context context, HeadListener listener) {
        super(context, R.style.custom_dialog);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_change_head, null);
        setContentView(viewDialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(lp);

        this.listener = listener;
        initViews();
    }

    private void initViews() {
        tvChangeHead = (TextView) findViewById(R.id.tv_change_head);
        tvTakePhoto = (TextView) findViewById(R.id.tv_take_photo);
        tvAlbum = (TextView) findViewById(R.id.tv_album);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        // cancelClick is an instance field initializer, which Java runs before the constructor
        // body, so it is already set when initViews uses it here.
        tvCancel.setOnClickListener(cancelClick);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The ids are boxed into the Object parameter: 1 for the photo option, 2 for
                    // the album option.
                    listener.onSelected(1);
                }
                dismiss();
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(2);
                }
                dismiss();
            }
        });
    }

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public interface HeadListener {
        void onSelected(Object selectId);
    }

    public void setHeadText(String text) {
        // Works any time after construction, because the constructor calls initViews, which fills
        // tvChangeHead.
        tvChangeHead.setText(text);
    }
}
