/*
 * An EditText that wraps its input connection so a registered OnKeyListener sees every key event
 * the input method sends. Some soft keyboards report backspace as deleteSurroundingText(1, 0)
 * instead of a key event. The wrapper turns that call into DEL down and up events, so the listener
 * still hears backspace.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class HelperEditText extends AppCompatEditText {
    private View.OnKeyListener deleteEventListener;//定义删除键的监听对象

    public HelperEditText(Context context) {
        super(context);
    }

    public HelperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The connection from the superclass is wrapped with mutable true. All calls not
        // overridden below pass straight to it.
        return new DeleteAwareInputConnection(
                super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * Passing null stops the notifications; the listener is read on every key event, not copied.
     */
    public void setDeleteEventListener(View.OnKeyListener l){
        this.deleteEventListener=l;
    };  //给删除键添加事件监听器

    //重写InputConnectionWrapper，使其能够在删除发生事件时通知监听器
    class DeleteAwareInputConnection extends InputConnectionWrapper {

        public DeleteAwareInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The listener runs before the event reaches the wrapped connection. Its return value
            // is ignored, so it can observe but not consume the key.
            if(deleteEventListener!=null){
                deleteEventListener.onKey(HelperEditText.this,event.getKeyCode(),event);
            }
            return super.sendKeyEvent(event);


        }

        @Override
        public boolean deleteSurroundingText(int beforeLeng, int afterLeng) {
            // Only a one-character deletion before the cursor is rewritten; any other counts, such
            // as (2, 0) or (0, 1), go to the target without the listener hearing them.
            if (beforeLeng == 1 && afterLeng == 0) {
                // With &&, the UP event is sent only if the DOWN event returned true.
                return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

            }
            return super.deleteSurroundingText(beforeLeng, afterLeng);
        }

    }

}
