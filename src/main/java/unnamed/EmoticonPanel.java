/*
 * Extends the base panel helper for the publish page so that a second input field also closes the
 * emoji panel when tapped. The constructor passes the base class its views and hooks a touch
 * listener onto the second field. A narrower two-method listener can also be set, and it is
 * adapted to the base class's own listener type.
 */
package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 发布页的表情面板与软键盘切换。与EmoticonPanelHelper相同，但没有点击即清空的遮罩层；
 * 第二个输入框（标题或价格）被点击时也收起表情面板。
 */
public class EmoticonPanel extends EmoticonPanelHelper {

    /**
     * @param editText       表情输入的输入框
     * @param secondEditText 另一个输入框，点击时收起表情面板
     * @param emojiPanel     表情面板
     * @param emojiToggle    切换表情面板/键盘的按钮
     * @param contentView    面板上方的内容区（LinearLayout中weight为1），切换时固定其高度
     */
    public EmoticonPanel(Activity activity, EditText editText, EditText secondEditText, final View emojiPanel,
                         View emojiToggle, View contentView) {
        // Two new Views that are never added to any layout take the base constructor's first and
        // fourth view arguments, so no on-screen view fills those slots.
        super(new View(activity), activity, editText, new View(activity), emojiPanel, emojiToggle, contentView);
        secondEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This acts only when the finger lifts and the panel is showing. The height is
                // locked before the panel hides and the weight is restored after, so the content
                // area keeps its size while the panel goes away.
                if (event.getAction() == MotionEvent.ACTION_UP && emojiPanel.isShown()) {
                    lockPanelHeight();
                    hidePanel(false);
                    restorePanelWeight();
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles the
                // tap as usual.
                return false;
            }
        });
    }

    public void setEmoticonPanelVisibilityChangeListener(final EmoticonVisibilityListener listener) {
        // Each call on the base class's listener is forwarded to the matching method of the given
        // listener.
        setEmoticonPanelVisibilityChangeListener(new PanelVisibilityListener() {
            @Override
            public void onPanelShown() {
                listener.onShowEmojiPanel();
            }

            @Override
            public void onPanelHidden() {
                listener.onHideEmojiPanel();
            }
        });
    }

    public interface EmoticonVisibilityListener {
        void onShowEmojiPanel();

        void onHideEmojiPanel();
    }
}
