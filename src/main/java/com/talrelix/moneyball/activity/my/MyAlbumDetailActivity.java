/*
 * Shows the details of one album, identified by the "id" extra, and lets its owner open an editor
 * for it. onCreate reads the id, builds the views and the image viewer, and starts the detail
 * request; the request's success callback then fills the header, the cover and blurred background
 * images, the article list, the subscriber avatar grid and the reward label. An AppBarLayout
 * offset listener switches the toolbar and status bar between an expanded look and a collapsed
 * look. When the editor returns a result, the new title and description are shown at once and the
 * detail request runs again.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.BuyArticleHeadAdapter;
import com.talrelix.moneyball.adapter.InformationNonSearchAdapterNew;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.ThematicData;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.talrelix.moneyball.view.imagewatcher.DecorationLayout;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.talrelix.moneyball.view.loadingCircle.SpinKitView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.florent37.glidepalette.BitmapPalette;
import com.github.florent37.glidepalette.GlidePalette;
import com.gyf.barlibrary.ImmersionBar;
import unnamed.HttpUtils;
import unnamed.DimensionUtil;
import unnamed.ScreenUtil;
import unnamed.ToastUtil;
import unnamed.LoadingViewProvider;
import unnamed.ImageWatcherImageLoader;

/**
 * Screen for one album; it handles its own back and edit clicks through onClick.
 */
public class MyAlbumDetailActivity extends BaseActivity implements View.OnClickListener {
    private android.widget.TextView titleView, descView, nameView, adminView, subCountView;
    private ImageView parallaxView, backgroundView;
    private RoundRectImageView coverView;
    private CircleImageView avatarView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView articleList, subscriberAvatarList;
    private Toolbar toolbar;
    private ImageView blurBgView;
    private SpinKitView loadingView;
    private ImageWatcherHelper imageWatcherHelper;
    private DecorationLayout decorationLayout;
    private ButtonBarLayout buttonBarLayout;
    private com.rey.material.widget.ImageView backButton;
    private TextView editView;
    /**
     * Album id from the launching intent. It is set before initViews runs, because initViews ends
     * by calling loadDetail, which builds its URL from it.
     */
    private String specialId;
    /**
     * Stays null until the first successful detail response, so the edit click checks it before
     * use.
     */
    private ThematicData specialData;
    private RelativeLayout contentLayout;
    private RequestOptions placeholderOptions;
    /**
     * Cleared and refilled on every successful load; the avatar grid adapter is built over this
     * same list.
     */
    private List<User> subscribers = new ArrayList<>();
    private android.widget.TextView rewardView;


    /**
     * True while the status bar is in dark-font mode, set when the app bar reaches full collapse.
     */
    boolean pinned = false;
    /**
     * Stops the dark-font switch from running again on every offset callback while the app bar
     * stays collapsed. It is reset only when the bar leaves the collapsed position.
     */
    boolean canPin = true;
    /**
     * Shared with the adapter, which reads this same instance, so loadDetail changes it in place
     * and then notifies the adapter rather than replacing it.
     */
    private List<Article> articles = new CopyOnWriteArrayList<>();

    private InformationNonSearchAdapterNew adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The calls below must stay in this order. initViews needs specialId to start the request,
        // and initListeners attaches to views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album_details);
        // Closes the load timing for this screen, which is opened elsewhere.
        GoldenBallApplication.analyticsAgent.endTiming("专辑页load");
        loadIntentId();
        initViews();
        initListeners();
    }

    /**
     * @Description: 统计应用界面停留时长
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts the time-on-screen measure under the same label that onPause ends, so each resume
        // and pause form a pair.
        GoldenBallApplication.analyticsAgent
                .startTiming("专辑页停留时间");
    }

    /**
     * @Description: 统计应用界面停留时长
     */
    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.endTiming("专辑页停留时间");
    }

    private void loadIntentId() {
        Intent intent = getIntent();
        // Null if the caller did not put an "id" extra.
        specialId = intent.getStringExtra("id");
    }

    /**
     * @Description: 初始化布局
     */
    private void initViews() {
        rewardView = (android.widget.TextView) findViewById(R.id.tvRewardValue);
        contentLayout = (RelativeLayout) findViewById(R.id.rl);
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);
        View infoLayout = findViewById(R.id.rl_allinfo);
        FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
        // Pushes the info block below the status bar plus 40 dp, so the toolbar area above it
        // stays clear.
        infoParams.topMargin = ScreenUtil.dp2px(this, 40.0F) + getStatusBarHeight();

        placeholderOptions = new RequestOptions();
        placeholderOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        placeholderOptions.placeholder(R.mipmap.background_temp);

        titleView = (android.widget.TextView) findViewById(R.id.tv_title);
        descView = (android.widget.TextView) findViewById(R.id.tv_desc);
        nameView = (android.widget.TextView) findViewById(R.id.tv_name);
        adminView = (android.widget.TextView) findViewById(R.id.tv_admin);
        subCountView = (android.widget.TextView) findViewById(R.id.tv_sub_count);
        avatarView = (CircleImageView) findViewById(R.id.img_admin);
        editView = (TextView) findViewById(R.id.tv_edit);


        parallaxView = (ImageView) findViewById(R.id.iv_parallax);
        backgroundView = (ImageView) findViewById(R.id.iv_backg);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        buttonBarLayout = (ButtonBarLayout) findViewById(R.id.buttonBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.iv_back);

        /******************************* StatusBar ************************************/
        immersionBar.titleBar(toolbar).init();//解决状态栏与布局重叠问题
        /********************************************************************************/

        coverView = (RoundRectImageView) findViewById(R.id.iv_cover);
        // Rounds the cover corners by 10 dp horizontally and vertically.
        coverView.setRadius(ScreenUtil.dp2px(this, 10.0F), ScreenUtil.dp2px(this, 10.0F));
        // This looks up the same view as backgroundView, since both use R.id.iv_backg. Its 0.85
        // alpha lets the palette-coloured background sit slightly translucent.
        blurBgView = (ImageView) findViewById(R.id.iv_backg);
        blurBgView.setAlpha(0.85f);
        subscriberAvatarList = (RecyclerView) findViewById(R.id.recycler_head);

        articleList = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        articleList.setLayoutManager(layoutManager);

        decorationLayout = new DecorationLayout(this);
        // Full-screen image viewer shared with the article adapter. Its long-press and state
        // callbacks are empty, and the loading indicator comes from LoadingViewProvider.
        imageWatcherHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(ImageView imageView, Uri uri, int pos) {
                    }
                })
                .addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(ImageWatcher imageWatcher, int pos, Uri uri, int state) {
                    }

                    @Override
                    public void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView imageView, int pos, Uri uri, float animatedValue, int state) {
                    }
                })
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());

        // The decoration layout serves as the viewer's overlay and its page-change listener, and
        // it also keeps a reference back to the helper.
        decorationLayout.attachImageWatcher(imageWatcherHelper);

        // The adapter gets the image helper so that tapping an article picture can open the
        // full-screen viewer.
        adapter = new InformationNonSearchAdapterNew(articles, this,
                imageWatcherHelper);
        articleList.setAdapter(adapter);
        // Runs only after every view used by the callbacks has been looked up, because the
        // response handler writes to them directly.
        loadDetail();


    }

    /**
     * @Description: 初始化监听
     */
    private void initListeners() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and negative while collapsing. Moving both
                // header images by it keeps them tied to the bar's scroll.
                parallaxView.setTranslationY(verticalOffset);
                backgroundView.setTranslationY(verticalOffset);

                // Fully collapsed when the scroll distance equals the 220 dp header height minus
                // the toolbar height. For example, with 220 dp at 660 px and a 168 px toolbar,
                // this holds at offset -492.
                if (Math.abs(verticalOffset) == DimensionUtil.dp2px(220.0F) - toolbar.getHeight()) {
                    // Dark status bar text is applied once per collapse, and only where the
                    // platform supports it. The collapsed toolbar then shows the button bar on a
                    // white scrim.
                    if (canPin && ImmersionBar.isSupportStatusBarDarkFont()) {
                        immersionBar.statusBarDarkFont(true).init();
                        pinned = true;
                        canPin = false;
                    }
                    buttonBarLayout.setVisibility(View.VISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.white);
                } else {
                    // Any offset other than full collapse undoes the dark font if it was set, then
                    // re-arms canPin and clears the scrim to transparent.
                    if (pinned) {
                        immersionBar.statusBarDarkFont(false).init();
                        pinned = false;
                        canPin = true;
                    }
                    buttonBarLayout.setVisibility(View.INVISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                }
            }
        });
        backButton.setOnClickListener(this);
        editView.setOnClickListener(this);
    }

    /**
     * @Description: 详情加载
     */
    private void loadDetail() {
        try {
            RequestParams params = new RequestParams();
            // Builds the detail endpoint by appending the album id to the path.
            String url = "http://sports.example/app/api/special/" + specialId;
            HttpUtils.getWithAuth(url, params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getSpecialDetail " + response);
                    // Success depends on the "code" field in the body, not only on the HTTP
                    // status. Any other code closes the screen.
                    if (200 == response.optInt("code")) {
                        String specialJsonStr = response.optString("data");
                        // "data" is read as a string and parsed into ThematicData with the base
                        // activity's gson.
                        specialData = gson.fromJson(specialJsonStr, ThematicData.class);
                        titleView.setText(specialData.getTitle());
                        nameView.setText(specialData.getTitle());

                        RoundedCorners transform = new RoundedCorners(ScreenUtil.dp2px(MyAlbumDetailActivity.this, 10.0F));
                        RequestOptions options = RequestOptions.placeholderOf(R.mipmap.article_place_holder);
                        // An imgSrc beginning with "http" is used as is. Any other value is
                        // treated as a path on the image host and gets that prefix.
                        if (specialData.getImgSrc().startsWith("http")) {
                            Glide.with(currentActivity).applyDefaultRequestOptions(options).load(specialData.getImgSrc()).into(coverView);
                            // Loads the cover image a second time into the parallax header.
                            // GlidePalette takes a palette from the loaded bitmap using profile 0
                            // and paints blurBgView's background with it.
                            Glide.with(currentActivity).load(specialData.getImgSrc()).listener(GlidePalette.with(specialData.getImgSrc()).use(0).intoBackground(blurBgView).intoCallBack(new BitmapPalette.CallBack() {
                                @Override
                                public void onPaletteLoaded(@Nullable Palette palette) {
                                    if (palette != null) {
                                        Log.e("1234", "ssssss");
                                    }
                                }
                            })).into(parallaxView);
                        } else {
                            Glide.with(currentActivity).applyDefaultRequestOptions(options).load("http://image.sports.example/" + specialData.getImgSrc()).into(coverView);
                            Glide.with(currentActivity).load("http://image.sports.example/" + specialData.getImgSrc()).listener(GlidePalette.with("http://image.sports.example/" + specialData.getImgSrc()).use(0).intoBackground(blurBgView).intoCallBack(new BitmapPalette.CallBack() {
                                @Override
                                public void onPaletteLoaded(@Nullable Palette palette) {
                                    if (palette != null) {

                                        Log.e("1234", "ssssss");
                                    }
                                }
                            })).into(parallaxView);
                        }
                        descView.setText(specialData.getDesc());
                        subCountView.setText(String.valueOf(specialData.getAttentionNum()) + "人");
                        // Clearing before addAll means a reload after editing replaces the
                        // articles instead of appending duplicates.
                        if (articles.size() != 0) {
                            articles.clear();
                        }
                        articles.addAll(specialData.getArticles());
                        adapter.notifyDataSetChanged();
                        // The content becomes visible and the spinner is hidden only after the
                        // header and list are filled.
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                        // The same "data" field is read again, this time as a JSON object, to get
                        // the "subscribedUser" array.
                        JSONObject subscriberObj =response.optJSONObject("data");
                        String subscribedUser = subscriberObj.optString("subscribedUser");
                        List<User> allSubscribedUsers = gson.fromJson(subscribedUser,
                                new TypeToken<List<User>>(){}.getType());
                        subscribers.clear();
                        subscribers.addAll(allSubscribedUsers);
                        int size = subscribers.size();
                        Log.i("TAG", "onSuccess:size " + size);
                        // The column count is the number of subscribers capped at 5. For example,
                        // 3 subscribers give 3 columns in one row, and 8 give 5 columns over two
                        // rows. With no subscribers this is skipped, because GridLayoutManager
                        // rejects a span count below 1.
                        if (size > 0) {
                            GridLayoutManager layoutManager = null;
                            if (size >= 5) {
                                layoutManager = new GridLayoutManager(currentActivity,5);
                            } else {
                                layoutManager = new GridLayoutManager(currentActivity,size);
                            }
                            subscriberAvatarList.setLayoutManager(layoutManager);
                            BuyArticleHeadAdapter headAdapter = new BuyArticleHeadAdapter(subscribers,currentActivity,true);
                            subscriberAvatarList.setAdapter(headAdapter);
                        }


                        // Same absolute-or-relative rule as the cover image, applied to the
                        // owner's avatar URL.
                        if (specialData.getUser().getHeadImgUrl().startsWith("http")) {
                            Glide.with(currentActivity).load(specialData.getUser().getHeadImgUrl()).into(avatarView);
                        } else {
                            Glide.with(currentActivity).load("http://image.sports.example/" + specialData.getUser().getHeadImgUrl()).into(avatarView);
                        }

                        // A reward value of 0 hides the label. Any other value is formatted
                        // through the reward_value string resource.
                        if(specialData.getRewardValue()==0){
                            rewardView.setVisibility(View.GONE);
                        }else {
                            rewardView.setText(getString(R.string.reward_value, Integer.toString(specialData.getRewardValue())));
                        }

                    } else {
                        ToastUtil.showToast("加载失败");
                        finish();
                    }
                }

                // The handler has three failure overloads, for a JSON object body, a JSON array
                // body and a plain string body. Each one logs and shows the same network toast,
                // and the screen stays open with the spinner still showing.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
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
     * @Description: 按键事件处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Closes the screen and then applies the base activity's exit animation.
                finish();
                animateExitBack();
                break;
            case R.id.tv_edit:
                // Before the first successful load there is nothing to pass to the editor, so the
                // click is ignored.
                if (specialData != null) {
                    // Request code 501 is matched in onActivityResult. The editor receives the
                    // current id, title, image path and description.
                    startActivityForResult(new Intent(this, CreateAlbumActivity.class)
                            .putExtra("id", specialData.getId())
                            .putExtra("SPECIAL_TITLE", specialData.getTitle())
                            .putExtra("SPECIAL_IMAGE_SRC", specialData.getImgSrc())
                            .putExtra("SPECIAL_DESC", specialData.getDesc()), 501);
                    animateEnterSlide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 501 result with RESULT_OK is handled. A cancelled edit leaves the screen
        // unchanged.
        if (requestCode == 501 && resultCode == RESULT_OK) {
            String title = data.getStringExtra("SPECIAL_TITLE");
            String imgSrc = data.getStringExtra("SPECIAL_IMAGE_SRC");
            String desc = data.getStringExtra("SPECIAL_DESC");
            // The returned title and description are shown right away, each only when present. The
            // reload below then replaces them and every other field, including the images, with
            // the server's copy.
            if (title != null) {
                titleView.setText(title);
                nameView.setText(title);
            }
            if (desc != null) {
                descView.setText(desc);
            }
            loadDetail();
        }
    }
}
