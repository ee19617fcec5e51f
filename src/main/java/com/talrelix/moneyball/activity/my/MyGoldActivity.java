/*
 * Shows the user's gold-bean balance above one paged list that switches between the bean ledger
 * and the orders. onCreate shows the cached balance from GoldenBallApplication.userInfo at once,
 * then fetches a fresh one and loads page 0 of the ledger. Pull-to-refresh reloads the balance and
 * page 0, and load-more asks for currentPage + 1. The single `items` list is handed to whichever
 * adapter is current. selectTab clears that list, swaps the adapter and starts a new page-0 load.
 * Each reply is checked against the tab that was showing when its request was sent.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.JinBeanAdapter;
import com.talrelix.moneyball.adapter.OrderAdapter;
import com.talrelix.moneyball.bean.JinBean;
import com.talrelix.moneyball.bean.Trade;
import com.talrelix.moneyball.bean.UserInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.VirtualCoinExplainDialog;

/**
 * The gold-bean account: the balance (userInfo.virtualMoney), and two tabs, the bean ledger (JinBeanAdapter) and
 * the orders (OrderAdapter). The "?" by the balance opens VirtualCoinExplainDialog, "说明" VirtualExplainActivity.
 */
public class MyGoldActivity extends BaseActivity implements View.OnClickListener {
    private TextView moneyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Raw list shared with the current adapter; it holds JinBean rows on the ledger tab and Trade
     * rows on the orders tab. Items are added here and the adapter is then notified, so the list
     * must stay the same instance.
     */
    private List items = new ArrayList();
    /** true: the orders tab, false: the ledger tab. */
    private boolean orders;
    /**
     * Last page that loaded successfully. It only moves on success, so a failed load-more asks for
     * the same page again next time.
     */
    private int currentPage;
    /**
     * Sent as "size" with every list request.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gold);
        moneyView = (TextView) findViewById(R.id.tv_money);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        for (int id : new int[] {R.id.img_back, R.id.tv_explain, R.id.ll_money_title, R.id.tv_bean, R.id.tv_order}) {
            findViewById(id).setOnClickListener(this);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadBalance();
                loadItems(0);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadItems(currentPage + 1);
            }
        });
        // userInfo can still be null before any profile has been loaded; the fresh balance from
        // loadBalance overwrites this text either way.
        if (GoldenBallApplication.userInfo != null) {
            moneyView.setText(GoldenBallApplication.userInfo.getVirtualMoney() + "");
        }
        loadBalance();
        // Starts on the ledger tab; selectTab also issues the first page-0 request.
        selectTab(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_explain:
                startActivity(new Intent(this, VirtualExplainActivity.class));
                animateEnterSlide();
                break;
            case R.id.ll_money_title:
                new VirtualCoinExplainDialog(this).show();
                break;
            case R.id.tv_bean:
            case R.id.tv_order:
                // Switches only when the tapped tab differs from the current one. For example,
                // with orders false and tv_order tapped, true != false, so selectTab(true) runs.
                // Tapping the tab already selected does nothing and does not reload.
                if (orders != (v.getId() == R.id.tv_order)) {
                    selectTab(!orders);
                }
                break;
        }
    }

    private void selectTab(boolean showOrders) {
        orders = showOrders;
        findViewById(R.id.tv_bean).setSelected(!orders);
        findViewById(R.id.tv_order).setSelected(orders);
        // Cleared before the new adapter is attached, so an OrderAdapter never binds JinBean rows
        // left from the ledger, or the other way round.
        items.clear();
        recyclerView.setAdapter(orders ? new OrderAdapter(items, this) : new JinBeanAdapter(items, this));
        loadItems(0);
    }

    private void loadBalance() {
        try {
            // A code-200 reply replaces the global userInfo, so other screens that read it see the
            // new balance as well.
            HttpUtils.getWithAuth("http://app.example/moneyball/api/userInfo", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The success test uses the "code" field in the JSON body, not the HTTP
                    // status. Any other code leaves the balance as it was, with no message.
                    if (200 == response.optInt("code")) {
                        GoldenBallApplication.userInfo = gson.fromJson(response.optString("data"), UserInfo.class);
                        moneyView.setText(GoldenBallApplication.userInfo.getVirtualMoney() + "");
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

    /** Page 0 replaces the list, a later page is appended. A reply for the other tab is dropped. */
    private void loadItems(final int page) {
        // Tab captured at send time, so the reply can tell whether the user switched tabs while
        // the request was in flight.
        final boolean requestOrders = orders;
        try {
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("size", pageSize);
            String url = orders ? "http://app.example/moneyball/api/user/listTrade"
                    : "http://app.example/moneyball/api/user/listVirtualMoney";
            HttpUtils.getWithAuth(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Both indicators are stopped before the stale check, so the spinner also ends
                    // for a reply that is then dropped.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    // Example: a ledger page is requested, then the user opens the orders tab
                    // before the reply arrives. requestOrders is false and orders is true, so the
                    // ledger rows are not added to the orders list.
                    if (requestOrders != orders) {
                        return;
                    }
                    if (200 == response.optInt("code")) {
                        // The list is cleared for page 0 only now, not when the refresh starts, so
                        // the old rows stay visible until the new ones arrive.
                        currentPage = page;
                        if (page == 0) {
                            items.clear();
                        }
                        // After the stale check, orders equals requestOrders, so the element type
                        // matches the adapter that is attached.
                        Type type = orders ? new TypeToken<List<Trade>>() {
                        }.getType() : new TypeToken<List<JinBean>>() {
                        }.getType();
                        // Rows come from data.list; each page's rows are appended after those
                        // already shown.
                        List list = gson.fromJson(response.optJSONObject("data").optString("list"), type);
                        items.addAll(list);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        // A non-200 code is mapped to a message by ErrorMessages, and the list
                        // stays unchanged.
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
            // An exception while building or sending the request also stops both indicators, so
            // they do not spin forever.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            e.printStackTrace();
        }
    }
}
