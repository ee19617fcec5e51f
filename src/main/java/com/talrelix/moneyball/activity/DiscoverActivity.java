/*
 * Runs the discover screen: a banner carousel filled from the advertisement list endpoint, above a
 * four-tab pager of discovery fragments. onCreate sets the layout, then initViews looks up the
 * views, starts the banner request and binds the main pager to both a TabLayout and a
 * MagicIndicator. setListeners then hooks up the search row. The banner callback fills bannerList,
 * builds the banner adapter and starts a background loop that moves the carousel forward every
 * three seconds on the UI thread. onDestroy sets the flag that ends that loop.
 */
package com.talrelix.moneyball.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.BannerPagerAdapter;
import com.talrelix.moneyball.adapter.BaseFragmentAdapter;
import com.talrelix.moneyball.bean.BannerBean;
import com.talrelix.moneyball.fragment.discover.HotFragment;
import com.talrelix.moneyball.fragment.discover.NewSharpFragment;
import com.talrelix.moneyball.fragment.discover.RecommendFragment;
import com.talrelix.moneyball.fragment.discover.RedStarFragment;
import com.talrelix.moneyball.view.AlphaPageTransformer;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.DummyPagerTitleView;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * 发现 Activity
 */

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order must match tabTitles, since both arrays go to the adapter together and position i
     * pairs fragment i with title i.
     */
    public Fragment[] fragments = {new HotFragment(), new RecommendFragment(), new NewSharpFragment(), new RedStarFragment()};

    /**
     * Filled when the activity instance is constructed, before onCreate, so it reads strings
     * through the application context instead of this activity.
     */
    String[] tabTitles = {GoldenBallApplication.appContext.getString(R.string.hot),
            GoldenBallApplication.appContext.getString(R.string.recommend),
            GoldenBallApplication.appContext.getString(R.string.new_sharp),
            GoldenBallApplication.appContext.getString(R.string.red_star)};

    /**
     * Fixed-size view over tabTitles; its size of four is the entry count the MagicIndicator
     * navigator reports.
     */
    private List<String> titleList = Arrays.asList(tabTitles);

    private MagicIndicator magicIndicator;
    private ViewPager mainPager;
    private ViewPager bannerPager;
    private TabLayout tabLayout;
    /**
     * Set only in onDestroy; the banner loop reads it at the start of each pass and exits once it
     * is true.
     */
    private boolean destroyed;

    /**
     * Cleared and refilled on each successful banner response, and this same list instance is
     * handed to every new banner adapter.
     */
    private List<BannerBean> bannerList = new CopyOnWriteArrayList<>();
    private Gson gson = new Gson();

    private ImageView backButton;
    private LinearLayout searchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        // initViews needs the content view already set, and setListeners needs the searchLayout
        // that initViews finds.
        initViews();
        //设置监听事件
        setListeners();
    }

    private void initViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        //返回按钮
        backButton = (ImageView) findViewById(R.id.img_back);
        // Closes the screen, then calls animateExitBack, the same order the album screen uses for
        // its back button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                animateExitBack();
            }
        });
        //搜索
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        mainPager = (ViewPager) findViewById(R.id.viewpager);
        // bannerPager is assigned here, before loadBanners runs, because the asynchronous response
        // handler writes to it.
        bannerPager = (ViewPager) findViewById(R.id.id_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        //广告栏
        loadBanners();
        //viewpager
        initViewPager();
    }

    private void initViewPager() {
        // TabLayout and MagicIndicator then bind to this same pager, so one swipe updates both.
        BaseFragmentAdapter baseFragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), Arrays.asList(fragments),tabTitles);
        mainPager.setAdapter(baseFragmentAdapter);
        tabLayout.setupWithViewPager(mainPager);
        initMagicIndicator();
    }

    private void loadBanners() {
        try {
            RequestParams params = new RequestParams();
            params.put("statue",1);
            HttpUtils.getWithAuth("http://server.example/moneyball/api/advertisement/list", params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:pic " +  response);
                    // Only a body code of 200 replaces the banners; any other code keeps the old
                    // list and adapter.
                    if (200 == response.optInt("code")){
                        if (bannerList.size() != 0){
                            bannerList.clear();
                        }

                        // data is parsed as a JSON array of BannerBean. The list was cleared just
                        // before, so repeated successes don't append duplicates.
                        bannerList.addAll(gson.fromJson(response.optString("data"), new TypeToken<List<BannerBean>>() {
                        }.getType()));

                        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(bannerList,currentActivity);

                        // Leaves 50 pixels between banner pages, and the alpha transformer is
                        // applied while paging.
                        bannerPager.setPageMargin(50);
                        bannerPager.setAdapter(bannerPagerAdapter);
                        bannerPager.setPageTransformer(true, new AlphaPageTransformer());

                        //轮播图计时器
                        startBannerAutoScroll();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMagicIndicator() {
        magicIndicator.setBackgroundColor(0xFFCCCCCC);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the four entries evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titleList == null ? 0 : titleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is an empty placeholder view, so the sliding line is the only visible
                // part.
                return new DummyPagerTitleView(context);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                final LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY keeps the line at the fixed 30 dp width instead of the title width;
                // it is 5 dp high and drawn in yellow on a white background.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 5.0));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                linePagerIndicator.setColors(Color.parseColor("#FFC311"));
                return linePagerIndicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Keeps the line in step with scrolling and page changes on mainPager.
        ViewPagerHelper.bind(magicIndicator, mainPager);
    }

    /**
     * 控制banner viewpager 自动滚动
     */
    private void startBannerAutoScroll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass checks the flag, posts a one-page advance to the UI thread and sleeps
                // 3000 ms, so the loop ends within about three seconds of onDestroy.
                while (true){
                    if (destroyed){
                        break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the current page on the UI thread when the post runs, then
                            // steps one page forward from it.
                            bannerPager.setCurrentItem( bannerPager.getCurrentItem() + 1);
                        }
                    });
                    SystemClock.sleep(3000);
                }
            }
        }).start();
    }


    protected void setListeners() {
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the search row is registered with this listener; any other id does nothing.
        switch (v.getId()){
            case R.id.ll_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner thread sees this on its next check.
        destroyed = true;
        Log.i("TAG", "onDestroy: ");
    }
}
