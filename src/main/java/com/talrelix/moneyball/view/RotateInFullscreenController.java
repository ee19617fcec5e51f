package com.talrelix.moneyball.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.controller.GestureVideoController;
import com.talrelix.moneyball.R;

import unnamed.ActivityUtils;

/**
 * 切换全屏 控制器
 */

public class RotateInFullscreenController extends StandardVideoController {

    /**
     * Orientation this controller last requested; set by j() and read by the back button and f().
     */
    private boolean landscape;
    private BackListener backListener;

    public RotateInFullscreenController(@NonNull Context context) {
        super(context);
    }

    public RotateInFullscreenController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateInFullscreenController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a() {
        super.a();
        // Runs after super.a(), so this detector is the one t holds afterwards. Single taps are
        // always consumed: when l.f() is false only l.d() runs, otherwise m picks between c() and
        // d().
        t = new GestureDetector(getContext(), new GestureVideoController.a() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!l.f()) {
                    l.d();
                    return true;
                }
                if (m) {
                    c();
                } else {
                    d();
                }
                return true;
            }
        });
    }

    @Override
    public void j() {
        if (landscape) {
            ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscape = false;
        } else {
            ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscape = true;
        }
        c_3.setSelected(landscape);
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        switch (playerState) {
            // State 11 clears c_3's selection and hides the thumb, on top of what the superclass
            // does.
            case 11:
                c_3.setSelected(false);
                getThumb().setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            j();
        } else if (id == R.id.lock) {
            b();
        } else if (id == R.id.iv_play) {
            i();
        } else if (id == R.id.back) {
            // Portrait and l.e() happen only while landscape is set; backListener is notified
            // either way when one is registered.
            if (landscape) {
                ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                landscape = false;
                c_3.setSelected(false);
                l.e();
                Log.i("TAG", "onClick:isLandscape ");
            }
            if (null != backListener) {
                backListener.onBack();
            }
        } else if (id == R.id.thumb) {
            l.a();
            l.d();
        } else if (id == R.id.iv_replay) {
            l.g();
            l.d();
        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean f() {
        if (n) {
            d();
            Toast.makeText(getContext(), "请先解锁屏幕！", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (l.f()) {
            if (landscape) {
                ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                landscape = false;
                c_3.setSelected(false);
            }
            l.e();
            return true;
        } else {
            return super.f();
        }
    }

    public interface BackListener {
        void onBack();
    }
}
