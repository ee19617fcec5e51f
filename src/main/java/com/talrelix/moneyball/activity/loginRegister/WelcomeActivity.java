/*
 * Guide screen that shows three guide pages in a ViewPager, a row of grey dots, and a yellow dot
 * that slides across the row as the pages scroll; buttons lead to registration, login or the user
 * agreement page. setupPages builds the pages and dots, then posts two tasks that run after
 * layout: one puts the yellow dot over the first grey dot and the other measures the distance
 * between dots. onPageScrolled uses that measured spacing to move the yellow dot in step with the
 * swipe.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.ContentActivity;
import com.talrelix.moneyball.adapter.ViewPagerAdapter;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.SessionPrefs;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private FrameLayout indicatorFrame;
    private ImageView indicator;
    /**
     * The three inflated guide pages, in display order; pointViews holds one grey dot per page at
     * the same index.
     */
    private List<View> pages = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    private List<ImageView> pointViews = new ArrayList<>();
    private LinearLayout pointLayout;
    private Handler handler = new Handler();
    /**
     * Pixel distance between the left edges of two adjacent dots, measured after layout. Until
     * then it is 0, so scrolling places the yellow dot on the current page's dot with no offset.
     */
    private int pointSpacing;
    private TextView registerTv;
    private TextView loginTv;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_welcome);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out behind a transparent status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        bindViews();

        DateUtil.isBlank(SessionPrefs.getToken());
        setupPages();
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        registerTv = findViewById(R.id.register_tv);
        loginTv = findViewById(R.id.login_tv);

        registerTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);

        indicatorFrame = findViewById(R.id.layout_frame);
        pointLayout = findViewById(R.id.layout_point);
        viewPager.addOnPageChangeListener(this);
    }

    private void setupPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages.add(inflater.inflate(R.layout.guide_one, null));
        pages.add(inflater.inflate(R.layout.guide_two, null));
        pages.add(inflater.inflate(R.layout.guide_three, null));
        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < pages.size(); i++) {
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.guide_gray_point);
            // Each dot is 30 by 30 px with a 30 px right margin, so dots sit about 60 px apart;
            // the real spacing is still measured from layout below.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(30, 30);
            params.setMargins(0, 0, 30, 0);
            point.setLayoutParams(params);
            pointViews.add(point);
            pointLayout.addView(point);
        }
        indicator = new ImageView(this);
        indicator.setBackgroundResource(R.drawable.guide_yellow_point);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(30, 30);
        indicator.setLayoutParams(frameParams);
        indicatorFrame.addView(indicator);
        // Posted so it runs after layout. Before layout getLeft() returns 0 and the yellow dot
        // would sit at the frame's left edge.
        indicatorFrame.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                params.leftMargin = pointViews.get(0).getLeft();
                indicator.setLayoutParams(params);
            }
        });
        pointLayout.post(new Runnable() {
            @Override
            public void run() {
                // Needs at least two dots, which the three pages provide.
                pointSpacing = pointLayout.getChildAt(1).getLeft() - pointLayout.getChildAt(0).getLeft();
            }
        });
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        // The margin interpolates between the current dot and the next one. With spacing 60,
        // position 0 and offset 0.5, the left margin is dot 0's left edge plus 30, halfway to dot
        // 1.
        params.leftMargin = (int) (pointViews.get(position).getLeft() + pointSpacing * positionOffset);
        indicator.setLayoutParams(params);
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            case R.id.register_tv:
                goToRegister();
                return;
            case R.id.login_tv:
                goToLogin();
                return;
        }
    }

    private void goToRegister() {
        startActivity(new Intent(this, RegisterGetVCActivity.class));
        animateEnterSlideAlt();
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        animateEnterSlideAlt();
    }

    /**
     * Opens ContentActivity on the terms page with a title and isDelay set to true.
     */
    public void onContractClick(View v) {
        startActivity(new Intent(this, ContentActivity.class)
                .putExtra("url", "http://app.example/contract/terms.html")
                .putExtra("title", "用户协议 & 隐私条款")
                .putExtra("isDelay", true));
        animateEnterSlideAlt();
    }

    /**
     * Shrinks pages as they move away from the centre, down to a minimum scale of 0.85 once
     * |position| reaches 0.15. It shifts side pages horizontally by the scale offsets and fades
     * them, mapping scale 0.85 to 1 onto alpha 0.5 to 1.
     */
    public class ScalePagerTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position >= -1f || position <= 1f) {
                float h = view.getHeight();
                float w = view.getWidth();
                float scale = Math.max(0.85f, 1 - Math.abs(position));
                float offsetV = h * (1 - scale) / 2;
                float offsetH = w * (1 - scale) / 2;

                view.setPivotY(h * 0.5f);
                view.setPivotX(w * 0.5f);
                if (position < 0) {
                    // Example: for a page 600 wide and 1000 high at position 0.1, scale is 0.9,
                    // offsetH is 30 and offsetV is 50. Since position is positive, translationX is
                    // -30 + 25 = -5.
                    view.setTranslationX(offsetH - offsetV / 2);
                } else {
                    view.setTranslationX(-offsetH + offsetV / 2);
                }
                view.setScaleX(scale);
                view.setScaleY(scale);

                // At scale 0.9, alpha is 0.5 + (0.05 / 0.15) * 0.5, about 0.67; at scale 1 it is
                // 1, and at 0.85 it is 0.5.
                view.setAlpha(0.5f + (scale - 0.85f) / (1 - 0.85f) * (1 - 0.5f));
            }
        }
    }
}
