/*
 * Shows the home feed in a pull-to-refresh RecyclerView and pages older items in by a time cursor.
 * loadIndexData rebuilds feedItems from the first page, and loadMoreData adds later pages using
 * the nextEndTime that the previous reply returned. Both fill the same list the adapter holds and
 * then call notifyDataSetChanged. A receiver registered while the view exists jumps to the top and
 * refreshes on "main", and reloads the first page on "delete". The edit button sends a broadcast
 * on tap, and on long press opens the editor, after a rules dialog until the user has confirmed it
 * once.
 */
package com.talrelix.moneyball.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.activity.SubscribeActivity;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
import com.talrelix.moneyball.activity.publish.EditIdeaActivity;
import com.talrelix.moneyball.adapter.InformationAdapterNew;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.view.imagewatcher.DecorationLayout;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.talrelix.moneyball.view.loadingCircle.SpinKitView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rey.material.widget.ImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CommunityRulesDialog;
import unnamed.HttpUtils;
import unnamed.ImageWatcherImageLoader;
import unnamed.LoadingDialogFactory;
import unnamed.LoadingViewProvider;
import unnamed.ScreenUtil;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.UserSession;
import unnamed.VibratorUtil;
import unnamed.ActivityUtils;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private ImageView thematicDetailButton;
    private ImageView editButton;
    /**
     * Built in initViews and passed to the adapter, so feed items can open their pictures in the
     * full-screen viewer; decorationLayout serves as its overlay and page listener.
     */
    private ImageWatcherHelper imageWatcherHelper;
    private DecorationLayout decorationLayout;

    /**
     * Read from the fragment arguments "param1" and "param2" in onCreate, and only when arguments
     * were supplied.
     */
    private String param1;
    private String param2;
    private RecyclerView recyclerView;
    private List<Article> articles = new CopyOnWriteArrayList<>();
    /**
     * Mixed feed shown by the adapter: the "search" marker String first, then Article items, plus
     * header Strings such as the recommendation header and the "以下是更早的信息" divider. It is cleared
     * and refilled in place, and the adapter built in initViews holds this same instance.
     */
    private List feedItems = new CopyOnWriteArrayList<>();
    private InformationAdapterNew adapter;
    /**
     * Paging cursor taken from data.nextEndTime of the last 200 reply from either load;
     * loadMoreData sends it as the nextEndTime query parameter. It is 0 until the first page
     * arrives.
     */
    private long nextEndTime;
    /**
     * Created in initViews; the failure handlers of loadIndexData dismiss it only when it is
     * currently showing.
     */
    private Dialog loadingDialog;
    private Gson gson = new Gson();
    /**
     * Loading spinner over the feed, hidden when a first-page request ends in any way except the
     * code 1000 reply.
     */
    private SpinKitView spinKitView;
    /**
     * Created on the first long press made before the rules are confirmed, then reused on later
     * presses.
     */
    private CommunityRulesDialog releaseDialog;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only the two actions added in registerBroadcastReceiver reach this method: "main" jumps
        // to the top and triggers a refresh, while "delete" reloads the first page from scratch.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("main".equals(intent.getAction())) {
                scrollToTop();
            } else if ("delete".equals(intent.getAction())) {
                Log.i("TAG", "onReceive:delete ");
                loadIndexData();
            }
        }
    };
    private SmartRefreshLayout refreshLayout;
    private boolean resumed;

    /**
     * Before handing off to the base class, this sets the keyboard mode, closes the "首页load"
     * analytics timing, binds the push alias to the stored user id when one exists, and registers
     * the receiver. Each call registers again, which the unregister in onDestroyView balances.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //设置软键盘的模式：始终隐藏软键盘，窗口平移而不调整大小
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        GoldenBallApplication.analyticsAgent.endTiming("首页load");
        if (SessionPrefs.getUserId()!=null){
            JPushInterface.setAlias(getActivity(), SessionPrefs.getUserId(), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    Log.e("极光注册Alias", s);
                }
            });
        }
        registerBroadcastReceiver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Both actions must be added to the filter for onReceive to be called with them; registration
     * happens only when the fragment has a context.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("main");
        intentFilter.addAction("delete");
        if (getContext() != null) {
            ActivityUtils.registerPrivateReceiver(getContext(), receiver, intentFilter);
        }
    }


    @Override
    protected void inflateLayout(int resId, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Stores the fragment_main layout in the inherited rootView field instead of returning it.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    protected void initViews(View view) {
        // refreshLayout, spinKitView and adapter are all assigned before loadIndexData runs at the
        // end of this method, because its response handlers use all three.
        spinKitView = view.findViewById(R.id.spin_kit);
        loadingDialog = LoadingDialogFactory.createLoadingDialog(getActivity(), "加载中");
        refreshLayout = view.findViewById(R.id.refreshLayout);
        thematicDetailButton = view.findViewById(R.id.img_thematic_detail);
        editButton = view.findViewById(R.id.img_edit);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager;
        // Vertical and not reversed, so position 0, where the "search" marker sits, is at the top.
        layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        // The decoration layout and the helper refer to each other: it is set as the helper's
        // other view and page listener, then attachImageWatcher hands it the helper back.
        decorationLayout = new DecorationLayout(getActivity());
        imageWatcherHelper = ImageWatcherHelper.with(getActivity(), new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)    // 配置error图标
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(android.widget.ImageView iv, Uri uri, int pos) {

                    }

                })
                .addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(ImageWatcher watcher, int position, Uri uri, int actionFlag) {

                    }

                    @Override
                    public void onStateChangeUpdate(ImageWatcher watcher, android.widget.ImageView clicked, int position, Uri uri, float animatedValue, int actionFlag) {

                    }
                })
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        decorationLayout.attachImageWatcher(imageWatcherHelper);
        // The adapter keeps this feedItems instance, so the loads must change the list in place
        // and never assign a new one.
        adapter = new InformationAdapterNew(feedItems, getActivity(), imageWatcherHelper);
        recyclerView.setAdapter(adapter);
        loadIndexData();

        // Tapping R.id.view animates the list back to position 0 without starting a refresh.
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        setupStatusBar(view);
    }

    /**
     * On API 21 and above the spacer is shown and sized to the status bar height from ScreenUtil;
     * on older versions it is hidden.
     */
    private void setupStatusBar(View view) {
        View statusBar = view.findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(getActivity());
            statusBar.setLayoutParams(layoutParams);
        } else {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the first page with the session's auth and replaces the whole feed. On code 200 the
     * list becomes "search", then the statuses, then, when recommendStatuses is non-empty, a
     * header with its count followed by those items. For example, 3 statuses and 2 recommendations
     * give 7 entries: search, 3 articles, "以下为您推荐 2 条内容" and 2 articles. Code 1000 opens the login
     * screen and logs out; other codes only stop the refresh.
     */
    private void loadIndexData() {
        try {
            boolean resumed = this.resumed;
            String url = "https://feed-server.example/moneyball/api/article/listIndexData";
            HttpUtils.getWithAuth(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getListIndexData " + response);
                    //拿到Article类的list加到列表后渲染
                    if (200 == response.optInt("code")) {
                        // The cursor is read before the statuses check, so a 200 reply without
                        // statuses still moves it.
                        nextEndTime = response.optJSONObject("data").optLong("nextEndTime");
                        Log.i("TAG", "onSuccess:getListIndexData " + nextEndTime);
                        // Emptied in place so the adapter's reference stays valid; on every 200
                        // reply the "search" marker goes back at index 0.
                        if (feedItems.size() != 0) {
                            feedItems.clear();
                        }
                        feedItems.add("search");
                        // optString turns a JSON null into the text "null", which the third test
                        // rejects; the feed then holds only the search marker and load more is not
                        // switched on.
                        if (response.optJSONObject("data") != null &&
                                response.optJSONObject("data").optString("statuses") != null &&
                                !"null".equals(response.optJSONObject("data").optString("statuses"))
                                ) {
                            List found = gson.fromJson(response.optJSONObject("data").optString("statuses"), new TypeToken<List<Article>>() {
                            }.getType());
                            feedItems.addAll(found);

                            // Gson gives null for an absent or JSON-null recommendStatuses, which
                            // the check below treats like an empty list.
                            List recommendStatuses = gson.fromJson(response.optJSONObject("data").optString("recommendStatuses"), new TypeToken<List<Article>>() {
                            }.getType());

                            if (recommendStatuses != null && recommendStatuses.size() != 0) {

                                feedItems.add("以下为您推荐 " + recommendStatuses.size() + " 条内容");
                                feedItems.addAll(recommendStatuses);
                            }
                            refreshLayout.setEnableLoadmore(true);
                        }
                        adapter.notifyDataSetChanged();
                        // Every outcome of this request, each success code and each failure
                        // overload, calls finishRefresh, so the pull-down indicator always closes.
                        refreshLayout.finishRefresh();
                        spinKitView.setVisibility(View.GONE);
                    } else if (1000 == response.optInt("code")) {
                        // On an expired login the login screen starts before the session is logged
                        // out, and the spinner stays visible.
                        refreshLayout.finishRefresh();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        UserSession.getInstance().logout();
                    } else {
                        refreshLayout.finishRefresh();
                        spinKitView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    // The three onFailure overloads cover JSON object, JSON array and plain-text
                    // error bodies; each closes the dialog if it is showing, ends the refresh,
                    // hides the spinner and shows a toast.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishRefresh();
                    spinKitView.setVisibility(View.GONE);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishRefresh();
                    spinKitView.setVisibility(View.GONE);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishRefresh();
                    spinKitView.setVisibility(View.GONE);
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only printed; no refresh
            // or spinner state is reset here.
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        // The edit button gets a tap handler through onClick here and a separate long-press
        // handler below.
        thematicDetailButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        recyclerView.setOnClickListener(this);

        // Pull-down reloads the first page, and pull-up asks for the page after nextEndTime.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadIndexData();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        editButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Until the rules are confirmed, a long press shows the rules dialog instead of
                // the editor; setRead(true) in confirm sends later presses straight to the editor.
                if (!SessionPrefs.isRead()) {
                    if (releaseDialog == null) {
                        releaseDialog = new CommunityRulesDialog(getActivity()) {
                            @Override
                            public void confirm() {
                                SessionPrefs.setRead(true);
                                // 开启发布页面
                                startActivity(new Intent(getActivity(), EditIdeaActivity.class));
                                VibratorUtil.vibrate(getActivity());
                                // Dismissed after the editor starts, so the dialog does not remain
                                // when the user comes back.
                                releaseDialog.dismiss();
                            }
                        };
                    }
                    releaseDialog.show();
                } else {
                    startActivity(new Intent(getActivity(), EditIdeaActivity.class));
                    VibratorUtil.vibrate(getActivity());
                }
                // Returning true consumes the long press, so the click broadcast in onClick is not
                // also sent.
                return true;
            }
        });
    }

    /**
     * Requests the page after nextEndTime and merges it into feedItems without clearing them. If a
     * recommendation header is already in the list, the page goes just above it. Otherwise any
     * recommendations from this reply are appended with their header and the "以下是更早的信息" divider,
     * and the page goes at the end. A 200 reply without statuses ends paging by switching load
     * more off.
     */
    private void loadMoreData() {
        try {
            Log.i("TAG", "loadMoreListIndexData: " + nextEndTime);
            String url = "https://feed-server.example/moneyball/api/article/listIndexData?nextEndTime=" + nextEndTime;
            HttpUtils.getWithAuth(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:loadMoreListIndexData " + response);
                    if (200 == response.optInt("code")) {
                        // Moves the cursor forward so the next pull-up asks for the page after
                        // this one.
                        nextEndTime = response.optJSONObject("data").optLong("nextEndTime");
                        if (response.optJSONObject("data") != null &&
                                response.optJSONObject("data").optString("statuses") != null &&
                                !"null".equals(response.optJSONObject("data").optString("statuses"))) {
                            List found = gson.fromJson(response.optJSONObject("data").optString("statuses"), new TypeToken<List<Article>>() {
                            }.getType());
                            boolean isFind = false;
                            int indexOf = 0;
                            // Iterating a CopyOnWriteArrayList walks a snapshot, so the loop is
                            // not disturbed by changes made to the list while it runs.
                            for (Object findInfo : feedItems) {
                                if (findInfo instanceof String) {
                                    String find = (String) findInfo;
                                    // This prefix must match the header text built in loadIndexData and loadMoreData;
                                    // if either changes, more pages stop going in above the
                                    // recommendations.
                                    if (find != null && find.startsWith("以下为您推荐")) {
                                        isFind = true;
                                        // New items are inserted at the header's index, which
                                        // pushes the header and everything after it down. For
                                        // example, [search, A1, A2, header, R1] has its header at
                                        // 3, and a page [A3, A4] turns it into [search, A1, A2,
                                        // A3, A4, header, R1].
                                        indexOf = feedItems.indexOf(find);
                                        break;
                                    }
                                }
                            }

                            // 如果以下为您推荐存在 那么直接添加
                            if (isFind) {
                                // 在此处添加list
                                feedItems.addAll(indexOf, found);
                            } else {
                                // Reached only when no header exists yet, so recommendations are
                                // added at most once, in the order header, recommendations,
                                // divider, then this page.
                                List recommendStatuses = gson.fromJson(response.optJSONObject("data").optString("recommendStatuses"), new TypeToken<List<Article>>() {
                                }.getType());

                                if (recommendStatuses != null && recommendStatuses.size() != 0) {
                                    feedItems.add("以下为您推荐 " + recommendStatuses.size() + " 条内容");
                                    feedItems.addAll(recommendStatuses);
                                    feedItems.add("以下是更早的信息");
                                }
                                feedItems.addAll(found);
                            }
                            // finishLoadmore runs in every outcome of this request, so the pull-up
                            // indicator always closes.
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishLoadmore();
                        } else {
                            // A missing or JSON-null statuses means no more pages; load more stays
                            // off until a first-page load that has statuses turns it back on.
                            refreshLayout.finishLoadmore();
                            refreshLayout.setEnableLoadmore(false);
                        }
                    } else if (1000 == response.optInt("code")) {
                        // Unlike loadIndexData, an expired login here only shows a toast; the
                        // session is kept and no login screen opens.
                        ToastUtil.showToast("登录过期，请重新登录");
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    // Failures leave nextEndTime unchanged, so the next pull-up asks for the same
                    // page again.
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    Log.i("TAG", "onFailure: ");
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps without animation, unlike the smooth scroll that a tap on R.id.view starts.
     */
    public void scrollToTop() {
        // autoRefresh(200) starts the refresh after a 200 ms delay, which calls onRefresh and so
        // reloads the first page through loadIndexData.
        VibratorUtil.vibrate(getActivity());
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh(200);
    }

    @Override
    public void onClick(View v) {
        // A tap on the edit button only sends the "SHOW_RELEASE" broadcast and ends the "发布点击"
        // timing; the editor itself opens only from the long press.
        switch (v.getId()) {
            case R.id.img_edit:
                getActivity().sendBroadcast(new Intent("SHOW_RELEASE"));
                GoldenBallApplication.analyticsAgent.endTiming("发布点击");
                break;
            case R.id.img_thematic_detail:
                // The cast requires that the host activity is a MainActivity; any other host
                // throws ClassCastException here.
                startActivity(new Intent(getActivity(), SubscribeActivity.class));
                ((MainActivity) getActivity()).animateEnterSlide();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }


    @Override
    public void onResume() {
        // The "首页停留时间" timing starts on each resume and ends on the matching pause, so each
        // visible stretch is measured separately.
        super.onResume();
        this.resumed = true;
        GoldenBallApplication.analyticsAgent.startTiming("首页停留时间");
    }

    @Override
    public void onPause() {
        super.onPause();
        GoldenBallApplication.analyticsAgent.endTiming("首页停留时间");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView; unregisterReceiver throws
        // IllegalArgumentException if the receiver is not registered at this point.
        getContext().unregisterReceiver(receiver);
    }
}
