/*
 * Four-box variant for letters and digits. The visible-password text variation keeps typed
 * characters readable, and each completed code goes to the listener if one is set.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/** Four boxes for the image captcha (letters and digits). */
public class VerifyEditText extends VerifyCodeView {

    private InputCompleteListener inputCompleteListener;

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 4, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public void setInputCompleteListener(InputCompleteListener l) {
        inputCompleteListener = l;
    }

    @Override
    void onComplete(String code) {
        // Without a listener the finished code is dropped, so set one before the user can finish
        // typing.
        if (inputCompleteListener != null) {
            inputCompleteListener.onInputComplete(this, code);
        }
    }

    public interface InputCompleteListener {
        void onInputComplete(VerifyEditText view, String code);
    }
}
