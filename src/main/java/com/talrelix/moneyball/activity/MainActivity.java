/*
 * Hosts the app's four tab pages as fragments in one container and switches between them by hiding
 * all four and showing one inside a single fragment transaction. Radio buttons drive the switching
 * through checked-change listeners. Their click listeners treat a second tap on an
 * already-selected tab within 500 ms as a request, which they send out as a broadcast. A receiver
 * registered in onCreate handles three actions: show a reward overlay, show the publish panel over
 * a blurred screenshot, or return to the first tab. On start, a pending local avatar path is
 * compressed and uploaded, and its URL is posted to the user-update endpoint.
 */
package com.talrelix.moneyball.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.publish.EditAnalyseActivity;
import com.talrelix.moneyball.activity.publish.EditAnalyseNewActivity;
import com.talrelix.moneyball.activity.publish.EditIdeaActivity;
import com.talrelix.moneyball.activity.publish.EditInfoActivity;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.fragment.DiscoverFragment;
import com.talrelix.moneyball.fragment.MainFragment;
import com.talrelix.moneyball.fragment.MatchFragment;
import com.talrelix.moneyball.fragment.MyFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import unnamed.ActivityInitializer;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.HttpUtils;
import unnamed.BitmapUtils;
import unnamed.LoadCallback;
import unnamed.StatReporter;
import unnamed.SessionPrefs;
import unnamed.LaunchChecker;
import unnamed.DateUtil;
import unnamed.ToastUtil;
import unnamed.FileUploader;
import unnamed.VibratorUtil;
import unnamed.CommunityRulesDialog;
import unnamed.ActivityUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Array index is the tab position 0–3 that switchTab receives, and each fragment is added with
     * tag "tab" plus that index. After recreation, onCreate swaps in the instances the fragment
     * manager restored under those tags, so later transactions act on the attached fragments.
     */
    public Fragment[] fragments = new Fragment[]{new MainFragment(), new DiscoverFragment(), new MatchFragment(), new MyFragment()};
    private TextView rewardTitleText,virtualMoneyText,hotText;
    private RadioButton mainTab, discoverTab, matchTab, myTab;
    private LinearLayout signInLayout;
    private Article rewardArticle;
    /**
     * These mirror each tab's checked state, and the double-tap handlers act only while they are
     * true. They start true so a tap counts as a tap on the current tab until a checked-change
     * event updates them.
     */
    private boolean discoverTabChecked = true, mainTabChecked = true, matchTabChecked = true;
    /**
     * Set by the first tap on a checked tab and cleared by a handler callback 500 ms later; a
     * second tap while still set fires that tab's broadcast.
     */
    private boolean mainTabTapPending, discoverTabTapPending, matchTabTapPending;
    /**
     * Shared by switchTab, hideFragment and showFragment; the two helpers are only valid between
     * beginTransaction and the commit inside switchTab.
     */
    private FragmentTransaction transaction;
    private Animation inAnim, outAnim;
    private FrameLayout fragmentContainer;
    private RadioGroup tabGroup;
    private RelativeLayout releasePanel;
    private View releaseDismissView, rewardMask;
    private Handler handler = new Handler();
    private CommunityRulesDialog confirmDialog;
    private com.rey.material.widget.RelativeLayout analyseButton, infoButton, ideaButton, recommendLayout;
    private ImageView closeImage,backImage;
    private Animation releaseShowAnim, releaseHideAnim;
    /**
     * Captured on the first SHOW_RELEASE broadcast and kept, so later openings of the publish
     * panel reuse the same blurred background.
     */
    private Bitmap screenshot;
    private BitmapDrawable backgroundDrawable;
    private int rewardMoney;
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // REWARD shows the mask and sign-in panel. rewardMoney falls back to 1 when the extra
            // is absent. With no article extra, the title and digest views keep whatever text they
            // had before, and rewardArticle becomes null, which disables the recommend click.
            if (action.equals("REWARD")) {
                rewardMask.setVisibility(View.VISIBLE);
                signInLayout.setVisibility(View.VISIBLE);
                rewardArticle = (Article) intent.getSerializableExtra("article");
                rewardMoney = intent.getIntExtra("rewardMoney",1);
                if(rewardArticle != null){
                    rewardTitleText.setText(rewardArticle.getTitle());
                    hotText.setText(rewardArticle.getDigest());
                }
                virtualMoneyText.setText("金豆 +" + rewardMoney);
                startInAnimation(signInLayout);
                setRewardPanelVisible(true);
            } else if (action.equals("SHOW_RELEASE")) {
                // Only the first SHOW_RELEASE pays for a screen capture and blur; a null capture
                // leaves backImage unchanged and is retried next time.
                if (screenshot == null) {
                    screenshot = captureScreen(currentActivity);
                    if (screenshot != null) {
                        // Glide applies BlurTransformation with radius 25 and sampling 8, so the
                        // screenshot is scaled down by 8 before blurring, which keeps the blur
                        // cheap.
                        Glide.with(currentActivity).load(screenshot).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 8))).into(backImage);
                    }
                }
                // The panel's visibility is set to VISIBLE by the show animation's end listener in
                // initAnimations, which also reveals the close icon.
                releasePanel.startAnimation(releaseShowAnim);
            } else if (action.equals("SHOW_MAIN")) {
                // performClick checks the radio button, which fires its checked-change listener
                // and switches to tab 0, and then runs its click listener as a normal tap would.
                mainTab.performClick();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch check fails the activity finishes before any view is bound or the
        // receiver registered, which is why onDestroy guards on releasePanel.
        if (!LaunchChecker.check(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        StatReporter.reportSession();
        // initListeners attaches listeners to views found by initViews, so initViews must run
        // first or those calls fail on null fields.
        initViews();
        initAnimations();
        initListeners();
        registerActionReceiver();
        ActivityInitializer.init(this);
        // On recreation the fragment manager re-attaches the old fragments itself, so the array
        // takes those instances by tag and switchTab runs with isInit false to avoid adding a
        // second copy of each.
        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
            switchTab(false, 0);
        } else {
            switchTab(true, 0);
        }
        // Upload runs only for a non-blank path that is not the literal string "null";
        // updateUserHead stores "null" after a successful update, so a path is uploaded once.
        if (!DateUtil.isBlank(SessionPrefs.getImgHead()) && !"null".equals(SessionPrefs.getImgHead())) {
            uploadImage(SessionPrefs.getImgHead());
        }
        // backImage is looked up after the receiver is registered, but a SHOW_RELEASE broadcast is
        // handled on the main thread after onCreate returns, so the field is set by then.
        backImage = (ImageView) findViewById(R.id.img_back);
        if (backgroundDrawable != null) {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.avatar_place_holder)).load(backgroundDrawable).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 8))).into(backImage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePanel is non-null only when onCreate passed the launch check, which is also when
        // the receiver was registered, so it marks whether there is anything to unregister.
        if (releasePanel != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Only these three actions reach actionReceiver, and it is registered through
     * ActivityUtils.registerPrivateReceiver rather than the plain activity method.
     */
    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("REWARD");
        filter.addAction("SHOW_RELEASE");
        filter.addAction("SHOW_MAIN");
        ActivityUtils.registerPrivateReceiver(this, actionReceiver, filter);
    }

    private void initViews() {
        releasePanel = (RelativeLayout) findViewById(R.id.rl_release);
        releaseDismissView = findViewById(R.id.view_release_dismiss);
        analyseButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.rl_analyse);
        infoButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.rl_info);
        ideaButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.rl_idea);
        analyseButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        ideaButton.setOnClickListener(this);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl);
        mainTab = (RadioButton) findViewById(R.id.rb_main);
        discoverTab = (RadioButton) findViewById(R.id.rb_discover);
        matchTab = (RadioButton) findViewById(R.id.rb_match);
        myTab = (RadioButton) findViewById(R.id.rb_my);
        tabGroup = (RadioGroup) findViewById(R.id.rg);
        rewardMask = findViewById(R.id.view_background);
        virtualMoneyText = (TextView) findViewById(R.id.tv_virtual_money);
        recommendLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.rl_recomment);
        hotText = (TextView) findViewById(R.id.tv_hot);
        rewardTitleText = (TextView) findViewById(R.id.tv_hot_title);
        signInLayout = (LinearLayout)findViewById(R.id.ll_sign_in);
    }

    private void initListeners() {
        releaseDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the hide animation on the tapped dismiss view itself; the end listener of
                // releaseHideAnim then sets releasePanel to GONE.
                v.startAnimation(releaseHideAnim);
            }
        });
        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePanel.startAnimation(releaseHideAnim);
            }
        });
        // A RadioGroup checks one button at a time, so each checked tab's listener switches to its
        // own index while the unchecked tab only records false.
        mainTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainTabChecked = isChecked;
                if (isChecked) {
                    switchTab(/** 是否是初始化 */
                            false, /** 要显示哪一个Fragment */
                            0
                    );
                }
            }
        });
        // CompoundButton toggles its checked state before invoking the click listener, so the tap
        // that selects the tab already sees mainTabChecked true and opens the window. Example:
        // taps at 0 ms and 300 ms send the "main" broadcast; taps at 0 ms and 600 ms just open a
        // new window.
        mainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainTabChecked) {
                    if (mainTabTapPending) {
                        sendBroadcast(new Intent("main"));
                    } else {
                        mainTabTapPending = true;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mainTabTapPending = false;
                            }
                        }, 500);
                    }
                }
            }
        });
        discoverTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                discoverTabChecked = isChecked;
                if (isChecked) {
                    StatReporter.sendEvent("发现","发现");
                    switchTab(/** 是否是初始化 */
                            false, /** 要显示哪一个Fragment */
                            1
                    );
                }
            }
        });
        // Same double-tap scheme as the main tab, but the action string is "DISCOVER" in capitals,
        // and the device also vibrates when it fires.
        discoverTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discoverTabChecked) {
                    if (discoverTabTapPending) {
                        sendBroadcast(new Intent("DISCOVER"));
                        VibratorUtil.vibrate(currentActivity);
                    } else {
                        discoverTabTapPending = true;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                discoverTabTapPending = false;
                            }
                        }, 500);
                    }
                }
            }
        });
        matchTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                matchTabChecked = isChecked;
                if (isChecked) {
                    StatReporter.sendEvent("比分","比分");
                    switchTab(/** 是否是初始化 */
                            false, /** 要显示哪一个Fragment */
                            2
                    );
                }
            }
        });
        // Same double-tap scheme, broadcasting the lowercase action "match".
        matchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchTabChecked) {
                    if (matchTabTapPending) {
                        sendBroadcast(new Intent("match"));
                    } else {
                        matchTabTapPending = true;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                matchTabTapPending = false;
                            }
                        }, 500);
                    }
                }
            }
        });
        // The last tab keeps no checked flag and has no double-tap handling; it only switches to
        // index 3.
        myTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchTab(/** 是否是初始化 */
                            false, /** 要显示哪一个Fragment */
                            3
                    );
                }
            }
        });
        // Tapping the mask closes the reward overlay and hides the mask and panel at once.
        rewardMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOutAnimation(signInLayout);
                rewardMask.setVisibility(View.GONE);
                signInLayout.setVisibility(View.GONE);
                setRewardPanelVisible(false);
            }
        });
        // Opens the article detail page only when the REWARD broadcast carried an article; the id
        // comes from that article.
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardArticle != null) {
                    startActivityWithExtra(ArticleDetailActivity.class, "id", rewardArticle.getId());
                }
            }
        });
    }

    private void initAnimations() {
        // Both release-panel animations come from the alpha dialog resources; their end listeners,
        // not the callers, decide the panel's final visibility.
        releaseHideAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.anim_alpha_dialog_out);
        releaseShowAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.anim_alpha_dialog_in);
        releaseHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation after setting GONE stops a finished animation that is
                // still attached from drawing the panel again.
                releasePanel.setVisibility(View.GONE);
                releasePanel.clearAnimation();
            }
        });
        releaseShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The close icon becomes visible only once the show animation has finished.
                releasePanel.setVisibility(View.VISIBLE);
                releasePanel.clearAnimation();
                closeImage.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setRewardPanelVisible(boolean isShow) {
    }


/**
 * 根据需要显示的内容 显示该Fragment
 *
 * @param isInit     是否是初始化
 * @param showIndex 要显示的那一页的索引
 */
private void switchTab(boolean isInit, int showIndex) {

    /** 创建事务：开始处理Fragment  */
    transaction = getSupportFragmentManager().beginTransaction();

    // Only a fresh start adds all four fragments with their tags; on a restore they are already
    // attached and adding them again would create duplicates.
    if (isInit) {
        /** 初始化：添加所有Fragment */
        transaction.add(R.id.fl, fragments[0], "tab0");
        transaction.add(R.id.fl, fragments[1], "tab1");
        transaction.add(R.id.fl, fragments[2], "tab2");
        transaction.add(R.id.fl, fragments[3], "tab3");
    }

    // An index outside 0–3 matches no case, so the transaction commits with no change. The commit
    // uses commitAllowingStateLoss, so a switch made after the state is saved does not throw but
    // may not survive a restore.
    switch (showIndex) {
        case 0:
            hideAllFragments();
            showFragment(fragments[0]);
            break;
        case 1:
            hideAllFragments();
            showFragment(fragments[1]);
            break;
        case 2:
            hideAllFragments();

            showFragment(fragments[2]);
            break;
        case 3:
            hideAllFragments();
            showFragment(fragments[3]);
            break;
    }

    /** 提交事务 */
transaction.commitAllowingStateLoss();

}

    /**
     * Hides every tab in the pending transaction; the show that follows for the chosen fragment is
     * applied in the same commit, so exactly one tab ends up visible.
     */
    private void hideAllFragments() {
        hideFragment(fragments[0]);
        hideFragment(fragments[1]);
        hideFragment(fragments[2]);
        hideFragment(fragments[3]);
    }

    private void hideFragment(Fragment frg) {
        transaction.hide(frg);
    }

    private void showFragment(Fragment frg) {
        transaction.show(frg);
    }

    /**
     * Loads a new animation on each call. setAnimation attaches it to play when the view next
     * draws instead of starting it at once.
     */
    private void startInAnimation(View view) {
        inAnim = AnimationUtils.loadAnimation(this, R.anim.activity_picture_in);
        view.setAnimation(inAnim);
    }

    /**
     * 控件退出时的动画效果
     *
     * @param view 要显示动画效果的控件
     */
    private void startOutAnimation(View view) {
        outAnim = AnimationUtils.loadAnimation(this, R.anim.activity_picture_out);
        view.setAnimation(outAnim);
    }

    /**
     * Renders the decor view through its drawing cache and crops off the status bar, taking the
     * top of the visible display frame as that bar's height. Example: on a 1080×1920 display with
     * frame.top 72, the crop starts at y 72 and is 1080×1848. The crop is made before the cache is
     * destroyed.
     */
    private Bitmap captureScreen(Activity activity) {
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        Rect frame = new Rect();
// 取可见区域的顶部作为状态栏高度
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        System.out.println(statusBarHeight);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
// 根据坐标点和需要的宽和高创建bitmap
        Bitmap bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        cv.destroyDrawingCache();
        return bp;
    }

    @Override
    public void onBackPressed() {
        // While the reward mask is showing, back closes the overlay instead of leaving the
        // activity.
        if (rewardMask.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            rewardMask.setVisibility(View.GONE);
            signInLayout.setVisibility(View.GONE);
        }
    }

    private void uploadImage(String path) {
        // Compresses at quality 50 using the same path as source and destination, and uploads the
        // path this call returns.
        String userImage = BitmapUtils.compressImage(path, path, 50);
        CharSequence dataFolder = DateFormat.format("yyyyMMdd", System.currentTimeMillis());
        // The key puts the file in a folder named by the current date in yyyyMMdd form, with a
        // request id as the file name and a .png suffix.
        String fileKey = dataFolder + "/" + DateUtil.generateRequestId() + ".png";
        FileUploader.uploadFile(userImage, fileKey, new LoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(final String uploadUrl) {
                // The upload callback gives a key relative to the image host; it is prefixed with
                // that host to form the URL saved on the user record.
                updateUserHead("http://image.sportsapp.example/" + uploadUrl);
                Log.i("TAG", "addNew:" + uploadUrl);
            }

        }, "image");
    }

    /**
     * Posts headImgUrl as multipart only when it is non-blank. A body code of 200 saves the URL as
     * the avatar and resets the pending path to "null", which stops onCreate from uploading it
     * again. Each failure form shows a network toast.
     */
    private void updateUserHead(final String imageUrl) {
        try {
            RequestParams params = new RequestParams();
            if (!DateUtil.isBlank(imageUrl)) {
                params.put("headImgUrl", imageUrl);
            }
            HttpUtils.postMultipart("http://sportsapp.example/moneyball/api/user/update", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:userUpdate " + response);
                    if (200 == response.optInt("code")) {
                        if (imageUrl != null) {
                            SessionPrefs.setAvatar(imageUrl);
                            SessionPrefs.setImgHead("null");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The three publish buttons follow the same pattern. Until the rules have been read, a
        // dialog is shown first, and its confirm sets the read flag, opens the editor, vibrates
        // and dismisses itself. After that the editor opens directly. Either way the publish panel
        // is hidden at once, even while the dialog is still open.
        switch (v.getId()) {
            case R.id.rl_analyse:
                if (!SessionPrefs.isRead()) {
                    confirmDialog = new CommunityRulesDialog(currentActivity) {
                        @Override
                        public void confirm() {
                            SessionPrefs.setRead(true);
                            currentActivity.startActivity(new Intent(currentActivity, EditAnalyseActivity.class));
                            VibratorUtil.vibrate(currentActivity);
                            confirmDialog.dismiss();
                        }
                    };
                    confirmDialog.show();
                } else {
                    currentActivity.startActivity(new Intent(currentActivity, EditAnalyseActivity.class));
                    VibratorUtil.vibrate(currentActivity);
                }
                releasePanel.setVisibility(View.GONE);
                releasePanel.clearAnimation();
                break;
            case R.id.rl_idea:
                if (!SessionPrefs.isRead()) {
                    confirmDialog = new CommunityRulesDialog(currentActivity) {
                        @Override
                        public void confirm() {
                            SessionPrefs.setRead(true);
                            currentActivity.startActivity(new Intent(currentActivity, EditIdeaActivity.class));
                            VibratorUtil.vibrate(currentActivity);
                            confirmDialog.dismiss();
                        }
                    };
                    confirmDialog.show();
                } else {
                    currentActivity.startActivity(new Intent(currentActivity, EditIdeaActivity.class));
                    VibratorUtil.vibrate(currentActivity);
                }
                releasePanel.setVisibility(View.GONE);
                releasePanel.clearAnimation();
                break;
            case R.id.rl_info:
                if (!SessionPrefs.isRead()) {
                    confirmDialog = new CommunityRulesDialog(currentActivity) {
                        @Override
                        public void confirm() {
                            SessionPrefs.setRead(true);
                            currentActivity.startActivity(new Intent(currentActivity, EditInfoActivity.class));
                            VibratorUtil.vibrate(currentActivity);
                            confirmDialog.dismiss();
                        }
                    };
                    confirmDialog.show();
                } else {
                    currentActivity.startActivity(new Intent(currentActivity, EditInfoActivity.class));
                    VibratorUtil.vibrate(currentActivity);
                }
                releasePanel.setVisibility(View.GONE);
                releasePanel.clearAnimation();
                break;
        }
    }

}
