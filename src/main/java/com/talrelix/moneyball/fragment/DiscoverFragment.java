/*
 * Builds the discover screen: a ViewPager of four child fragments with a TabLayout and a line
 * indicator bound to it, an advertising banner pager filled from a server list, and a search
 * entry. onCreateView registers a broadcast receiver before the base class runs inflateLayout,
 * initViews and initListeners, and onDestroyView unregisters it. initViews wires the tab pager and
 * starts the banner request. A successful reply refills the shared banner list, installs a new
 * adapter and starts one background thread that advances the banner every three seconds until
 * onDestroy sets destroyed.
 */
package com.talrelix.moneyball.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.SearchActivity;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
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
import com.rey.material.widget.LinearLayout;

import java.util.Arrays;
import java.util.Collection;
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

import unnamed.ScreenUtil;
import unnamed.HttpUtils;
import unnamed.UserSession;
import unnamed.ToastUtil;
import unnamed.ActivityUtils;

/**
 * Discover fragment
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager, bannerPager;
    private LinearLayout searchLayout;

    private BannerPagerAdapter bannerAdapter;
    private TabLayout tabLayout;
    private MagicIndicator magicIndicator;
    /**
     * Set only in onDestroy, so the scroll loop outlives view recreation and stops only when the
     * fragment itself is destroyed.
     */
    private boolean destroyed;
    /**
     * Never reset, so later successful loads, including those triggered by a broadcast or a
     * recreated view, cannot start a second scroll thread.
     */
    private boolean autoScrolling;

    /**
     * Page order must match titles: index i of each array describes the same tab.
     */
    public Fragment[] fragments = new Fragment[]{
            new HotFragment(), new RecommendFragment(),
            new NewSharpFragment(), new RedStarFragment()};
    /**
     * Resolved once from the application context when this fragment object is constructed.
     */
    String[] titles = new String[]{GoldenBallApplication.appContext.getString(R.string.hot),
            GoldenBallApplication.appContext.getString(R.string.recommend),
            GoldenBallApplication.appContext.getString(R.string.new_sharp),
            GoldenBallApplication.appContext.getString(R.string.red_star)};
    /**
     * Fixed-size list view over titles; it supplies the navigator's count, four here.
     */
    private List<String> titleList = Arrays.asList(titles);
    /**
     * Every BannerPagerAdapter built in loadBanners is handed this same list object, so clearing
     * and refilling it changes the data the adapter reads.
     */
    private List<BannerBean> banners = new CopyOnWriteArrayList<>();
    private Gson gson = new Gson();

    private String firstArgument;
    private String secondArgument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null when the fragment was created without an arguments bundle.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endTiming in onPause under the same key, so each resume-to-pause span is
        // timed separately.
        GoldenBallApplication.analyticsAgent.startTiming("发现页停留时间");
    }

    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.endTiming("发现页停留时间");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoldenBallApplication.analyticsAgent.endTiming("发现页load");
        // Registering here and unregistering in onDestroyView ties the receiver to the view's
        // lifetime, so each new view registers it again.
        IntentFilter filter = new IntentFilter("DISCOVER");
        filter.addAction("UPDATE_MEDIA");
        filter.addAction("UPDATE_MEDIA_RED");
        ActivityUtils.registerPrivateReceiver(getContext(), updateReceiver, filter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(updateReceiver);
    }

    @Override
    protected void inflateLayout(int layoutResId, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Assigns rootView, which BaseFragment then passes to initViews and returns from
        // onCreateView.
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        View titleBar = rootView.findViewById(R.id.ll_title);
        titleBar.setOnClickListener(this);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        bannerPager = (ViewPager) rootView.findViewById(R.id.id_viewpager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        // Tabs are set up before the banner request, so the pages appear without waiting for the
        // network.
        setupViewPager();
        loadBanners();

        setupStatusBar(rootView);
    }

    private void setupStatusBar(View rootView) {
        View statusView = rootView.findViewById(R.id.status_bar);
        // On API 21 and later the placeholder view is sized to the status bar height from
        // ScreenUtil; on older versions GONE makes it take no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(getActivity());
            statusView.setLayoutParams(layoutParams);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Set the adapter for the ViewPager
     */
    private void setupViewPager() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        BaseFragmentAdapter myFragmentAdapter = new BaseFragmentAdapter(getChildFragmentManager(), Arrays.asList(fragments), titles);
        viewPager.setAdapter(myFragmentAdapter);
        // TabLayout builds one tab per adapter page, taking each tab's text from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the adapter is set, so the indicator binds to the same, already populated
        // pager as the tabs.
        setupIndicator();
    }

    /**
     * Getting Banner Picture
     */
    private void loadBanners() {
        try {
            RequestParams param = new RequestParams();
            param.put("statue", 1);
            HttpUtils.getWithAuth("https://server.example/app/api/advertisement/list", param,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("TAG", "onSuccess:pic " + response);
                            // A missing code reads as 0. Only 200 (show banners) and 1000 (go to
                            // login) are acted on; any other code is ignored.
                            int code = response.optInt("code");
                            if (200 == code) {
                                // Clearing before addAll makes a reload replace the old banners
                                // instead of appending to them.
                                if (banners.size() != 0) {
                                    banners.clear();
                                }

                                banners.addAll((Collection<? extends BannerBean>)
                                        gson.fromJson(response.optString("data"),
                                                new TypeToken<List<BannerBean>>(){}.getType()));

                                // Assigning a non-null adapter also stops later DISCOVER
                                // broadcasts from reloading the banners.
                                bannerAdapter = new BannerPagerAdapter(banners, getActivity());
                                // The page margin is in pixels.
                                bannerPager.setPageMargin(50);
                                bannerPager.setAdapter(bannerAdapter);
                                if (banners.size() != 0) {
                                    bannerPager.setPageTransformer(true, new AlphaPageTransformer());
                                }

                                // Called on every successful load, but the autoScrolling guard
                                // starts the thread only once.
                                startBannerAutoScroll();
                            } else if (1000 == code) {
                                // LoginActivity is started before the session is cleared.
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                UserSession.getInstance().logout();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.i("TAG", "onFailure: ");
                            // Only this JSONObject failure overload is overridden, so only
                            // failures routed to it show the toast.
                            ToastUtil.showToast("Network problem");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupIndicator() {
        magicIndicator.setBackgroundColor(Color.LTGRAY);
        CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the title slots evenly across the width, so the line lines up with
        // the tabs.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // With the four titles this returns 4, matching the pager's page count.
                return titleList == null ? 0 : titleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // The title slots are placeholders that only give the indicator positions to move
                // between; the visible text comes from the TabLayout.
                return new DummyPagerTitleView(context);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setBackgroundColor(Color.parseColor("#ffffff"));
                // The line is 5dp high and 30dp wide, converted to pixels for the current screen
                // density.
                indicator.setLineHeight(UIUtil.dip2px(context, 5.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                indicator.setColors(Color.parseColor("#FFC311"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        // The indicator follows the pager's scroll and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Banner auto scroll
     */
    private void startBannerAutoScroll() {
        // One thread serves every later banner load and view of this fragment.
        if (autoScrolling) return;
        // The flag is set on the UI thread before the thread starts, so a second call sees it
        // straight away.
        autoScrolling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts one advance and then sleeps 3000 ms, so the loop notices
                // destroyed within about three seconds.
                while (!destroyed) {
                    // Changing the page must happen on the main thread, so each advance is posted
                    // there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The current item is read on the UI thread when the task runs, and
                            // ViewPager clamps an index past the last page to the last page.
                            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                        }
                    });
                    SystemClock.sleep(3000);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Signals the banner thread to leave its loop at its next check.
        destroyed = true;
    }

    @Override
    protected void initListeners() {
        // The title bar's listener is set separately in initViews.
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the search layout id opens an activity; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.ll_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    /**
     * The receiver is created with the fragment, so onCreateView and onDestroyView register and
     * unregister the same instance.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String name = data.getAction();
            if (name.equals("UPDATE_MEDIA")) {
            } else if (name.equals("UPDATE_MEDIA_RED")) {
            } else if (name.equals("DISCOVER")) {
                // Retries the banner request only while no load has succeeded yet.
                if (bannerAdapter == null) {
                    loadBanners();
                }
            }
        }
    };
}
