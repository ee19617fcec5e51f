/*
 * Shows a static explanation page whose only behaviour is leaving: each listener finishes the
 * activity and then calls animateExitBack from BaseActivity.
 */
package com.talrelix.moneyball.activity.my;

import android.os.Bundle;
import android.view.View;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

/**
 * Explanation screen. The back arrow and the confirm button both close it.
 */
public class VirtualExplainActivity extends BaseActivity {

    private ImageView backImage;

    private TextView knowButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after setContentView, because before it findViewById finds
        // nothing.
        setContentView(R.layout.activity_virtual_explain);
        //初始化界面视图
        initViews();
        //页面监听
        setListeners();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        knowButton = (TextView) findViewById(R.id.tv_know);
    }

    private void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners make the same two calls in the same order, so a change to the
                // exit sequence has to be made in each.
                VirtualExplainActivity.this.finish();
                VirtualExplainActivity.this.animateExitBack();
            }
        });
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualExplainActivity.this.finish();
                VirtualExplainActivity.this.animateExitBack();
            }
        });
    }
}
