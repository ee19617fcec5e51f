/*
 * Profile screen for the signed-in user. It fetches the user's info, stores it in
 * GoldenBallApplication.userInfo and SessionPrefs, and shows the avatar twice (sharp, and blurred
 * behind it), the nickname and the virtual money balance. The role and article count from that
 * same object decide what the album and author-entry rows open. Each resume refreshes two
 * unread-message markers, and from the second resume on it also reloads the user info. Row clicks
 * open other activities, most with a custom transition, and the logout text clears the session and
 * opens the welcome screen.
 */
package com.talrelix.moneyball.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.MyHomePageActivity;
import com.talrelix.moneyball.activity.SubscribeActivity;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
import com.talrelix.moneyball.activity.loginRegister.WelcomeActivity;
import com.talrelix.moneyball.activity.my.ApplyActivity;
import com.talrelix.moneyball.activity.my.AuthorEnterActivity;
import com.talrelix.moneyball.activity.my.MyCreateAlbumActivity;
import com.talrelix.moneyball.activity.my.MyGoldActivity;
import com.talrelix.moneyball.activity.my.MyInfoSettingActivity;
import com.talrelix.moneyball.activity.my.NotifyMsgActivity;
import com.talrelix.moneyball.activity.my.PushActivity;
import com.talrelix.moneyball.activity.my.SettingActivity;
import com.talrelix.moneyball.activity.my.UpdateInterestActivity;
import com.talrelix.moneyball.activity.my.WechatPublicActivity;
import com.talrelix.moneyball.bean.UserInfo;
import com.talrelix.moneyball.view.CircleWhiteEdgeImageView;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;

import org.apache.http.Header;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import unnamed.HttpUtils;
import unnamed.UserSession;
import unnamed.BlurTransformation;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private CircleWhiteEdgeImageView avatarView;
    private ImageView avatarBackView;
    private com.rey.material.widget.TextView editTextView;
    private ImageView editImage;
    private TextView nameView;
    private TextView virtualMoneyView;
    private RoundRectImageView notifyImage;
    private RelativeLayout notifyLayout;
    private RoundRectImageView moneyImage;
    private RelativeLayout moneyLayout;
    private RoundRectImageView pushImage;
    private RelativeLayout pushLayout;
    private RoundRectImageView subImage;
    private RelativeLayout subLayout;
    private RoundRectImageView publicNumImage;
    private RelativeLayout publicNumLayout;
    private RoundRectImageView albumImage;
    private RelativeLayout albumLayout;
    private TextView authorEnterView;
    private RelativeLayout authorEnterLayout;
    private RelativeLayout interestLayout;
    private TextView redPointView;
    private TextView newSpecialView;
    private RelativeLayout myInfoLayout;
    private ImageView settingButton;
    private TextView logoutView;

    /**
     * False until the first onResume. initViews already calls loadUserInfo when the view is built,
     * so the first resume skips that call and later resumes reload it.
     */
    private boolean hasResumedBefore;

    /**
     * Parses the data field of the user info response into UserInfo.
     */
    private Gson gson = new Gson();
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Fetches the current user's info. On code 200, the data field is parsed, stored globally,
     * then written to the views and to SessionPrefs. On code 1000, the login screen opens and the
     * session is logged out. Any other code is ignored, and a network failure only logs and shows
     * a toast.
     */
    private void loadUserInfo() {
        try {
            HttpUtils.getWithAuth("http://app.example/moneyball/api/userInfo", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccessUserInfo: " + response);
                    if(200 == response.optInt("code")){
                        GoldenBallApplication.userInfo = gson.fromJson(response.optString("data"), UserInfo.class);
                        // A missing or empty data field parses to null, and returning here leaves
                        // the views showing whatever they showed before.
                        if (GoldenBallApplication.userInfo == null) return ;
                        //设置头像
                        if(getActivity() != null && GoldenBallApplication.userInfo.getHeadImgUrl().length() != 0){
                            //判断是否包含http
                            if(GoldenBallApplication.userInfo.getHeadImgUrl().startsWith("http")){
                                // The avatar is loaded only while the fragment has an activity and
                                // the URL is non-empty. An address starting with "http" is used as
                                // is. Anything else is treated as a path and prefixed with the
                                // image host, so "avatars/7.png" becomes that host followed by
                                // "avatars/7.png".
                                Glide.with(getActivity()).load(GoldenBallApplication.userInfo.getHeadImgUrl()).into(avatarView);
                                //模糊
                                Glide.with(getActivity()).setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.avatar_place_holder))
                                        .load(GoldenBallApplication.userInfo.getHeadImgUrl())
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation()).diskCacheStrategy(DiskCacheStrategy.NONE))
                                        .into(avatarBackView);
                                //存一份头像地址
                                SessionPrefs.setAvatar(GoldenBallApplication.userInfo.getHeadImgUrl());
                            }else{
                                // Same two loads as the branch above, but with the host prefix.
                                // Here the blurred load keeps Glide's default disk caching, while
                                // the branch above turns it off with DiskCacheStrategy.NONE. The
                                // saved avatar address is the full prefixed one.
                                Glide.with(getActivity()).load("http://image.app.example/" + GoldenBallApplication.userInfo.getHeadImgUrl()).into(avatarView);
                                Glide.with(getActivity()).setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.avatar_place_holder))
                                        .load("http://image.app.example/" + GoldenBallApplication.userInfo.getHeadImgUrl())
                                        .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                                        .into(avatarBackView);
                                //存一份头像地址
                                SessionPrefs.setAvatar("http://image.app.example/" + GoldenBallApplication.userInfo.getHeadImgUrl());
                            }
                        }
                        //判断是否是作者
                        if(GoldenBallApplication.userInfo.getRole() == 3){
                            // Role 3 hides the author-entry row. Nothing here shows it again, so
                            // for any other role the row keeps the visibility set by the layout.
                            authorEnterLayout.setVisibility(View.GONE);
                        }
                        nameView.setText(GoldenBallApplication.userInfo.getNickName());
                        // Appending an empty string turns the balance into a String before it is
                        // passed to setText.
                        virtualMoneyView.setText(GoldenBallApplication.userInfo.getVirtualMoney() + "");
                        //保存个人信息
                        SessionPrefs.setNick(GoldenBallApplication.userInfo.getNickName());
                        // Sex and signature are cached in SessionPrefs together with the nickname
                        // on the line above and the avatar address saved earlier.
                        SessionPrefs.setSex(GoldenBallApplication.userInfo.getSex());
                        SessionPrefs.setSignature(GoldenBallApplication.userInfo.getAutograph());
                    }else if (1000 == response.optInt("code")){
                        //前往登录页面
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        // Code 1000 sends the user to the login screen and ends the session; the
                        // views keep what they showed.
                        UserSession.getInstance().logout();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether there are new messages, with no type parameter. If data is true the red dot is
     * shown, otherwise it is hidden. A code other than 200 leaves the dot as it was.
     */
    private void loadNewMsgBadge() {
        try {
            HttpUtils.getWithAuth("http://app.example/moneyball/api/notify/getNewMsg", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:initInterestSpecialList " + response);
                    if(200 == response.optInt("code")){
                        // optBoolean gives false when data is missing or can't be read as a
                        // boolean, so such a response hides the dot.
                        if (response.optBoolean("data")) {
                            redPointView.setVisibility(View.VISIBLE);
                        } else {
                            redPointView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint as loadNewMsgBadge but with type 4. The answer drives newSpecialView instead
     * of the red dot, with the same handling of non-200 codes and missing data.
     */
    private void loadSpecialMsgBadge(){
        try {
            RequestParams params = new RequestParams();
            params.put("type", 4);
            HttpUtils.getWithAuth("http://app.example/moneyball/api/notify/getNewMsg", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:showSpecialNewMsg " + response);
                    if(200 == response.optInt("code")){
                        if (response.optBoolean("data")) {
                            newSpecialView.setVisibility(View.VISIBLE);
                        } else {
                            newSpecialView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a request to clear the badge and only logs the response. It is sent just before the
     * notifications screen opens, and nothing waits for it.
     */
    private void clearBadge() {
        try {
            HttpUtils.postWithAuth("http://app.example/moneyball/api/user/clearBadge", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:clearBadgeUrl " + response);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stops the page-load timing before the base class builds the view.
        GoldenBallApplication.analyticsAgent.endTiming("我的页load");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void inflateLayout(int layoutResId, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Logs only whether a token is stored, not the token itself. The layoutResId argument is
        // ignored, and fragment_my is always inflated into rootView.
        Log.i("TAG", "setContentViewToken: " + (SessionPrefs.getToken() != null));
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    protected void initViews(View view) {
        newSpecialView = (TextView) view.findViewById(R.id.tv_new_special);
        redPointView = (TextView) view.findViewById(R.id.tv_red_point);
        logoutView = (TextView) view.findViewById(R.id.tv_logout);
        settingButton = (ImageView) view.findViewById(R.id.img_setting);
        settingButton.setOnClickListener(this);
        avatarView = (CircleWhiteEdgeImageView) view.findViewById(R.id.img_avatar);
        avatarBackView = (ImageView) view.findViewById(R.id.img_avatar_back);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setOnClickListener(this);
        notifyImage = (RoundRectImageView) view.findViewById(R.id.image_notify);
        notifyImage.setOnClickListener(this);
        notifyLayout = (RelativeLayout) view.findViewById(R.id.rl_notify);
        notifyLayout.setOnClickListener(this);
        moneyImage = (RoundRectImageView) view.findViewById(R.id.image_money);
        moneyImage.setOnClickListener(this);
        virtualMoneyView = (TextView) view.findViewById(R.id.tv_virtual_money);
        moneyLayout = (RelativeLayout) view.findViewById(R.id.rl_money);
        moneyLayout.setOnClickListener(this);
        pushImage = (RoundRectImageView) view.findViewById(R.id.image_push);
        pushImage.setOnClickListener(this);
        pushLayout = (RelativeLayout) view.findViewById(R.id.rl_push);
        pushLayout.setOnClickListener(this);
        subImage = (RoundRectImageView) view.findViewById(R.id.image_sub);
        subImage.setOnClickListener(this);
        subLayout = (RelativeLayout) view.findViewById(R.id.rl_sub);
        subLayout.setOnClickListener(this);
        publicNumImage = (RoundRectImageView) view.findViewById(R.id.image_public_num);
        publicNumImage.setOnClickListener(this);
        publicNumLayout = (RelativeLayout) view.findViewById(R.id.rl_public_num);
        publicNumLayout.setOnClickListener(this);
        interestLayout = (RelativeLayout) view.findViewById(R.id.rl_interest);
        interestLayout.setOnClickListener(this);
        albumImage = (RoundRectImageView) view.findViewById(R.id.image_album);
        albumImage.setOnClickListener(this);
        albumLayout = (RelativeLayout) view.findViewById(R.id.rl_album);
        albumLayout.setOnClickListener(this);
        authorEnterLayout = (RelativeLayout) view.findViewById(R.id.rl_author_enter);
        authorEnterLayout.setOnClickListener(this);
        authorEnterView = (TextView) view.findViewById(R.id.tv_author_enter);
        authorEnterView.setOnClickListener(this);
        myInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_my_info);
        myInfoLayout.setOnClickListener(this);
        editTextView = (com.rey.material.widget.TextView) view.findViewById(R.id.tv_edit);
        editImage = (ImageView) view.findViewById(R.id.img_edit);
        editTextView.setOnClickListener(this);
        editImage.setOnClickListener(this);

        // Requests user info as soon as the views are bound; its success handler writes to these
        // views, so the views must be found first. This call is why onResume skips its first load.
        loadUserInfo();
    }

    @Override
    protected void initListeners() {
        // Logout is the only listener set here; the other listeners are set in initViews as each
        // view is found.
        logoutView.setOnClickListener(this);
    }

    /**
     * Routes clicks by view id. Views that have this listener but no case below, such as the name
     * and the round row icons, do nothing when tapped.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.img_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            // The edit text opens the info settings screen, while the edit icon and the info row
            // open the user's home page.
            case R.id.tv_edit:
                intent = new Intent(getActivity(), MyInfoSettingActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.img_edit:
            case R.id.rl_my_info:
                // Needs loaded user info for the id extra; before the first successful load these
                // taps do nothing.
                if (GoldenBallApplication.userInfo != null) {
                    intent = new Intent(getActivity(), MyHomePageActivity.class);
                    intent.putExtra("id", GoldenBallApplication.userInfo.getId());
                    startActivity(intent);
                    animateActivityTransition();
                }
                break;
            case R.id.rl_notify:
                // Asks the server to clear the badge without waiting for the reply, then opens the
                // notifications screen.
                clearBadge();
                intent = new Intent(getActivity(), NotifyMsgActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.rl_money:
                intent = new Intent(getActivity(), MyGoldActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.rl_push:
                intent = new Intent(getActivity(), PushActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.rl_sub:
                intent = new Intent(getActivity(), SubscribeActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.rl_public_num:
                intent = new Intent(getActivity(), WechatPublicActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.rl_interest:
                intent = new Intent(getActivity(), UpdateInterestActivity.class);
                startActivity(intent);
                animateActivityTransition();
                break;
            case R.id.rl_album:
                //判断用户是否是签约作者
                if (GoldenBallApplication.userInfo == null) break;
                // A role above 1 opens the album screen with no extras. Role 0 or 1 opens the same
                // screen with a role extra of 1. Taps before user info has loaded do nothing.
                if (GoldenBallApplication.userInfo.getRole() > 1) {
                    intent = new Intent(getActivity(), MyCreateAlbumActivity.class);
                    startActivity(intent);
                    animateActivityTransition();
                } else {//申请成为签约作者
                    intent = new Intent(getActivity(), MyCreateAlbumActivity.class);
                    intent.putExtra("role", 1);
                    startActivity(intent);
                    animateActivityTransition();
                }
                break;
            case R.id.rl_author_enter:
            case R.id.tv_author_enter:
                if(GoldenBallApplication.userInfo != null){
                    // Fewer than 10 articles opens the author-entry screen. Ten or more opens
                    // ApplyActivity with the stored token appended to the URL, plus a title.
                    // Neither path calls animateActivityTransition, so both use the default
                    // animation.
                    if(GoldenBallApplication.userInfo.getArticleNum() < 10){
                        intent = new Intent(getActivity(), AuthorEnterActivity.class);
                        startActivity(intent);
                    }else{
                        intent = new Intent(getActivity(), ApplyActivity.class);
                        String url = "http://app.example/app/?token=";
                        intent.putExtra("url", url + SessionPrefs.getToken());
                        intent.putExtra("title", "自媒体申请");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_logout:
                // Logs out, clears the stored session data, then opens the welcome screen; the
                // hosting activity is not finished here.
                UserSession.getInstance().logout();
                SessionPrefs.clearSession();
                startActivity(new Intent(getActivity(), WelcomeActivity.class));
                break;
        }
    }

    /**
     * Must run right after startActivity, because overridePendingTransition applies to the
     * transition just started. It needs a non-null activity and is called only from onClick here.
     */
    public void animateActivityTransition() {
        getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the user-info reload on the first resume because initViews has just requested it.
        // Both badges reload on every resume.
        if (hasResumedBefore) {
            loadUserInfo();
        }
        hasResumedBefore = true;
        loadNewMsgBadge();
        loadSpecialMsgBadge();
        // The stay timing starts here and ends in onPause.
        GoldenBallApplication.analyticsAgent.startTiming("我的停留时间");
    }

    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.endTiming("我的停留时间");
    }
}
