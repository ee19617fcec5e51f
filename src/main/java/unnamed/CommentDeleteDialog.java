/*
 * Shows a full-width bottom sheet of comment actions (cancel, delete and rollback), all routed
 * through one click method. The index set with setPosition is handed to the listener, so a caller
 * sets it before each show to say which comment is meant. Delete reports without closing the
 * sheet; rollback reports and then closes it.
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

/**
 * 删除评论
 */
public class CommentDeleteDialog extends Dialog implements View.OnClickListener {

    private TextView tvCancel, tvDelete;
    private DeleteListener listener;
    private int position;
    /**
     * Only the second constructor changes this; it decides which layout that constructor inflates.
     */
    private boolean showDelete = true;

    public CommentDeleteDialog(Context context, DeleteListener listener) {
        super(context, R.style.custom_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_comment_delete, null, false);
        setContentView(view);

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

    /**
     * Same window setup as the first constructor, except that a false showDelete inflates the
     * clear-cache layout in place of the comment-delete one.
     */
    public CommentDeleteDialog(Context context, DeleteListener listener, boolean showDelete) {
        super(context, R.style.custom_dialog);
        this.showDelete = showDelete;
        View view;
        if (showDelete) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_comment_delete, null, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_clear_cache, null, false);
        }
        setContentView(view);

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
        // Looks up tv_reback in whichever layout was inflated and binds it to the same click
        // method.
        TextView tvRejback = (TextView) findViewById(R.id.tv_reback);
        tvRejback.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
    }

    /**
     * Defaults to 0 until set; it is not checked against any list size here.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                //取消
                dismiss();
                break;
            case R.id.tv_delete:
                if (listener != null) {
                    // The sheet stays open after delete, so the listener decides when to close it.
                    listener.onDelete(position);
                }
                break;
            case R.id.tv_reback:
                if (listener != null) {
                    // Rollback closes the sheet only when a listener was there to receive it.
                    listener.onRollback(position);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public interface DeleteListener {
        void onDelete(int position);
        void onRollback(int position);
    }
}
