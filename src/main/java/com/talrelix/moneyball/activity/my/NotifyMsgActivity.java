/*
 * Shows the user's messages in five tabs, numbered 1 to 5 by their position in TABS. That number
 * is the current `type` and is sent as the "type" parameter. selectType marks the tab, empties the
 * shared msgs list, attaches the matching adapter, and loads page 0 with the same stale-reply and
 * paging rules for every tab. Tab 5 reads from a different endpoint and has its own adapter. That
 * adapter's approve and reject callbacks lead to examine, which posts the decision and removes the
 * row once the server accepts it.
 */
package com.talrelix.moneyball.activity.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.AlbumToExamineAdapter;
import com.talrelix.moneyball.adapter.BeLikeAdapter;
import com.talrelix.moneyball.adapter.BeSubAdapter;
import com.talrelix.moneyball.adapter.NotifyAdapter;
import com.talrelix.moneyball.adapter.SpecialRemindAdapter;
import com.talrelix.moneyball.bean.Msg;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * The notification centre (MyFragment clears the badge as it opens it). One tab per message type of notify/list:
 * 1 notices (NotifyAdapter), 2 likes received (BeLikeAdapter), 3 album subscriptions received (BeSubAdapter),
 * 4 updates of subscribed albums (SpecialRemindAdapter), 5 articles delivered to my albums, to approve or reject
 * (AlbumToExamineAdapter; all of them come from special/listToExamine at once, so that tab has no load-more).
 */
public class NotifyMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The order fixes the type numbers: index i is type i + 1, so tv_sub at index 2 is type 3.
     */
    private static final int[] TABS = {R.id.tv_notify, R.id.tv_like, R.id.tv_sub, R.id.tv_special, R.id.tv_examine};

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<Msg> msgs = new ArrayList<>();
    /**
     * Current tab, 1 to 5; it stays 0 until onCreate calls selectType(1).
     */
    private int type;
    /**
     * Last page loaded successfully; a failed load leaves it unchanged.
     */
    private int currentPage;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_msg);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.img_back).setOnClickListener(this);
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMsgs(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMsgs(currentPage + 1);
            }
        });
        // Opens on the notices tab.
        selectType(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
            animateExitBack();
            return;
        }
        // Checks every tab id. Tapping the tab already shown matches but fails type != i + 1, so
        // it does not reload.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId() && type != i + 1) {
                selectType(i + 1);
            }
        }
    }

    private void selectType(int newType) {
        type = newType;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i + 1 == type);
        }
        // Emptied before the new adapter is attached, so no adapter binds rows meant for another
        // tab.
        msgs.clear();
        // Load-more is switched off on tab 5 and back on for every other tab.
        refreshLayout.setEnableLoadmore(type != 5);
        recyclerView.setAdapter(createAdapter());
        loadMsgs(0);
    }

    private RecyclerView.Adapter createAdapter() {
        // Type 1 falls to the default case, as would any unexpected value.
        switch (type) {
            case 2:
                return new BeLikeAdapter(msgs, this);
            case 3:
                return new BeSubAdapter(msgs, this);
            case 4:
                return new SpecialRemindAdapter(msgs, this);
            case 5:
                AlbumToExamineAdapter adapter = new AlbumToExamineAdapter(msgs, this);
                // Only the tab-5 adapter gets a listener. It passes the tapped row's position and
                // ids on to examine.
                adapter.setOnExamineListener(new AlbumToExamineAdapter.OnExamineListener() {
                    @Override
                    public void onApprove(int position, String articleId, String specialId) {
                        examine(position, articleId, specialId, true);
                    }

                    @Override
                    public void onReject(int position, String articleId, String specialId) {
                        examine(position, articleId, specialId, false);
                    }
                });
                return adapter;
            default:
                return new NotifyAdapter(msgs, this);
        }
    }

    /** Page 0 replaces the list, a later page is appended. A reply for a tab no longer shown is dropped. */
    private void loadMsgs(final int page) {
        // Tab captured at send time; it is used for the request and to spot replies that are no
        // longer wanted.
        final int requestType = type;
        try {
            RequestParams params = new RequestParams();
            params.put("type", requestType);
            params.put("page", page);
            params.put("size", pageSize);
            // Only type 5 uses listToExamine; the type parameter is still sent to it.
            String url = requestType == 5 ? "http://app.example/moneyball/admin/special/listToExamine"
                    : "http://app.example/moneyball/api/notify/list";
            HttpUtils.getWithAuth(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Indicators are stopped before the stale check, so a dropped reply still ends
                    // the spinner.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    // Example: page 0 of tab 2 is in flight when the user opens tab 3. requestType
                    // is 2 and type is 3, so the rows are discarded.
                    if (requestType != type) {
                        return;
                    }
                    if (200 == response.optInt("code")) {
                        // Paging state moves only on success. Page 0 replaces the rows, and any
                        // later page is appended.
                        currentPage = page;
                        if (page == 0) {
                            msgs.clear();
                        }
                        // Every tab's rows are parsed as Msg from data.list.
                        List<Msg> list = gson.fromJson(response.optJSONObject("data").optString("list"),
                                new TypeToken<List<Msg>>() {
                                }.getType());
                        msgs.addAll(list);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            e.printStackTrace();
        }
    }

    /** Approves or rejects an article delivered to one of my albums; the row goes once the server agrees. */
    private void examine(final int position, String articleId, String specialId, final boolean pass) {
        try {
            RequestParams params = new RequestParams();
            // The row object is captured now because the list may be reloaded or shortened before
            // the reply arrives. A position past the end gives null.
            final Msg target = position < msgs.size() ? msgs.get(position) : null;
            params.put("articleId", articleId);
            params.put("specialId", specialId);
            params.put("pass", pass);
            HttpUtils.postMultipart("http://app.example/moneyball/admin/special/examine", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // The row is found again by indexOf, which uses equals. For example, if
                        // position 3 was tapped and an earlier row was removed meanwhile, the
                        // target is now at 2, so index 2 is removed. If a reload dropped the row,
                        // index is -1 and nothing is removed.
                        int index = target == null ? -1 : msgs.indexOf(target);
                        // Checking type == 5 keeps a late reply from removing a row from another
                        // tab's list, which shares the same msgs instance.
                        if (type == 5 && index >= 0) {
                            msgs.remove(index);
                            // Only the removed row is animated out, not the whole list rebound.
                            recyclerView.getAdapter().notifyItemRemoved(index);
                        }
                        ToastUtil.showToast(pass ? "已通过" : "已拒绝");
                    } else {
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                    }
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
