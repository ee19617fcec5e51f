/*
 * Shows one user's profile screen. The user id from the launching intent drives a first
 * authenticated request, and its result fills the collapsing header with name, role badge,
 * signature, counts, avatar, background and follow button. The same result builds one mixed feed
 * list that a RecyclerView adapter shows. That list, the cached name, avatar and role, and the
 * page counter are shared with the load-more request, which appends further articles to the same
 * list. onCreate must read the id before building views, because view setup already starts the
 * first request; the follow button changes its look only after the server answers with code 200.
 */
package com.talrelix.moneyball.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.PersonalHomePageAdapterNew;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.PersonalInfo;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.view.CircleWhiteEdgeImageView;
import com.talrelix.moneyball.view.imagewatcher.DecorationLayout;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.talrelix.moneyball.view.loadingCircle.SpinKitView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DimensionUtil;
import unnamed.HttpUtils;
import com.bumptech.glide.Glide;
import unnamed.ImageWatcherImageLoader;
import unnamed.LoadingPointDialogFactory;
import unnamed.LoadingViewProvider;
import com.gyf.barlibrary.ImmersionBar;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

/**
 * 个人首页
 */
public class PersonalHomePageActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    /**
     * Full-screen picture viewer used here for the avatar and handed to the adapter;
     * decorationLayout is attached to it as both its extra view and a page listener.
     */
    private ImageWatcherHelper imageWatcherHelper;

    private DecorationLayout decorationLayout;

    private ImageView parallaxImage;
    private ImageView backgroundView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    private CircleWhiteEdgeImageView avatarView;

    private RelativeLayout contentLayout;
    private RelativeLayout avatarLayout;

    private TextView nameView;
    private ImageView sexIcon;
    private TextView autographView;
    private TextView favCountView;

    private TextView attentionCountView;

    private com.rey.material.widget.TextView attentionButton;
    private com.rey.material.widget.ImageView backButton;

    private Toolbar toolbar;
    private ButtonBarLayout buttonBarLayout;
    private RecyclerView recyclerView;
    private PersonalHomePageAdapterNew adapter;
    /**
     * Mixed list in display order: section title Strings, Album objects, the marker string
     * "private", an Integer count and Article objects. The adapter receives this same instance, so
     * every change here must be followed by a notify call on the adapter. Being copy-on-write,
     * each add or remove copies the backing array.
     */
    private List feedItems;
    private Dialog loadingDialog;
    /**
     * Result of the first request; null until it succeeds, and only replaced when that request
     * runs again.
     */
    private PersonalInfo personalInfo;

    private SpinKitView loadingView;
    private SmartRefreshLayout refreshLayout;

    private String userId;
    /**
     * Follow state last confirmed by the server; a tap on the button always requests the opposite
     * of it.
     */
    private boolean attended;
    /**
     * Full album list from the first response, kept so the expand action can insert the albums
     * left out of the collapsed section.
     */
    private List<Album> albums;
    /**
     * Copied from the first response so that articles from later pages get the same author name,
     * avatar url and role.
     */
    private String nickName;
    private String headImgUrl;
    private Integer role;
    /**
     * True for any sex value other than 2, including a value the server leaves unset.
     */
    private boolean male;

    /**
     * Together these flags make the status-bar font switch once per transition: headerFixed true
     * means the collapsed state was entered with the dark font applied, headerExpanded true means
     * that switch has not happened yet.
     */
    boolean headerFixed = false;
    boolean headerExpanded = true;

    /**
     * Page last loaded, starting at 1; only a successful, non-empty load-more raises it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;


    {
        // Runs before onCreate, so the list exists before any request is sent.
        feedItems = new CopyOnWriteArrayList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);
        // Must come before initViews, since initViews ends by calling loadUserInfo, which puts
        // userId into the request path.
        loadIntentUserId();
        initViews();
        // Attaches listeners to fields that initViews has just filled; calling it earlier would
        // hit null views.
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page-timing key is started here and ended in onPause, so only time while the
        // screen is in the foreground is counted.
        GoldenBallApplication.analyticsAgent.onPageStart("\u4e2a\u4eba\u9875\u505c\u7559\u65f6\u95f4");
    }

    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.onPageEnd("\u4e2a\u4eba\u9875\u505c\u7559\u65f6\u95f4");
    }

    private void loadIntentUserId() {
        userId = getIntent().getStringExtra("id");
    }

    private void initViews() {

        contentLayout = (RelativeLayout) findViewById(R.id.rl);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);

        loadingDialog = LoadingPointDialogFactory.createLoadingPointDialog(this, "");
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);

        titleView = (TextView) this.findViewById(R.id.tv_title);
        nameView = (TextView) this.findViewById(R.id.tv_name);
        sexIcon = (ImageView) this.findViewById(R.id.img_sex);
        autographView = (TextView) this.findViewById(R.id.tv_autograph);
        favCountView = (TextView) this.findViewById(R.id.tv_fav_count);
        attentionCountView = (TextView) this.findViewById(R.id.tv_attention_count);
        avatarView = (CircleWhiteEdgeImageView) this.findViewById(R.id.img_admin);
        attentionButton = (com.rey.material.widget.TextView) this.findViewById(R.id.tv_attention);
        parallaxImage = (ImageView) this.findViewById(R.id.iv_parallax);
        backgroundView = (ImageView) this.findViewById(R.id.iv_backg);
        appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar);
        buttonBarLayout = (ButtonBarLayout) this.findViewById(R.id.buttonBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        backButton = (com.rey.material.widget.ImageView) this.findViewById(R.id.iv_back);

        // Lets ImmersionBar account for the status bar when placing the toolbar; the same
        // immersionBar instance is later re-initialised with a different status-bar font.
        immersionBar.titleBar(toolbar)
               .init();


        // RecyclerView
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        // setup RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // ImageWatcherHelper
        decorationLayout = new DecorationLayout(this);
        // The viewer loads images through ImageWatcherImageLoader, shows error_picture when one
        // fails and uses LoadingViewProvider for its loading UI; the long-press and state
        // listeners are registered with empty bodies.
        imageWatcherHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(ImageView pictureImageView, Uri pictureUrl, int position) {

                    }
                })
                .addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(ImageWatcher watcher, int position, Uri uri, int actionFlag) {

                    }

                    @Override
                    public void onStateChangeUpdate(ImageWatcher watcher, ImageView clicked, int position, Uri uri, float animatedValue, int actionFlag) {

                    }
                })
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        // Completes the two-way link: the overlay was registered on the helper above and now
        // receives the helper itself.
        decorationLayout.attachImageWatcher(imageWatcherHelper);

        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        // Only pull-up load-more is used on this screen; pull-to-refresh is switched off.
        refreshLayout.setEnableRefresh(false);

        // Starts the first request as the last step, after every view field its callback writes to
        // has been found.
        loadUserInfo();
    }

    private void initListeners() {


        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Both header images are shifted by the app bar's current vertical offset, which
                // is 0 when fully open and negative while collapsing.
                parallaxImage.setTranslationY(verticalOffset);
                backgroundView.setTranslationY(verticalOffset);


                // Matches only when the offset equals exactly 220dp in pixels less the toolbar
                // height; for example, with 660px and a 168px toolbar this branch runs only at
                // offset -492, and every other offset goes to the else branch.
                if ((Math.abs(verticalOffset)) == (DimensionUtil.dp2px(220.0F) - toolbar.getHeight())) {
                    // Dark font is applied only on the first arrival at that offset and only where
                    // ImmersionBar reports dark-font support; without support the flags stay
                    // unchanged, so the else branch never resets the font.
                    if (headerExpanded && ImmersionBar.isSupportStatusBarDarkFont()) {
                        immersionBar.statusBarDarkFont(true).init();
                        headerFixed = true;
                        headerExpanded = false;
                    }
                    buttonBarLayout.setVisibility(View.VISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.white);

                } else {
                    // Restores the light font once, on the first offset away from the collapsed
                    // position.
                    if (headerFixed) {
                        immersionBar.statusBarDarkFont(false).init();
                        headerFixed = false;
                        headerExpanded = true;
                    }
                    // The button bar is hidden and the scrim cleared on every other offset, not
                    // just on the transition.
                    buttonBarLayout.setVisibility(View.INVISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                }
            }
        });

        backButton.setOnClickListener(this);

        // Registering a listener makes the app bar clickable, so taps on it are taken here and do
        // nothing.
        appBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        attentionButton.setOnClickListener(this);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the first response to have arrived; with no avatar url the viewer is not
                // opened.
                if (personalInfo != null && personalInfo.getHeadImgUrl().length() != 0) {
                    List<Uri> listUri = new ArrayList<>();
                    // A path that does not start with "http" is joined to the image host prefix,
                    // the same rule loadUserInfo uses for loading the avatar.
                    if (!personalInfo.getHeadImgUrl().startsWith("http")) {
                        listUri.add(Uri.parse("http://image.sportsapp.example/" + personalInfo.getHeadImgUrl()));
                    } else {
                        listUri.add(Uri.parse(personalInfo.getHeadImgUrl()));
                    }
                    // The viewer gets one image at position 0, mapped to the avatar view that was
                    // tapped.
                    SparseArray<ImageView> imageViewSparseArray = new SparseArray<>();
                    imageViewSparseArray.put(0, avatarView);
                    imageWatcherHelper.show(avatarView, imageViewSparseArray, listUri);
                }
            }
        });

        // Each pull-up requests the next page; every path in loadNextPage calls finishLoadmore so
        // the footer leaves its loading state.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
    }


    /**
     * Fetches the profile and the first page of articles in one authenticated GET using pageIndex
     * (1 at this point) and pageSize. A body code other than 200 shows a toast and closes the
     * screen, while a transport failure only dismisses the dialog and shows a toast, leaving the
     * screen open.
     */
    private void loadUserInfo() {
        try {
            RequestParams params = new RequestParams();
            HttpUtils.getWithAuth("http://api.sportsapp.example/api/user/" + userId + "?page=" + pageIndex + "&&size=" + pageSize, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getUserDetailUrl " + response);
                    int code = response.optInt("code");
                    if (200 == code) {
                        // The profile sits under "data" in the response envelope and is mapped
                        // with the shared gson instance.
                        personalInfo = gson.fromJson(response.optString("data"), PersonalInfo.class);
                        //填充信息
                        titleView.setText(personalInfo.getNickName());
                        nameView.setText(personalInfo.getNickName());

                        // Role 3 shows the second child of the avatar layout and every other role
                        // hides it, so this depends on the child order in the layout.
                        if (personalInfo.getRole() == 3) {
                            avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        } else {
                            avatarLayout.getChildAt(1).setVisibility(View.GONE);
                        }

                        if (personalInfo.getSex() == 2) {
                            male = false;
                        } else {
                            male = true;
                        }

                        // An empty signature hides the view rather than leaving a blank line.
                        if (personalInfo.getAutograph().length() != 0) {
                            autographView.setText(personalInfo.getAutograph());
                        } else {
                            autographView.setVisibility(View.GONE);
                        }

                        // Appending "" turns the int counts into text, so setText does not treat
                        // them as resource ids.
                        favCountView.setText(personalInfo.getArticleFavoriteNum() + "");
                        attentionCountView.setText(personalInfo.getAttentionUserNum() + "");

                        // With an empty avatar url the avatar view keeps whatever it shows from
                        // the layout.
                        if (personalInfo.getHeadImgUrl().length() != 0) {
                            if (personalInfo.getHeadImgUrl().startsWith("http")) {
                                Glide.with(currentActivity).load(personalInfo.getHeadImgUrl()).into(avatarView);
                            } else {
                                Glide.with(currentActivity).load("http://image.sportsapp.example/" + personalInfo.getHeadImgUrl()).into(avatarView);
                            }
                        }

                        // An empty background url falls back to the default_home_page image.
                        if (personalInfo.getBackgroundImgUrl().length() != 0) {
                            if (personalInfo.getBackgroundImgUrl().startsWith("http")) {
                                Glide.with(currentActivity).load(personalInfo.getBackgroundImgUrl()).into(parallaxImage);
                            } else {
                                Glide.with(currentActivity).load("http://image.sportsapp.example/" + personalInfo.getBackgroundImgUrl()).into(parallaxImage);
                            }
                        } else {
                            Glide.with(getApplicationContext()).load(R.mipmap.default_home_page).into(parallaxImage);
                        }
                        // The cached flag and the button come from the same server value, so the
                        // first tap requests the opposite of what is shown.
                        attended = personalInfo.isAttention();
                        updateAttentionButton(personalInfo.isAttention(), attentionButton);

                        // Cleared so that a repeated load does not append a second copy of every
                        // section.
                        if (feedItems.size() != 0) {
                            feedItems.clear();
                        }
                        // No albums adds nothing; 1 or 2 albums add a title and all albums; 3 or
                        // more add a title, the first two and an expand label. For 5 albums the
                        // list starts [title, a0, a1, expand], which is the layout onMoreClick
                        // relies on.
                        albums = personalInfo.getManageSpeicals();
                        if (albums.size() > 0) {
                            if (personalInfo.getSex() != 2) {
                                feedItems.add("\u4ed6\u7ba1\u7406\u7684 " + albums.size() + " \u4e2a\u4e13\u8f91");
                            } else {
                                feedItems.add("\u5979\u7ba1\u7406\u7684 " + albums.size() + " \u4e2a\u4e13\u8f91");
                            }
                            if (albums.size() > 2) {
                                feedItems.add(albums.get(0));
                                feedItems.add(albums.get(1));
                                if (personalInfo.getSex() != 2) {
                                    feedItems.add("\u5c55\u5f00\u4ed6\u7684\u5168\u90e8\u4e13\u8f91");
                                } else {
                                    feedItems.add("\u5c55\u5f00\u5979\u7684\u5168\u90e8\u4e13\u8f91");
                                }
                            } else {
                                feedItems.addAll(albums);
                            }
                        }
                        // A private profile gets the marker string instead of the followed-albums
                        // count; a public profile with a count of 0 adds nothing.
                        if (personalInfo.isPrivate()) {
                            feedItems.add("private");
                        } else {
                            if (personalInfo.getAttentionSpecialNum() != 0) {
                                feedItems.add(personalInfo.getAttentionSpecialNum());
                            }
                        }
                        List<Article> articleList = personalInfo.getArticles();
                        nickName = personalInfo.getNickName();
                        headImgUrl = personalInfo.getHeadImgUrl();
                        role = personalInfo.getRole();
                        // Every article on this page belongs to this user, so each gets the
                        // profile's name, avatar url and a User built from the role.
                        for (Article bean : articleList) {
                            bean.setName(personalInfo.getNickName());
                            bean.setHeadImgUrl(personalInfo.getHeadImgUrl());
                            bean.setUser(new User(personalInfo.getRole()));
                        }
                        if (personalInfo.getTotalSize() != 0) { //动态数为0的时候不显示title
                            if (personalInfo.getSex() != 2) {
                                feedItems.add("\u4ed6\u7684" + personalInfo.getTotalSize() + "\u6761\u52a8\u6001");
                            } else {
                                feedItems.add("\u5979\u7684" + personalInfo.getTotalSize() + "\u6761\u52a8\u6001");
                            }
                            feedItems.addAll(articleList);
                        }

                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // A new adapter is built on each successful load, receiving the shared
                        // list, the viewer, the user id and the male flag.
                        adapter = new PersonalHomePageAdapterNew(feedItems, currentActivity, imageWatcherHelper, userId, male);
                        recyclerView.setAdapter(adapter);
                        // Content is shown and the spinner hidden 500 ms after the adapter is set,
                        // not at once.
                        contentLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                        }, 500);

                        if (adapter != null) {
                            adapter.setMoreClickListener(new PersonalHomePageAdapterNew.OnMoreClickListener() {


                                @Override
                                public void onMoreClick() {
                                    Log.i("TAG", "onExpandAlbums: ");
                                    // With 5 albums the list begins [title, a0, a1, expand, …]:
                                    // two removals at index 1 give [title, expand, …], inserting
                                    // all 5 albums at 1 puts expand at index 6, which is
                                    // albums.size() + 1 and is removed last. With fewer than 4
                                    // items nothing changes.
                                    if (feedItems.size() > 3) {
                                        feedItems.remove(1);
                                        feedItems.remove(1);
                                        feedItems.addAll(1, albums);
                                        feedItems.remove(albums.size() + 1);
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            });
                        }
                    } else {
                        // An answer that arrives but has a code other than 200 closes the screen.
                        ToastUtil.showToast("\u52a0\u8f7d\u5931\u8d25");
                        finish();
                    }
                }

                // The three onFailure overloads cover an error body parsed as a JSON object, as a
                // JSON array, or left as raw text; each dismisses the dialog and shows the same
                // toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast("Network problem");
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests pageIndex + 1. After the first load pageIndex is 1, so page 2 is asked for; a
     * success with articles sets it to 2, while an empty page, a null profile or a failure leaves
     * it at 1, so the next pull asks for page 2 again.
     */
    private void loadNextPage() {
        try {
            HttpUtils.getWithAuth("http://api.sportsapp.example/api/user/" + userId + "?page=" + (pageIndex + 1) + "&&size=" + pageSize, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    int code = response.optInt("code");
                    if (200 == code) {
                        // This local shadows the field, so the header data and the cached profile
                        // stay as the first load set them.
                        PersonalInfo personalInfo = gson.fromJson(response.optString("data"), PersonalInfo.class);
                        if (personalInfo == null) {
                            refreshLayout.finishLoadmore();
                            return;
                        }
                        List<Article> articleList = personalInfo.getArticles();
                        if (articleList == null || articleList.size() <= 0) {
                            refreshLayout.finishLoadmore();
                            return;
                        }
                        // Articles go after all sections; filling their author fields after adding
                        // still reaches the listed items, because the list holds these same
                        // objects and the adapter is only notified afterwards.
                        feedItems.addAll(articleList);
                        for (Article bean : articleList) {
                            bean.setName(nickName);
                            bean.setHeadImgUrl(headImgUrl);
                            bean.setUser(new User(role));
                        }
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // Also stops the footer when building or sending the request throws.
            refreshLayout.finishLoadmore();
            e.printStackTrace();
        }
    }


    /**
     * Selected state and label (been_attention or attention) are always set together from one
     * flag.
     */
    private void updateAttentionButton(boolean attention, com.rey.material.widget.TextView attentionButton) {
        attentionButton.setSelected(attention);
        if (attention) {
            attentionButton.setText(R.string.been_attention);
        } else {
            attentionButton.setText(R.string.attention);
        }
    }

    /**
     * Only the back button and the follow button are routed to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_attention:
                // Sends the opposite of the confirmed state; taps before a reply all send the same
                // value, because attended changes only on success.
                requestAttention(!attended);
                break;
        }
    }


    /**
     * Posts the profile's id and the wanted state as a multipart form, vibrating once on the tap
     * and again on success. A reply with a code other than 200 leaves the flag and the button
     * unchanged and shows no toast.
     */
    private void requestAttention(final boolean attention) {
        try {
            RequestParams params = new RequestParams();
            VibratorUtil.vibrate(currentActivity);
            // Reads the id from personalInfo, which is only set once the first request has
            // succeeded.
            params.put("mediaUserId", personalInfo.getId());
            params.put("subscribe", attention);
            HttpUtils.postMultipart("http://api.sportsapp.example/api/user/subscribeMedia", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    int code = response.optInt("code");
                    if (200 == code) {
                        attended = attention;
                        updateAttentionButton(attention, attentionButton);
                        VibratorUtil.vibrate(currentActivity);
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
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
