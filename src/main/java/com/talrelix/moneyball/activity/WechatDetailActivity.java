/*
 * Shows the articles of one subscription, picked by the "id" intent extra, as a vertical list with
 * pull-to-refresh and load-more paging. onCreate reads the id, wires views and listeners, then
 * fetches page 0. A refresh fetches page 0 again and replaces the contents of the shared articles
 * list, while load-more asks for the page after currentPage and appends to it. Both response paths
 * fill the same list the adapter was built over, stamp every article with a Subscription made from
 * the response's weChatName, and notify the adapter. Each path also ends its own refresh or
 * load-more animation on success, on a non-200 code, on failure and on a thrown exception.
 */
package com.talrelix.moneyball.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.InformationAdapterNew;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.Subscription;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rey.material.widget.LinearLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;

public class WechatDetailActivity extends BaseActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Raw list that is cleared and refilled in place and never reassigned, so it stays the same
     * instance handed to the adapter in initViews.
     */
    private List articles = new ArrayList();
    private InformationAdapterNew articleAdapter;

    private String subscriptionId;
    /**
     * Index of the last page shown: reset to 0 by a successful refresh and raised by one only when
     * a load-more returns code 200.
     */
    private int currentPage;
    /**
     * Page size sent with both requests, e.g. size=30.
     */
    private int pageSize = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_detail);
        // initData must run before loadArticles because the request URL is built from
        // subscriptionId. initViews must precede initListeners and loadArticles, since both use
        // the views it looks up.
        initData();
        initViews();
        initListeners();
        loadArticles();
    }

    private void initData() {
        this.subscriptionId = getIntent().getStringExtra("id");
        Log.i("TAG", "initData: " + subscriptionId);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Vertical orientation, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        articleAdapter = new InformationAdapterNew(articles, this, null);
        recyclerView.setAdapter(articleAdapter);
    }

    private void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                applyTransition();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadArticles();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMoreArticles();
            }
        });
    }

    private void loadArticles() {
        try {
            // A refresh always asks for the first page, e.g. ?page=0&&size=30.
            String url = "https://sports.example/moneyball/api/subscription/" + subscriptionId +
                    "?page=0&&size=" + pageSize;
            Log.i("TAG", "initWechatArticles: " + url);
            HttpUtils.getWithAuth(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:initTradeList " + response);
                    if (200 == response.optInt("code")) {

                        // Resetting here makes the next load-more ask for page 1.
                        currentPage = 0;

                        // Clearing before addAll makes a refresh replace the list rather than grow
                        // it.
                        if (articles.size() != 0) {
                            articles.clear();
                        }

                        titleView.setText(response.optJSONObject("data").optString("weChatName"));

                        // The "articles" value under data is read as a string and parsed by the
                        // inherited gson into a typed list.
                        List<Article> handledArticles = gson.fromJson(response
                                        .optJSONObject("data").optString("articles"),
                                new TypeToken<List<Article>>() {
                                }.getType());
                        articles.addAll(handledArticles);

                        // every article shows the subscription's name with the default avatar
                        for (int i = 0; i < articles.size(); i++) {
                            // The list is raw, so each element is type-checked before the cast.
                            if (articles.get(i) instanceof Article) {
                                ((Article) articles.get(i))
                                        .setSubscription(new Subscription(subscriptionId, response
                                                .optJSONObject("data").optString("weChatName"),
                                                "http://wx.qlogo.cn/mmhead/Q3auHgzwzM5iceH49fvx54FFp8ZaXwtyz4dmwtR65kbCPcWOYlhgkVQ/0"));
                            }

                        }

                        articleAdapter.notifyDataSetChanged();

                        // The spinner is stopped in both branches so it ends whatever code the
                        // server returns.
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishRefresh();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    refreshLayout.finishRefresh();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is being built or sent, which never reach
            // the handler callbacks.
            refreshLayout.finishRefresh();
            e.printStackTrace();
        }
    }

    private void loadMoreArticles() {
        try {
            // The next page is one past the last loaded one, e.g. currentPage 2 requests page=3.
            String url = "https://sports.example/moneyball/api/subscription/" + subscriptionId +
                    "?page=" + (currentPage + 1) +
                    "&&size=" + pageSize;


            HttpUtils.getWithAuth(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {

                        // Raised only on success, so after a failed load-more the next attempt
                        // asks for the same page again.
                        currentPage++;

                        List<Article> handledArticles = gson.fromJson(response
                                        .optJSONObject("data").optString("articles"),
                                new TypeToken<List<Article>>() {
                                }.getType());

                        // Appended without clearing, so earlier pages stay above the new ones.
                        articles.addAll(handledArticles);

                        // The loop covers the whole list, including earlier pages, giving each
                        // article a new Subscription built from this response's weChatName.
                        for (int i = 0; i < articles.size(); i++) {
                            if (articles.get(i) instanceof Article) {
                                ((Article) articles.get(i))
                                        .setSubscription(new Subscription(subscriptionId, response
                                                .optJSONObject("data").optString("weChatName"),
                                                "http://wx.qlogo.cn/mmhead/Q3auHgzwzM5iceH49fvx54FFp8ZaXwtyz4dmwtR65kbCPcWOYlhgkVQ/0"));
                            }

                        }

                        articleAdapter.notifyDataSetChanged();
                        // Ends the load-more animation; the non-200 and failure paths end it too.
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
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
}
