/*
 * Settings screen. It shows the cache size from CacheManager when the screen opens and again after
 * clearing. Clearing goes through a confirm dialog that is built on first use and reused after
 * that. Logout ends the session, then starts WelcomeActivity in a cleared task.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.loginRegister.WelcomeActivity;

import unnamed.CacheManager;
import unnamed.ClearCacheDialog;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Settings: the cache size with clearing it (ClearCacheDialog, CacheManager), and logging out to WelcomeActivity.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView cacheSizeView;
    private CacheManager cacheManager;
    private ClearCacheDialog clearCacheDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        cacheManager = new CacheManager(this);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        cacheSizeView.setText(cacheManager.getCacheSize());
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.rl_clear_cache:
                // Built once. Later taps show the same dialog, and its listener keeps using the
                // same cacheManager and label.
                if (clearCacheDialog == null) {
                    clearCacheDialog = new ClearCacheDialog(this, new ClearCacheDialog.ClearListener() {
                        @Override
                        public void onClearConfirmed() {
                            cacheManager.clearCache();
                            // The size is read again after clearing, so the label shows what
                            // actually remains.
                            cacheSizeView.setText(cacheManager.getCacheSize());
                            clearCacheDialog.dismiss();
                            ToastUtil.showToast("缓存已清除");
                        }
                    });
                }
                clearCacheDialog.show();
                break;
            case R.id.tv_logout:
                // The session is ended before the welcome screen starts.
                UserSession.getInstance().logout();
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from the
                // welcome screen cannot return to logged-in screens.
                startActivity(new Intent(this, WelcomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }
    }
}
