/*
 * Shows one article collection, chosen by the "id" intent extra, with its header, owner,
 * subscribers, reward value and article list, and lets the user subscribe or unsubscribe. onCreate
 * reads the id, binds views and the image viewer, and starts the detail request at once. The
 * request's success callback fills every header view, the subscriber grid and the shared article
 * list, then swaps the loading spinner for the content. An app bar offset listener switches the
 * status bar font, button bar and scrim at the fully collapsed position. Clicks go back, toggle
 * the subscription through a POST whose success updates the attended flag and button, or open the
 * owner's profile.
 */
package com.talrelix.moneyball.activity;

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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DimensionUtil;
import unnamed.ScreenUtil;
import unnamed.HttpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageWatcherImageLoader;
import unnamed.LoadingViewProvider;
import com.gyf.barlibrary.ImmersionBar;
import com.github.florent37.glidepalette.BitmapPalette;
import com.github.florent37.glidepalette.GlidePalette;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

public class ThematicDetailsActivity extends BaseActivity implements View.OnClickListener{
     private TextView             titleView, descView, nameView, adminView, subCountView;
    private ImageView            parallaxImage, backgroundImage, backgroundAlphaImage;
    private RoundRectImageView   coverImage;
    private com.rey.material.widget.TextView       attentionView;
    private CircleImageView      adminAvatar;
    private InformationNonSearchAdapterNew articleAdapter;
    private RecyclerView         recyclerView;
    private SpinKitView          loadingView;
    private RelativeLayout       contentLayout;
    private ButtonBarLayout      buttonBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout         appBar;
    private Toolbar              toolbar;
    private com.rey.material.widget.ImageView       backButton;
    private RecyclerView         subscribersRecycler;
    private BuyArticleHeadAdapter subscribersAdapter;
    private DecorationLayout mDecorationLayout;
    private ImageWatcherHelper iwHelper;
    private TextView rewardValueView;

    private boolean              attended;                            //专栏是否已被订阅
    /**
     * The adapter is built with this exact list instance, so the success callback clears and
     * refills it in place rather than replacing the field. A new list would detach the adapter
     * from the data. The copy-on-write list lets readers iterate while it is rebuilt.
     */
    private List<Article>        articles       = new CopyOnWriteArrayList<>();
    /**
     * Filled only by addAll in the detail callback and never cleared, so it relies on the detail
     * being requested once per activity instance.
     */
    private List<User>           subscribedUsers = new ArrayList<>();

    /**
     * Read from the "id" extra and appended to the detail request path; null if the extra is
     * absent.
     */
    private String               specialId;

    /**
     * Stays null until a detail response with code 200 is parsed; the avatar click checks for that
     * before using it.
     */
    private ThematicData thematicData;

    /**
     * Tracks whether the dark status bar font is applied. Both flags are always set together, so
     * ImmersionBar is re-initialised only when the collapsed or expanded state actually changes,
     * not on every offset event.
     */
    boolean titleVisible = false, titleHidden = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thematic_details);
        // Ends the load timing once the layout is inflated, before views are bound and the request
        // is sent.
        GoldenBallApplication.analyticsAgent.endTiming("专辑页load");
        // Order matters: initViews ends by calling loadThematicDetail, which needs specialId, and
        // setListeners attaches to views that initViews binds.
        readIntent();
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timing starts on every resume and ends on every pause, so each visible stretch is
        // measured separately.
        GoldenBallApplication.analyticsAgent.startTiming("专辑页停留时间");
    }

    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.endTiming("专辑页停留时间");
    }

    private void readIntent() {
        specialId = getIntent().getStringExtra("id");
    }

    private void initViews() {
        rewardValueView = (TextView) findViewById(R.id.tvRewardValue);
        contentLayout = (RelativeLayout) findViewById(R.id.rl);
        loadingView  = (SpinKitView) findViewById(R.id.spin_kit);
        titleView = (TextView) findViewById(R.id.tv_title);
        View buyTopView = findViewById(R.id.rl_allinfo);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buyTopView.getLayoutParams();
        // Pushes the info block below the status bar and toolbar; for example 40dp at density 3 is
        // 120px, plus a 72px status bar gives a 192px top margin.
        layoutParams.topMargin = ScreenUtil.dp2px(this, 40) + getStatusBarHeight();
        descView = (TextView) findViewById(R.id.tv_desc);
        nameView = (TextView) findViewById(R.id.tv_name);
        adminView = (TextView) findViewById(R.id.tv_admin);
        subCountView = (TextView) findViewById(R.id.tv_sub_count);
        adminAvatar = (CircleImageView) findViewById(R.id.img_admin);
        attentionView = (com.rey.material.widget.TextView) findViewById(R.id.tv_attention);
        parallaxImage = (ImageView) findViewById(R.id.iv_parallax);
        backgroundImage = (ImageView) findViewById(R.id.iv_backg);
        coverImage = (RoundRectImageView) findViewById(R.id.iv_cover);
        coverImage.setRadius(ScreenUtil.dp2px(this, 10), ScreenUtil.dp2px(this, 10));
        // Both background fields look up the same view id, so this 0.85 alpha, the palette
        // background and the scroll translation all act on one view.
        backgroundAlphaImage = (ImageView) findViewById(R.id.iv_backg);
        backgroundAlphaImage.setAlpha(0.85f);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        buttonBarLayout = (ButtonBarLayout) findViewById(R.id.buttonBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar           = (Toolbar) findViewById(R.id.toolbar);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.iv_back);
        // Registers the toolbar as the title bar, so the library offsets it below the status bar
        // under the immersive layout.
        immersionBar
                .titleBar(toolbar)
                .init();
        subscribersRecycler = (RecyclerView) findViewById(R.id.recycler_head);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mDecorationLayout = new DecorationLayout(this);
        // The viewer gets an error image, empty long-press and state listeners, the decoration
        // layout as overlay and page listener, and a loading indicator. The decoration layout is
        // then attached back to it. The article adapter receives this helper so article images can
        // open in the viewer.
        iwHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(ImageView pictureView, Uri pictureUri, int pos) {

                    }
                })
                .addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChangeUpdate(ImageWatcher watcher, ImageView clicked, int position, Uri uri, float animatedValue, int actionFlag) {

                    }

                    @Override
                    public void onStateChanged(ImageWatcher watcher, int position, Uri uri, int actionFlag) {

                    }

                })
                .setOtherView(mDecorationLayout)
                .addOnPageChangeListener(mDecorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        mDecorationLayout.attachImageWatcher(iwHelper);

        articleAdapter = new InformationNonSearchAdapterNew(articles, this, iwHelper);
        recyclerView.setAdapter(articleAdapter);
        // The request is asynchronous; its callbacks can only arrive after onCreate returns, so
        // setListeners still runs first.
        loadThematicDetail();
    }

    private void setListeners() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and grows more negative as the bar collapses,
                // so both images move up with the header.
                parallaxImage.setTranslationY(verticalOffset);
                backgroundImage.setTranslationY(verticalOffset);
                // Exact equality means only the fully collapsed offset enters this branch, and any
                // partial scroll takes the else branch. The collapsed distance is taken as
                // DimensionUtil.dp2px(220) less the toolbar height.
                if (Math.abs(verticalOffset) == DimensionUtil.dp2px(220)-toolbar.getHeight()) {
                    // The dark font is applied only where the ROM supports it. Without it,
                    // titleHidden stays true and the check repeats on later collapsed offsets.
                    if (titleHidden && ImmersionBar.isSupportStatusBarDarkFont()) {
                        immersionBar
                                .statusBarDarkFont(true)
                                .init();
                        titleVisible = true;
                        titleHidden = false;
                    }
                    // Collapsed state shows the button bar over a white scrim; every other offset
                    // hides it and uses a transparent scrim.
                    buttonBarLayout.setVisibility(View.VISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.white);
                } else {
                    // Resets the light font only if the dark font was applied, so expanded offsets
                    // don't re-initialise ImmersionBar repeatedly.
                    if (titleVisible) {
                        immersionBar
                                .statusBarDarkFont(false)
                                .init();
                        titleVisible = false;
                        titleHidden = true;
                    }
                    buttonBarLayout.setVisibility(View.INVISIBLE);
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                }
            }
        });
        backButton.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        adminAvatar.setOnClickListener(this);
    }

    private void loadThematicDetail() {
        try {
            RequestParams requestParams = new RequestParams();
            // Authenticated GET with empty parameters; the collection id is the last path segment.
            HttpUtils.getWithAuth("http://api.example/moneyball/api/special/"+ specialId, requestParams, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getSpecialDetail " + response);
                    // Success is decided by the body's "code" field equalling 200, not the HTTP
                    // status; any other code shows the load-failed toast and closes the page.
                    if (HttpStatus.SC_OK == response.optInt("code")) {
                        thematicData = gson.fromJson(response.optString("data"), ThematicData.class);
                        try {
                            // The subscriber list is parsed from data.subscribedUser. Any
                            // exception while parsing or adding is swallowed, so a missing or
                            // malformed field leaves the list empty and the grid is skipped.
                            subscribedUsers.addAll(gson.<Collection<? extends User>>fromJson(response.optJSONObject("data").optString("subscribedUser"), new TypeToken<List<User>>(){}.getType()));
                        } catch (Exception e) {
                        }
                        int columns = subscribedUsers.size();
                        Log.i("TAG", "onSuccess:size "+columns);
                        if (columns > 0) {
                            GridLayoutManager gridLayoutManager = null;
                            // Span count is the user count capped at 5: 3 users give 3 columns in
                            // one row, 12 users give 5 columns over 3 rows. The columns > 0 guard
                            // keeps the span count at least 1.
                            if (columns >= 5) {
                                gridLayoutManager = new GridLayoutManager(currentActivity, 5);
                            } else {
                                gridLayoutManager = new GridLayoutManager(currentActivity, columns);
                            }
                            subscribersRecycler.setLayoutManager(gridLayoutManager);
                            subscribersAdapter = new BuyArticleHeadAdapter(subscribedUsers, currentActivity, true);
                            subscribersRecycler.setAdapter(subscribersAdapter);
                        }
                        titleView.setText(thematicData.getTitle());
                        nameView.setText(thematicData.getTitle());
                        // The cover is only loaded for a non-empty image path. Paths starting with
                        // "http" are loaded as they are, and any other path is prefixed with the
                        // image host. The cover load shows a placeholder. The parallax load also
                        // extracts a palette from the same URL with profile 0 and paints it into
                        // the background view's background.
                        if(thematicData.getImgSrc().length()!=0) {
                            RoundedCorners transformation = new RoundedCorners(ScreenUtil.dp2px(ThematicDetailsActivity.this, 10));
                            RequestOptions options = RequestOptions.placeholderOf(R.mipmap.article_place_holder);
                            if(thematicData.getImgSrc().startsWith("http")){
                                Glide.with(currentActivity)
                                        .applyDefaultRequestOptions(options)
                                        .load(thematicData.getImgSrc())
                                        .into(coverImage);
                                Glide.with(currentActivity)
                                        .load(thematicData.getImgSrc())
                                        .listener(GlidePalette.with(thematicData.getImgSrc()).use(0).intoBackground(backgroundAlphaImage).intoCallBack(new BitmapPalette.CallBack() {
                                            @Override
                                            public void onPaletteLoaded(@Nullable Palette palette) {

                                            }
                                        }))
                                        .into(parallaxImage)
                                ;
                            }
                            else {
                                Glide.with(currentActivity)
                                        .applyDefaultRequestOptions(options)
                                        .load("http://img.example/"+thematicData.getImgSrc())
                                        .into(coverImage);
                                Glide.with(currentActivity)
                                        .load("http://img.example/"+thematicData.getImgSrc())
                                        .listener(GlidePalette.with("http://img.example/"+thematicData.getImgSrc()).use(0).intoBackground(backgroundAlphaImage).intoCallBack(new BitmapPalette.CallBack() {
                                            @Override
                                            public void onPaletteLoaded(@Nullable Palette palette) {

                                            }
                                        }))
                                        .into(parallaxImage)
                                ;
                            }
                        }
                        descView.setText(thematicData.getDesc());
                        adminView.setText(thematicData.getUser().getNickName());
                        // Same rule for the avatar: absolute "http" URLs are used directly,
                        // anything else gets the image host prefix. There is no empty check here.
                        if(thematicData.getUser().getHeadImgUrl().startsWith("http")){
                            Glide.with(currentActivity)
                                    .load(thematicData.getUser().getHeadImgUrl())
                                    .into(adminAvatar);
                        }
                        else {
                            Glide.with(currentActivity)
                                    .load("http://img.example/"+thematicData.getUser().getHeadImgUrl())
                                    .into(adminAvatar);
                        }
                        // Attention count with the suffix 人 ("people"), e.g. 12 becomes "12人".
                        subCountView.setText(thematicData.getAttentionNum()+"人");
                        // The subscribe button is set only for a logged-in user. The owner gets it
                        // hidden, since they can't subscribe to their own collection. For a guest
                        // it keeps its layout visibility.
                        if (GoldenBallApplication.userInfo != null) {
                            if (!GoldenBallApplication.userInfo.getId().equals(thematicData.getUser().getId())) {
                                updateAttentionView(thematicData.isAttention(), attentionView);
                            } else {
                                attentionView.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Clears and refills the shared list, then notifies the whole data set so
                        // the adapter redraws every row.
                        if (articles.size()!=0) {
                            articles.clear();
                        }
                        articles.addAll(thematicData.getArticles());
                        articleAdapter.notifyDataSetChanged();
                        // Content is revealed and the spinner hidden only on success; failures
                        // leave the spinner showing.
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        // A reward of 0 hides the label; otherwise the value fills the
                        // reward_value string, e.g. 50 is passed as "50".
                        if(thematicData.getRewardValue() == 0) {
                            rewardValueView.setVisibility(View.GONE);
                        }
                        else {
                            rewardValueView.setText(getString(R.string.reward_value, Integer.toString(thematicData.getRewardValue())));
                        }
                    } else {
                        ToastUtil.showToast("加载失败");
                        ThematicDetailsActivity.this.finish();
                    }
                }

                // The three failure overloads cover a JSON object, a JSON array or a plain string
                // as error body. Each only shows a network toast and leaves the page on its
                // loading state.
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
     * Selected state and label both follow the flag, and the field is stored so the next click
     * sends the opposite value. Both the initial load and a successful subscribe call come through
     * here.
     */
    private void updateAttentionView(boolean attended, com.rey.material.widget.TextView attentionView) {
        attentionView.setVisibility(View.VISIBLE);
        attentionView.setSelected(attended);
        this.attended = attended;
        if (attended) {
            attentionView.setText("已订阅");
        } else {
            attentionView.setText("+ 订阅");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish runs first and animateExitBack then sets the exit transition for this closing
            // activity.
            case R.id.iv_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_attention:
                // Sends the inverse of the current state; attended only changes once the server
                // confirms.
                subscribeSpecial(thematicData.getId(), !attended);
                break;

            case R.id.img_admin:
                if (thematicData != null && thematicData.getUser() != null) {
                    // Opens the logged-in user's own home page if they own the collection,
                    // otherwise the owner's public page; both get the owner's id.
                    currentActivity.startActivity(new Intent(currentActivity, GoldenBallApplication.userInfo != null && thematicData.getUser().getId().equals(GoldenBallApplication.userInfo.getId()) ? MyHomePageActivity.class : PersonalHomePageActivity.class).putExtra("id", thematicData.getUser().getId()));
                }
                break;

        }
    }

    /**
     * Multipart POST with specialId and the target subscribe flag. Only a body code of 200 updates
     * the flag, the button and gives a vibration. Any other code or a failure leaves the button as
     * it was, and failures show a network toast.
     */
    private void subscribeSpecial(String id, final boolean subscribeOrNot) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("specialId", id);
            requestParams.put("subscribe", subscribeOrNot);
            HttpUtils.postMultipart("http://api.example/moneyball/api/user/subscribeSpecial", requestParams, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccesssubscribeSpecial: "+response);
                    if (HttpStatus.SC_OK == response.optInt("code")) {
                        attended = subscribeOrNot;
                        updateAttentionView(subscribeOrNot, attentionView);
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
