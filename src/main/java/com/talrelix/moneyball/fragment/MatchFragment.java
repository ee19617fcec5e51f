/*
 * Shows a list of matches for one of three days (yesterday, today or tomorrow) and keeps that list
 * current. The chosen day is held only in the selected state of the three tab views. selectDayTab
 * sets it, getDayOffset reads it back as -1, 0 or 1, and each reload turns that offset into a
 * timestamp shifted by whole days. Reloads come from tab clicks, pull-to-refresh, a "match"
 * broadcast, every resume, and a one-second countdown that reloads every fifteen ticks while the
 * fragment is resumed.
 */
package com.talrelix.moneyball.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
import com.talrelix.moneyball.adapter.MatchAdapter;
import com.talrelix.moneyball.bean.Match;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ScreenUtil;
import unnamed.HttpUtils;
import unnamed.UserSession;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;
import unnamed.ActivityUtils;

public class MatchFragment extends BaseFragment implements View.OnClickListener {
    // match view
    private SmartRefreshLayout refreshLayout;//刷新组件
    private RecyclerView matchRecyclerView;
    private TextView todayTab;
    private TextView yesterdayTab;
    private TextView tomorrowTab;
    private LinearLayout yesterdayLayout;
    private LinearLayout tomorrowLayout;
    // data
    private MatchAdapter matchAdapter;
    /**
     * Handed to the adapter in initViews and never reassigned. loadMatches only clears and refills
     * it, then calls notifyDataSetChanged.
     */
    private List<Match> matchList = new CopyOnWriteArrayList<>();
    private Gson gson = new Gson();
    /**
     * Timestamps last requested for the yesterday and tomorrow tabs, written in onClick.
     */
    private long yesterdayMillis;
    private long tomorrowMillis;
    private String argument1;
    private String argument2;
    private boolean hasLoadedOnce;//是否加载过
    private long lastRefreshTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selected day on every resume; for example, with tomorrow selected this sends
        // now + 1 × 86400000 ms. The countdown starts here and stops in onPause, so the periodic
        // reload runs only while resumed. Its counter is not reset, so it carries on from where it
        // stopped.
        loadMatches(System.currentTimeMillis() + getDayOffset() * 86400000);
        countdownHandler.post(countdownTask);
        GoldenBallApplication.analyticsAgent.startTiming("比分页停留时间");
    }

    @Override
    public void onPause() {
        super.onPause();
        countdownHandler.removeCallbacks(countdownTask);
        GoldenBallApplication.analyticsAgent.endTiming("比分页停留时间");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView, so the receiver lives only as long as the
        // view.
        getContext().unregisterReceiver(matchReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        registerMatchReceiver();

        GoldenBallApplication.analyticsAgent.endTiming("比分页load");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void inflateLayout(int layoutResId, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_match, container, false);
    }

    @Override
    protected void initViews(View view) {
        // The title bar gets this fragment as its listener, but onClick has no case for its id, so
        // taps there do nothing.
        view.findViewById(R.id.ll_title).setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used, because a whole day's list comes back in one response.
        refreshLayout.setEnableLoadmore(false);
        todayTab = (TextView) view.findViewById(R.id.tv_today);
        yesterdayTab = (TextView) view.findViewById(R.id.tv_yesterday);
        tomorrowTab = (TextView) view.findViewById(R.id.tv_tomorrow);

        // Today is the initial selection, so getDayOffset returns 0 until another tab is clicked.
        selectDayTab(1);

        yesterdayLayout = (LinearLayout) view.findViewById(R.id.ll_yesterday);
        tomorrowLayout = (LinearLayout) view.findViewById(R.id.ll_tomorrow);
        matchRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        matchRecyclerView.setLayoutManager(linearLayoutManager);
        matchAdapter = new MatchAdapter(matchList, getActivity());
        matchRecyclerView.setAdapter(matchAdapter);

        lastRefreshTime = System.currentTimeMillis();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh, and autoRefresh from refreshMatchList, both reload whichever
                // day is selected at that moment.
                loadMatches(System.currentTimeMillis() + getDayOffset() * 86400000);
            }
        });

        adjustStatusBar(view);
    }

    /**
     * On API 21 and later, the status_bar spacer is shown and sized to the system status bar
     * height so the content starts below it. On older versions the spacer is hidden.
     */
    private void adjustStatusBar(View view) {
        View statusBarView = view.findViewById(R.id.status_bar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
            // 获取状态栏高度
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
            // 动态设置statusBarView的高度
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Selects exactly one tab: 0 is yesterday, 1 is today, 2 is tomorrow. Any other value leaves
     * all three tabs unchanged. getDayOffset depends on this one-tab selection.
     */
    private void selectDayTab(int day){
        switch(day) {
            case 0:
                yesterdayTab.setSelected(true);
                todayTab.setSelected(false);
                tomorrowTab.setSelected(false);
                break;
            case 1:
                yesterdayTab.setSelected(false);
                todayTab.setSelected(true);
                tomorrowTab.setSelected(false);
                break;
            case 2:
                yesterdayTab.setSelected(false);
                todayTab.setSelected(false);
                tomorrowTab.setSelected(true);
                break;
        }
    }

    /**
     * Requests the match list for the day containing the given timestamp. The pull-to-refresh
     * indicator is ended on each path: a non-200 code, a 200 code, a network failure, or an
     * exception while building the request.
     */
    private void loadMatches(long time) {
        try {
            RequestParams params = new RequestParams();
            params.put("time", time);
            HttpUtils.getWithAuth("http://app.example/moneyball/api/match/listMatch", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccessgetListMatchUrl: " + response);
                    // Non-200 codes end the refresh here; the 200 branch ends it after the list
                    // has been updated.
                    if (200 != response.optInt("code") && refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if(200 == response.optInt("code")){
                        // The contents are replaced rather than appended, so switching days never
                        // mixes matches from two dates.
                        if (matchList.size() != 0) {
                            matchList.clear();
                        }
                        matchList.addAll(gson.fromJson(response.optString("data"), new TypeToken<List<Match>>() {
                        }.getType()));
                        matchAdapter.notifyDataSetChanged();

                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }

                        if (matchList.size() == 0) {
                            if (hasLoadedOnce) {

                            } else {

                            }
                        }
                    } else if (1000 == response.optInt("code")){
                        // Code 1000 opens the login screen and logs out the session, and the list
                        // keeps its old contents. Any other non-200 code changes nothing.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        UserSession.getInstance().logout();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // Reached if building or sending the request throws before any callback runs; ending
            // the refresh here stops the indicator from spinning.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            e.printStackTrace();
        }
    }

    /**
     * Maps the tab selection back to a day offset: yesterday -1, today 0, tomorrow 1. If no tab or
     * more than one tab is selected, it falls back to 0, which means today.
     */
    private int getDayOffset() {
        if (yesterdayTab.isSelected() && !todayTab.isSelected() && !tomorrowTab.isSelected()) {
            return -1;
        } else if (todayTab.isSelected() && !tomorrowTab.isSelected() && !yesterdayTab.isSelected()) {
            return 0;
        } else if (tomorrowTab.isSelected() && !todayTab.isSelected() && !yesterdayTab.isSelected()) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void initListeners() {
        todayTab.setOnClickListener(this);
        yesterdayTab.setOnClickListener(this);
        tomorrowTab.setOnClickListener(this);
        yesterdayLayout.setOnClickListener(this);
        tomorrowLayout.setOnClickListener(this);
    }

    private BroadcastReceiver matchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the "match" action, the single action added to the filter in
            // registerMatchReceiver.
            if ("match".equals(intent.getAction())) {
                refreshMatchList();
            }
        }
    };

    public void registerMatchReceiver() {
        String action = "match";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        if (getContext() != null) {
            ActivityUtils.registerPrivateReceiver(getContext(), matchReceiver, intentFilter);
        }
    }

    /**
     * Vibrates, then starts the refresh with zero delay. That fires the OnRefreshListener set in
     * initViews, which reloads the selected day.
     */
    public void refreshMatchList() {
        VibratorUtil.vibrate(getActivity());
        refreshLayout.autoRefresh(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_yesterday:
            case R.id.tv_yesterday:
                selectDayTab(0);
                // 24 × 1000 × 60 × 60 = 86,400,000 ms, one day, the same value used with
                // getDayOffset elsewhere.
                yesterdayMillis = System.currentTimeMillis() - (24 * 1000 * 60 * 60);
                loadMatches(yesterdayMillis);
                break;
            // Today has only its text tab to click; unlike the other two days, it has no layout
            // case.
            case R.id.tv_today:
                selectDayTab(1);
                loadMatches(System.currentTimeMillis());
                break;
            case R.id.ll_tomorrow:
            case R.id.tv_tomorrow:
                selectDayTab(2);
                tomorrowMillis = System.currentTimeMillis() + (24 * 1000 * 60 * 60);
                loadMatches(tomorrowMillis);
                break;
        }
    }

    /**
     * Seconds left before the next periodic reload; it counts down and is reset to 15 when it
     * reaches 0.
     */
    private int refreshCountdown = 15;
    private Handler countdownHandler = new Handler();
    // 每秒倒数一次，归零时重新加载当前所选日期的比赛
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The first run after onResume is posted with no delay and decrements at once. With a
            // fresh counter, the first reload therefore comes about 14 seconds later, and every 15
            // seconds after that.
            refreshCountdown--;
            if (refreshCountdown == 0) {
                refreshCountdown = 15;
                loadMatches(System.currentTimeMillis() + getDayOffset() * 86400000);
            }
            // Reposts itself every second; only removeCallbacks in onPause stops the loop.
            countdownHandler.postDelayed(this, 1000);
        }
    };
}
