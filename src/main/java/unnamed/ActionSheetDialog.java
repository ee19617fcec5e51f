/*
 * Builds a bottom sheet of article actions and forwards each tap to an OnActionSelectedListener.
 * The constructor inflates dialog_my_action, pins the window to the bottom at full screen width
 * with the AnimBottom animation, and then calls initViews before bindClickListeners. That order is
 * needed because binding uses the fields that initViews fills. Most rows go through the shared
 * onClick, which picks the callback by view id, while the share and cancel rows have their own
 * handlers.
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

public class ActionSheetDialog extends Dialog implements View.OnClickListener {
    private LinearLayout deleteArticleLayout;
    private LinearLayout setFreeLayout;
    private LinearLayout editArticleLayout;
    private LinearLayout saveToAlbumLayout;
    private LinearLayout shotToAlbumLayout;
    private LinearLayout againstLayout;
    private LinearLayout shareLayout;

    /**
     * Receives every action callback. It may be null, and then taps reach no callback, though
     * cancel still dismisses the sheet.
     */
    private OnActionSelectedListener listener;

    public ActionSheetDialog(Context context, OnActionSelectedListener onActionSelectedListener, boolean isFree) {
        super(context, R.style.custom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_action, null);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params;
        // MATCH_PARENT width and WRAP_CONTENT height let the sheet size itself to its rows. The
        // width is then overwritten below with the value from ScreenUtil.getScreenWidth.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        params = window.getAttributes();
        params.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(params);
        listener = onActionSelectedListener;
        // initViews must run before bindClickListeners, which calls setOnClickListener on the
        // fields it assigns; the reverse order would throw NullPointerException.
        initViews(isFree);
        bindClickListeners();
    }

    private void initViews(boolean isFree) {
        deleteArticleLayout = (LinearLayout) findViewById(R.id.ll_delete_article);
        setFreeLayout = (LinearLayout) findViewById(R.id.ll_set_free);
        editArticleLayout = (LinearLayout) findViewById(R.id.ll_edit_article);
        saveToAlbumLayout = (LinearLayout) findViewById(R.id.ll_save_to_album);
        shotToAlbumLayout = (LinearLayout) findViewById(R.id.ll_shot_to_album);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        againstLayout = (LinearLayout) findViewById(R.id.ll_against);

        // INVISIBLE hides the set-free row but keeps its space in the layout, unlike GONE, so the
        // sheet height does not change when isFree is true.
        if (isFree) {
            setFreeLayout.setVisibility(View.INVISIBLE);
        }
        // Cancel only dismisses the sheet and never reaches the listener.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss(); // 移除dialog
            }
        });
    }

    private void bindClickListeners() {
        setFreeLayout.setOnClickListener(this);
        deleteArticleLayout.setOnClickListener(this);
        editArticleLayout.setOnClickListener(this);
        saveToAlbumLayout.setOnClickListener(this);
        shotToAlbumLayout.setOnClickListener(this);
        againstLayout.setOnClickListener(this);
        // Share gets its own handler rather than the shared onClick, so it calls listener.share()
        // directly.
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
        // The null check guards every branch. A view id with no case here produces no callback.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.ll_set_free:
                    listener.setFree();
                    break;
                case R.id.ll_edit_article:
                    listener.editArticle();
                    break;
                case R.id.ll_save_to_album:
                    listener.saveToAlbum();
                    break;
                case R.id.ll_shot_to_album:
                    listener.shotToAlbum();
                    break;
                case R.id.ll_delete_article:
                    listener.deleteArticle();
                    break;
            }
        }
    }

    /**
     * Callback contract for the sheet, with one method per action row. Implementers must supply
     * all six, even when a row is hidden.
     */
    public interface OnActionSelectedListener {

        /**
         * 设为免费
         */
        void setFree();

        /**
         * 编辑文章
         */
        void editArticle();

        void saveToAlbum();

        void shotToAlbum();
        void share();

        /**
         * 删除文章
         */
        void deleteArticle();
    }

}
