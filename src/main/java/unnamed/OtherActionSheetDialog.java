/*
 * Builds a second bottom action sheet, like ActionSheetDialog but from dialog_other_action, with
 * the narrower OnOtherActionSelectedListener of three callbacks. The constructor styles the
 * window, initViews fills the row fields, and then bindClickListeners attaches the handlers. Taps
 * on the save-to-album and against rows are resolved by id in onClick. Share has its own handler,
 * and cancel only dismisses.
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

public class OtherActionSheetDialog extends Dialog implements View.OnClickListener {
    private LinearLayout setFreeLayout;
    private LinearLayout editArticleLayout;
    private LinearLayout saveToAlbumLayout;
    private LinearLayout shotToAlbumLayout;
    private LinearLayout againstLayout;
    private LinearLayout shareLayout;

    /**
     * May be null, in which case no row tap reaches any callback while cancel still works.
     */
    private OnOtherActionSelectedListener listener;

    public OtherActionSheetDialog(Context context, OnOtherActionSelectedListener onActionSelectedListener) {
        super(context, R.style.custom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_other_action, null);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        params = window.getAttributes();
        params.width = ScreenUtil.getScreenWidth(context);
        // The width set by setLayout is overwritten here, so the final width is the pixel count
        // from ScreenUtil.getScreenWidth.
        window.setAttributes(params);
        listener = onActionSelectedListener;
        // The fields must be assigned before bindClickListeners runs; otherwise setOnClickListener
        // would be called on null.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        setFreeLayout = (LinearLayout) findViewById(R.id.ll_set_free);
        editArticleLayout = (LinearLayout) findViewById(R.id.ll_edit_article);
        saveToAlbumLayout = (LinearLayout) findViewById(R.id.ll_save_to_album);
        shotToAlbumLayout = (LinearLayout) findViewById(R.id.ll_shot_to_album);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        againstLayout = (LinearLayout) findViewById(R.id.ll_against);
        // Cancel closes the sheet without calling the listener.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss(); // 移除dialog
            }
        });
    }

    private void bindClickListeners() {
        setFreeLayout.setOnClickListener(this);
        editArticleLayout.setOnClickListener(this);
        saveToAlbumLayout.setOnClickListener(this);
        shotToAlbumLayout.setOnClickListener(this);
        againstLayout.setOnClickListener(this);
        // Share is dispatched here rather than in onClick, which is why onClick has no ll_share
        // case.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.share();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only ll_save_to_album and ll_against map to callbacks here.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.ll_save_to_album:
                    listener.saveToAlbum();
                    break;
                case R.id.ll_against:
                    listener.against();
                    break;
            }
        }
    }

    /**
     * Three callbacks, one per actionable row. Unlike OnActionSelectedListener, it has no methods
     * for editing or deleting articles.
     */
    public interface OnOtherActionSelectedListener {

        void saveToAlbum();
        void against();
        void share();
    }

}
