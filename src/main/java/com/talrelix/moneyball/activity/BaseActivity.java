package com.talrelix.moneyball.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.talrelix.moneyball.R;

import unnamed.ScreenUtil;

/**
 * Parent class of the activities: keeps the activity, one Gson and the status bar, and the transitions.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity currentActivity;
    protected Gson gson = new Gson();
    protected ImmersionBar immersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        immersionBar = ImmersionBar.with(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        immersionBar.destroy();
    }

    /** After finish() on a back button. */
    public void animateExitBack() {
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    public void applyTransition() {
        animateExitBack();
    }

    /** After finish() on a close button of the login flow. */
    public void animateExitBackAlt() {
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_down_out);
    }

    /** After a start inside the login flow. */
    public void animateEnterSlideAlt() {
        overridePendingTransition(R.anim.activity_up_in, R.anim.activity_stay);
    }

    public void animateEnterSlide() {
        overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
    }

    public void startActivityWithExtra(Class<?> cls, String key, String value) {
        startActivity(new Intent(this, cls).putExtra(key, value));
    }

    public int getStatusBarHeight() {
        return ScreenUtil.getStatusBarHeight(this);
    }
}
