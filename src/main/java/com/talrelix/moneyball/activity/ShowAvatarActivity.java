/*
 * Shows one image full screen from a URL passed in the Intent, drawn behind the status bar on
 * newer devices, and closes on tap.
 */
package com.talrelix.moneyball.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrelix.moneyball.R;

import com.bumptech.glide.Glide;

public class ShowAvatarActivity extends BaseActivity {

    private String imageUrl;
    private ImageView avatarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ava);
        // On API 21 and above, content is laid out behind a transparent status bar so the image
        // reaches the top edge. Older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        readIntent();
        initViews();
    }

    private void readIntent() {

        Intent intent = getIntent();

        // The "img" extra is the source that Glide loads asynchronously into the view.
        imageUrl = intent.getStringExtra("img");
    }


    private void initViews() {

        avatarView = ((ImageView) findViewById(R.id.photoView));
        Glide.with(this).load(imageUrl).into(avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This reverses a shared-element transition when the activity was started with
                // one; otherwise it simply finishes.
                supportFinishAfterTransition();
            }
        });
    }
}
