/*
 * Shows a user's profile page, identified by the "id" extra, with a collapsing header, a mixed
 * list of albums and posts, a follow button and a background picker. Creating the activity reads
 * the id, then initViews builds the views and the adapter over the shared items list and starts
 * loadUserDetail, which fetches page 1 and rebuilds items. Load-more fetches later pages and
 * appends their articles to the same list. The follow button and the background picker each send a
 * POST. Each resume after the first reloads the detail.
 */
package com.talrelix.moneyball.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.talrelix.moneyball.adapter.MyPersonalHomePageAdapterNew;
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

import unnamed.ChangeBackDialog;
import unnamed.DimensionUtil;
import com.bumptech.glide.Glide;
import unnamed.ImageWatcherImageLoader;
import unnamed.LoadingPointDialogFactory;
import unnamed.LoadingViewProvider;
import com.gyf.barlibrary.ImmersionBar;
import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

public class MyHomePageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * These two flags are kept opposite so the status bar font is switched only when the app bar
     * crosses the collapsed state, not on every offset callback.
     */
    boolean darkStatusBar = false;
    boolean lightStatusBar = true;
    private TextView titleText;
    private TextView nameText;
    private TextView autographText;

    private SpinKitView loadingView;
    private RelativeLayout avatarLayout, contentLayout;
    private TextView favCountText;
    private CircleWhiteEdgeImageView headImageView;
    private ImageView backgroundImageView;

    private TextView attentionCountText;
    private ChangeBackDialog backgroundDialog;
    private Dialog loadingDialog;
    private com.rey.material.widget.TextView attentionButton;

    private MyPersonalHomePageAdapterNew adapter;
    private RecyclerView recyclerView;

    private Toolbar toolbar;

    private ButtonBarLayout buttonBarLayout;

    private CollapsingToolbarLayout collapsingToolbar;

    private AppBarLayout appBar;

    private SmartRefreshLayout refreshLayout;

    private com.rey.material.widget.ImageView backButton;

    /**
     * The single list the adapter renders, holding Strings (section headers and the expand row),
     * Album objects, an Integer followed-album count and Article objects. Its copy-on-write
     * iterator lets loadMoreArticles call set while looping over it without a
     * ConcurrentModificationException.
     */
    private List items = new CopyOnWriteArrayList();

    /**
     * Path or URL of the background most recently returned by the picker; relative paths get the
     * image host prefix before display.
     */
    private String pickedImageUrl = "";

    private ImageView parallaxImageView;
    private ImageWatcherHelper imageWatcherHelper;

    /**
     * Full managed-album list from the last detail load, kept so onMoreClick can swap the two
     * preview rows for all of them.
     */
    private List<Album> manageAlbums;

    private String userId;

    /**
     * Author fields cached from the page-1 load so load-more can stamp them onto the articles of
     * later pages.
     */
    private String nickName;
    private String headImgUrl;
    private Integer role;

    private DecorationLayout decorationLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user id must be read before initViews, because initViews ends by calling
        // loadUserDetail, which puts userId in the request URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home_page);
        readUserIdFromIntent();
        initViews();
        // Listeners are set after initViews because they use appBar, adapter and refreshLayout,
        // which are still null before it runs.
        setListeners();
    }

    private void readUserIdFromIntent() {
        userId = getIntent().getStringExtra("id");

    }

    private void initViews() {
        loadingDialog = LoadingPointDialogFactory.createLoadingPointDialog(this, "");
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        contentLayout = (RelativeLayout) findViewById(R.id.rl);
        // Kept invisible until loadUserDetail succeeds, so the page never shows empty header text.
        contentLayout.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        nameText = (TextView) findViewById(R.id.tv_name);
        autographText = (TextView) findViewById(R.id.tv_autograph);
        favCountText = (TextView) findViewById(R.id.tv_fav_count);
        attentionCountText = (TextView) findViewById(R.id.tv_attention_count);
        headImageView = (CircleWhiteEdgeImageView) findViewById(R.id.img_admin);
        attentionButton = (com.rey.material.widget.TextView) findViewById(R.id.tv_attention);
        parallaxImageView = (ImageView) findViewById(R.id.iv_parallax);

        backgroundImageView = (ImageView) findViewById(R.id.iv_backg);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        buttonBarLayout = (ButtonBarLayout) findViewById(R.id.buttonBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.iv_back);
        immersionBar.titleBar(toolbar).init();
        //recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);


        // The decoration overlay is passed to the watcher as its extra view and its page listener,
        // and attachImageWatcher at the end links it back to the same helper.
        decorationLayout = new DecorationLayout(this);

        // The long-press and state-change listeners are empty, so the full-screen viewer only
        // displays images.
        imageWatcherHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                /* 长按监听 */
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(ImageView pictureView, Uri pictureUri, int pos) {
                    }
                })
                .addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clickImageView, int position, Uri uri, float animatedValue, int actionFlag) {
                    }
                    @Override
                    public void onStateChanged(ImageWatcher imageWatcher, int position, Uri uri, int actionFlag) {

                    }
                })
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        decorationLayout.attachImageWatcher(imageWatcherHelper);
        // The adapter gets the same items list, so any change to items followed by
        // notifyDataSetChanged updates what is shown.
        adapter = new MyPersonalHomePageAdapterNew(items, this, imageWatcherHelper);
        recyclerView.setAdapter(adapter);
        //刷新
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is off; only bottom load-more is enabled, and a full reload happens
        // through onResume instead.
        refreshLayout.setEnableRefresh(false);
        loadUserDetail();
    }

    private void setListeners() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Both header images are shifted by the same offset the app bar moves, so they
                // scroll up with it.
                parallaxImageView.setTranslationY(verticalOffset);
                backgroundImageView.setTranslationY(verticalOffset);

                // verticalOffset is 0 when expanded and negative while collapsing, so this branch
                // runs only at exactly full collapse. For example, if dp2px(220) gives 660 and the
                // toolbar is 168 px high, it matches only at an offset of -492.
                if (Math.abs(verticalOffset) == DimensionUtil.dp2px(220.0F) - toolbar.getHeight()) {
                    // Dark font is set only on devices that support it, and only then does
                    // darkStatusBar become true, so the else branch reverts it only if it was
                    // actually applied.
                    if (lightStatusBar && ImmersionBar.isSupportStatusBarDarkFont()) {
                        immersionBar.statusBarDarkFont(true).init();
                        darkStatusBar = true;
                        lightStatusBar = false;
                    }
                    buttonBarLayout.setVisibility(View.VISIBLE);

                    collapsingToolbar.setContentScrimResource(R.color.white);
                } else {
                    // Any offset short of full collapse lands here; the bar buttons are hidden and
                    // the scrim goes transparent again.
                    if (darkStatusBar) {
                        immersionBar.statusBarDarkFont(false).init();
                        darkStatusBar = false;
                        lightStatusBar = true;
                    }
                    buttonBarLayout.setVisibility(View.INVISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                }
            }
        });
        backButton.setOnClickListener(this);
        // Tapping anywhere on the app bar opens the change-background dialog.
        appBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards.
                if (backgroundDialog == null) {
                    backgroundDialog = new ChangeBackDialog(currentActivity, new ChangeBackDialog.ChangeBackListener() {
                        @Override
                        public void onChange() {
                            // Request code 500 is the one onActivityResult checks before reading
                            // the picked image.
                            startActivityForResult(new Intent(currentActivity, ChooseBackgroundActivity.class)
                                    .putExtra("type", 1), 500);
                            backgroundDialog.dismiss();
                        }
                    });
                }
                backgroundDialog.show();
            }
        });


        attentionButton.setOnClickListener(this);
        adapter.setMoreListener(new MyPersonalHomePageAdapterNew.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                // Example with 5 managed albums: the list starts with header, a0, a1, the expand
                // row. Two remove(1) calls leave header, expand. addAll(1, …) gives header, a0 to
                // a4, expand. remove(5 + 1) then drops the expand row at index 6.
                if (items.size() > 3) {
                    items.remove(1);
                    items.remove(1);
                    items.addAll(1, manageAlbums);
                    items.remove(manageAlbums.size() + 1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is shown until the profile has loaded with a non-empty avatar path.
                if (personalInfo == null || personalInfo.getHeadImgUrl().length() == 0) {
                    return;
                }

                List<Uri> imageUrls = new ArrayList<Uri>();
                // Absolute URLs are used as they are; relative paths are joined to the image host,
                // the same rule used when loading the avatar.
                if (personalInfo.getHeadImgUrl().startsWith("http")) {
                    imageUrls.add(Uri.parse(personalInfo.getHeadImgUrl()));
                } else {
                    imageUrls.add(Uri.parse("http://image.app-server.example/" + personalInfo.getHeadImgUrl()));
                }
                // Maps position 0 to the avatar view, so the viewer can open from the view that
                // was tapped.
                SparseArray<ImageView> imageViews = new SparseArray();
                imageViews.put(0, headImageView);
                imageWatcherHelper.show(headImageView, imageViews, imageUrls);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMoreArticles();
            }

        });


    }

    /**
     * Profile parsed by the last successful page-1 load; null until then, which the avatar click
     * and requestSubscribe depend on.
     */
    private PersonalInfo personalInfo;
    /**
     * Local follow state. It starts from the server value and changes only after a subscribe
     * request succeeds.
     */
    private boolean attentionFlag;

    private void loadUserDetail() {
        try {
            RequestParams params = new RequestParams();
            Log.i("TAG", "getUserDetail: "+userId);
            // Each full load restarts paging at page 1, so later load-more calls continue from
            // page 2.
            page = 1;
            HttpUtils.getWithAuth("http://app-server.example/moneyball/api/user/" + userId + "?page=" + page + "&&size=" + pageSize, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getUserDetailUrl "+response);
                    // Only code 200 in the body counts as success; an HTTP success with any other
                    // code toasts and closes the activity.
                    if (200 == response.optInt("code")) {
                        personalInfo = gson.fromJson(response.optString("data"), PersonalInfo.class);
                        titleText.setText(personalInfo.getNickName());
                        nameText.setText(personalInfo.getNickName());
                        if (personalInfo.getAutograph().length() != 0) {
                            autographText.setText(personalInfo.getAutograph());
                        } else {
                            autographText.setVisibility(View.GONE);
                        }
                        favCountText.setText(personalInfo.getArticleFavoriteNum() + "");
                        attentionCountText.setText(personalInfo.getAttentionUserNum() + "");
                        // Role 3 shows the second child of the avatar layout; every other role
                        // hides it.
                        if (personalInfo.getRole() == 3) {
                            avatarLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        } else {
                            avatarLayout.getChildAt(1).setVisibility(View.GONE);
                        }
                        // An empty avatar path leaves whatever image the view already has.
                        if (personalInfo.getHeadImgUrl().length() != 0) {
                            if (personalInfo.getHeadImgUrl().startsWith("http")) {
                                Glide.with(getApplicationContext()).load(personalInfo.getHeadImgUrl()).into(headImageView);
                            } else {

                                Glide.with(getApplicationContext()).load("http://image.app-server.example/" + personalInfo.getHeadImgUrl()).into(headImageView);
                            }
                        }
                        if (personalInfo.getBackgroundImgUrl().length() != 0) {
                            if (personalInfo.getBackgroundImgUrl().startsWith("http")) {
                                Glide.with(getApplicationContext()).load(personalInfo.getBackgroundImgUrl()).into(parallaxImageView);
                            } else {
                                Glide.with(getApplicationContext()).load("http://image.app-server.example/" + personalInfo.getBackgroundImgUrl()).into(parallaxImageView);
                            }
                        } else {
                            // With no background path, the bundled default image is shown in the
                            // parallax view.
                            Glide.with(getApplicationContext()).load(R.mipmap.default_home_page).into(parallaxImageView);
                        }
                        //是否关注
                        attentionFlag = personalInfo.isAttention();
                        setAttentionState(personalInfo.isAttention(),attentionButton);

                        // Clearing first keeps a reload from onResume from duplicating rows.
                        if (items.size() != 0) {
                            items.clear();
                        }
                        //拼数据
                        manageAlbums = personalInfo.getManageSpeicals();
                        // Example: 4 managed albums, 2 followed albums and a total of 30 with 20
                        // articles gives header, a0, a1, expand row, Integer 2, post-count header,
                        // then 20 articles, for 26 entries.
                        if (manageAlbums.size() > 0) {
                            items.add("我管理的 " + manageAlbums.size() + " 个专辑");
                            // More than two albums show only the first two plus the expand row;
                            // two or fewer are all listed, with no expand row.
                            if (manageAlbums.size() > 2) {
                                items.add(manageAlbums.get(0));
                                items.add(manageAlbums.get(1));
                                items.add("展开我的全部专辑");
                            } else {
                                items.addAll(manageAlbums);
                            }
                        }
                        //关注的专辑
                        if (personalInfo.getAttentionSpecialNum() != 0) {
                            // Added as an Integer, which is how this row differs in type from the
                            // String headers in items.
                            items.add(personalInfo.getAttentionSpecialNum());
                        }
                        //post list
                        List<Article> articles = personalInfo.getArticles();
                        nickName = personalInfo.getNickName();
                        headImgUrl = personalInfo.getHeadImgUrl();
                        role = personalInfo.getRole();
                        // Each article is stamped with the profile owner's name, avatar and role.
                        for (Article article : articles) {
                            article.setName(personalInfo.getNickName());
                            article.setHeadImgUrl(personalInfo.getHeadImgUrl());
                            article.setUser(new User(personalInfo.getRole()));
                        }

                        //条数
                        if (personalInfo.getTotalSize() != 0) {
                            // Articles are added only when the total is non-zero, so a zero total
                            // hides any returned articles.
                            items.add("我的" + personalInfo.getTotalSize() + "条动态");
                            items.addAll(articles);
                        }
                        // The content is made visible at once; the spinner is hidden 500 ms later
                        // by the posted runnable.
                        adapter.notifyDataSetChanged();
                        contentLayout.setVisibility(View.VISIBLE);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        contentLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                        }, 500);
                    } else {
                        // A non-200 body code ends the activity after the toast.
                        ToastUtil.showToast("加载失败");
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Network failures only dismiss the dialog and toast, so the activity stays
                    // open with its earlier content or still hidden.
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
     * page is the last page appended; pageSize is the number of articles asked for per request.
     */
    private int page = 1;
    private int pageSize = 20;


    /**
     * Appends the next page of articles to the end of items. page advances only when that page is
     * non-empty, so an empty or failed page is asked for again on the next pull.
     */
    private void loadMoreArticles() {
        try {
            // Requests page + 1, for example page 2 right after the first load.
            HttpUtils.getWithAuth("http://app-server.example/moneyball/api/user/" + userId + "?page=" + (page + 1) + "&&size=" + pageSize, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        PersonalInfo personalInfo2 = gson.fromJson(response.optString("data"), PersonalInfo.class);
                        if (personalInfo2 != null && personalInfo2.getArticles() != null
                                && personalInfo2.getArticles().size() > 0) {
                            // The articles are added to items before they are stamped; they are
                            // the same objects, so the stamping still shows in the list.
                            items.addAll(personalInfo2.getArticles());
                            for (Article article : personalInfo2.getArticles()) {
                                article.setName(nickName);
                                article.setHeadImgUrl(headImgUrl);
                                article.setUser(new User(role));
                            }
                            // Finds the first String holding the post-count text and rewrites it
                            // with the total from the profile that loadUserDetail loaded.
                            for (Object object : items) {
                                if (object instanceof String)
                                    if (object.toString().contains("条动态")) {
                                        items.set(items.indexOf(object), "我的" + personalInfo.getTotalSize() + "条动态");
                                        break;
                                    }
                            }
                            adapter.notifyDataSetChanged();
                            // Example: after page 1, a non-empty reply to the page-2 request sets
                            // page to 2, so the next pull asks for page 3.
                            page += 1;
                        }

                        // Every path, including errors and the exception below, ends the load-more
                        // state so the footer spinner stops.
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
            refreshLayout.finishLoadmore();
            e.printStackTrace();
        }
    }

    /**
     * Marks the button selected when followed and unselected otherwise.
     */
    private void setAttentionState(boolean attention, com.rey.material.widget.TextView attentionButton) {
        attentionButton.setSelected(attention);
    }

    /**
     * False until the first onResume, which follows onCreate's own load, so only later resumes
     * reload the detail.
     */
    private boolean hasResumed;

    @Override
    public void onResume() {
        super.onResume();
        if (hasResumed) {
            loadUserDetail();
        }
        hasResumed = true;
        // Timing for this page starts on resume and ends in onPause with the same key.
        GoldenBallApplication.analyticsAgent.startTiming("个人页停留时间");
    }

    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.endTiming("个人页停留时间");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选背景
        if (requestCode == 500 && resultCode == RESULT_OK) {
            // Reads the image the picker returned under "IMG_URL"; a null value skips both display
            // and upload.
            pickedImageUrl = data.getStringExtra("IMG_URL");
            if (pickedImageUrl != null) {
                if (pickedImageUrl.startsWith("http")) {
                    Glide.with(MyHomePageActivity.this).load(pickedImageUrl).into(parallaxImageView);
                } else {
                    Glide.with(MyHomePageActivity.this).load("http://image.app-server.example/" + pickedImageUrl).into(parallaxImageView);
                }

                // The new background is shown before the upload, and the shown image is not rolled
                // back if the upload fails.
                uploadBackground(pickedImageUrl);
            }
        }
    }

    /**
     * Posts the chosen background path as backgroundImgUrl; a non-200 body code shows the server's
     * message.
     */
    private void uploadBackground(String pickedImageUrl) {
        try {
            RequestParams params = new RequestParams();
            params.put("backgroundImgUrl", pickedImageUrl);
            HttpUtils.postMultipart("http://app-server.example/moneyball/api/user/update", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        Log.i("TAG", "backgroundUpdate: " + response);
                    } else {
                        ToastUtil.showToast(response.optString("message"));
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

    @Override
    public void onClick(View v) {
        // Dispatches the back and follow clicks registered with this activity as listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_attention:
                Log.i("TAG", "onClick: ");
                // Asks for the opposite of the current local follow state.
                requestSubscribe(!attentionFlag);
                break;
        }
    }

    /**
     * Sends a follow or unfollow request for the loaded profile's id. attentionFlag and the button
     * change only on a code-200 reply, so taps before the reply arrives send the same request
     * again.
     */
    private void requestSubscribe(final boolean subscribe) {
        try {
            RequestParams params = new RequestParams();
            // Vibrates on the tap and again on success.
            VibratorUtil.vibrate(currentActivity);
            // If the profile has not loaded, personalInfo is null, and the exception is caught
            // below, so no request is sent.
            params.put("mediaUserId", personalInfo.getId());
            params.put("subscribe", subscribe);
            HttpUtils.postMultipart("http://app-server.example/moneyball/api/user/subscribeMedia", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "TAGonSuccess1: " + response);
                    if (200 == response.optInt("code")) {
                        attentionFlag = subscribe;
                        Log.i("TAG", "TAGonSuccess1: " + subscribe);
                        setAttentionState(subscribe, attentionButton);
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
