/*
 * Six-box variant with a number keyboard that forwards each completed six-character code to the
 * listener given to setInputCompleteListener.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/** Six digit boxes for the SMS code. */
public class VerifySixEditText extends VerifyCodeView {

    private InputCompleteListener inputCompleteListener;

    public VerifySixEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 6, InputType.TYPE_CLASS_NUMBER);
    }

    public void setInputCompleteListener(InputCompleteListener l) {
        inputCompleteListener = l;
    }

    @Override
    void onComplete(String code) {
        // A code finished while no listener is set is not kept for later.
        if (inputCompleteListener != null) {
            inputCompleteListener.onInputComplete(this, code);
        }
    }

    public interface InputCompleteListener {
        void onInputComplete(VerifySixEditText view, String code);
    }
}
