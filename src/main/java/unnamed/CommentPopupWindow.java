/*
 * Shows a small popup of comment actions (copy, share and against) centered above an anchor view.
 * Its size is fixed in dp and converted to pixels once, and showAbove uses those same pixel sizes
 * to place it. Any tap closes the popup first and then reports the action with commentId to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.talrelix.moneyball.R;

/**
 * 评论操作的Popup
 */

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {

    private int commentId;
    private int popupHeight;
    private int popupWidth;
    private Context context;
    private CommentActionListener listener;


    public CommentPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_comment_view, null);
        setContentView(view);
        view.findViewById(R.id.layout_copy).setOnClickListener(this);
        view.findViewById(R.id.layout_share).setOnClickListener(this);
        view.findViewById(R.id.layout_against).setOnClickListener(this);

        popupHeight = ScreenUtil.dp2px(context, 70.0F);
        // Kept in fields because showAbove uses them for placement; at density 2 these are 140 and
        // 600 pixels.
        popupWidth = ScreenUtil.dp2px(context, 300.0F);
        setHeight(popupHeight);
        setWidth(popupWidth);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PraiseOrCommentAnimationStyle);
        update();
        // The color has alpha 0, so this background draws nothing visible.
        setBackgroundDrawable(new ColorDrawable(0x000000));
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the popup.
     */
    public CommentPopupWindow setActionListener(CommentActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void showAbove(View anchor) {
        if (anchor == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // x centers the popup on the anchor and y puts its bottom edge at the anchor's top: an
        // anchor at (300, 800) that is 400 wide, with a 600 by 140 popup, gives x = 300 + 200 -
        // 300 = 200 and y = 660.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.layout_against:
                if (listener != null) {
                    listener.onAgainst(commentId);
                }
                break;
            case R.id.layout_copy:
                if (listener != null) {
                    listener.onCopy(commentId);
                }
                break;
            case R.id.layout_share:
                if (listener != null) {
                    listener.onShare(commentId);
                }
                break;
            default:
                break;
        }
    }

    public interface CommentActionListener {
        void onCopy(int commentId);
        void onShare(int commentId);
        void onAgainst(int commentId);
    }
}
