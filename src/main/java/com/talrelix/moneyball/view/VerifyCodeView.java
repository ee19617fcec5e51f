/*
 * Builds a horizontal row of single-character EditText boxes, each a 44dp square with a 1dp
 * rounded border and 5dp side margins. Each box watches its own text. A new character moves focus
 * one box to the right, then the text of every box is joined and passed to the subclass's
 * onComplete once it is as long as the row. A delete key on an empty box clears the box before it
 * and focuses it, so backspacing walks left one box per press. Subclasses fix the box count and
 * the keyboard type.
 */
package com.talrelix.moneyball.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ScreenUtil;

/**
 * A row of one-character boxes. Typing moves to the next box, delete in an empty box goes back
 * one, and onComplete gets the code each time the last empty box is filled.
 */
abstract class VerifyCodeView extends LinearLayout {

    /**
     * Indexed left to right; each box's listeners reach their neighbours through it by the index
     * they captured.
     */
    private final HelperEditText[] boxes;

    VerifyCodeView(Context context, AttributeSet attrs, int length, int inputType) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        boxes = new HelperEditText[length];
        int size = ScreenUtil.dp2px(context, 44f), margin = ScreenUtil.dp2px(context, 5f);
        for (int i = 0; i < length; i++) {
            final int index = i;
            final HelperEditText box = new HelperEditText(context);
            box.setGravity(Gravity.CENTER);
            box.setPadding(0, 0, 0, 0);
            box.setTextSize(20);
            box.setInputType(inputType);
            // Each box holds at most one character, so the length of the joined text equals the
            // number of filled boxes.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            GradientDrawable background = new GradientDrawable();
            background.setStroke(ScreenUtil.dp2px(context, 1f), Color.parseColor("#CCCCCC"));
            background.setCornerRadius(ScreenUtil.dp2px(context, 4f));
            box.setBackgroundDrawable(background);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing a box, including the clearing done by the delete listener, arrives
                    // here with empty text and must neither move focus nor report a code.
                    if (s.length() == 0) {
                        return;
                    }
                    // The last box keeps focus.
                    if (index + 1 < boxes.length) {
                        boxes[index + 1].requestFocus();
                    }
                    StringBuilder code = new StringBuilder();
                    for (HelperEditText b : boxes) {
                        code.append(b.getText());
                    }
                    // Example with 4 boxes: after a, b and c the joined text is "abc", length 3,
                    // so nothing fires; the fourth character makes it 4 and onComplete runs.
                    // Editing any box again while all are full reports the code again.
                    if (code.length() == boxes.length) {
                        onComplete(code.toString());
                    }
                }
            });
            box.setDeleteEventListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on key-down only, and only when this box is already empty and is not
                    // the first one.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.length() == 0 && index > 0) {
                        boxes[index - 1].setText("");
                        boxes[index - 1].requestFocus();
                    }
                    return false;
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(box, lp);
            boxes[i] = box;
        }
    }

    abstract void onComplete(String code);
}
