/*
 * A LinearLayout that inflates the search_view layout as its single child, 48dp tall, and keeps
 * the search input, cancel view and back view. Only the two-argument constructor reads the TopBar
 * attributes and builds the children; the other constructors leave the layout empty. Of the parsed
 * values only backVisible is applied; the others are just stored in fields.
 */
package com.talrelix.moneyball.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrelix.moneyball.R;

import unnamed.ScreenUtil;

public class SearchView extends LinearLayout {
    private String title;
    private String hint;
    private String cancelText;
    private int backIcon;
    private int leftIcon;
    private int rightIcon;
    private int menuIcon;
    private int paddingIcon;
    private int textSize;
    private boolean backVisible;
    private boolean searchEnabled;
    private EditText searchInput;
    private com.rey.material.widget.TextView cancelView;
    private TextView backView;


    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be parsed first, because initViews reads backVisible.
        parseAttributes(attrs);
        initViews(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // Inflated with no parent, so the root's own layout params are dropped and lp sets the
        // width and height instead.
        LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48f));
        searchInput = (EditText) rootLayout.findViewById(R.id.et_search);
        cancelView = (com.rey.material.widget.TextView) rootLayout.findViewById(R.id.tv_cancel_search);
        backView = (TextView) rootLayout.findViewById(R.id.tv_back);

        // INVISIBLE keeps the back view's space in the row, so the other views don't shift when it
        // is hidden.
        backView.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        addView(rootLayout, lp);
    }


    @SuppressLint("Recycle")
    private void parseAttributes(AttributeSet attributes) {
        // Styleable indices map to fields. Defaults: backIcon falls back to R.drawable.back,
        // searchEnabled and backVisible to true, the other ids and textSize to 0, and strings to
        // null.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributes, R.styleable.TopBar);
        title = typedArray.getString(9);
        hint = typedArray.getString(5);
        cancelText = typedArray.getString(6);
        backIcon = typedArray.getResourceId(1, R.drawable.back);
        leftIcon = typedArray.getResourceId(2, 0);
        searchEnabled = typedArray.getBoolean(3, true);
        backVisible = typedArray.getBoolean(4, true);
        rightIcon = typedArray.getResourceId(7, 0);
        textSize = typedArray.getDimensionPixelSize(8, 0);
        menuIcon = typedArray.getResourceId(10, 0);
        paddingIcon = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    /**
     * Stored only; SearchListener declares no methods, so nothing calls it yet.
     */
    SearchListener listener;

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public interface SearchListener {

    }
}
