/*
 * Subclasses supply the URL, the adapter and the Gson item type. The base class drives loading.
 * initViews builds the RecyclerView with the subclass adapter over the shared items list, then
 * loads page 1. The refresh layout's two listeners call the same load method. It sends an
 * authenticated GET and parses the list into itemType. It then replaces or appends rows, records
 * the page and turns load-more on or off. A code of 1000 opens the login screen and ends the
 * session. Every outcome stops the refresh and load-more spinners.
 */
package com.talrelix.moneyball.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * A server list in pages of SIZE (page counts from 1, answer in data.list): pull down reloads page 1,
 * pull up appends the next page until a page comes back short.
 */
public abstract class PagedListFragment extends BaseFragment {
    /**
     * Exactly SIZE items in an answer keeps load-more enabled; fewer turns it off.
     */
    static final int SIZE = 10;
    /**
     * Kept by reference by the adapter, so it survives a recreated view.
     */
    protected final List items = new CopyOnWriteArrayList();
    /**
     * Set in initViews before the first load, because every successful answer calls
     * notifyDataSetChanged on it.
     */
    protected RecyclerView.Adapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The last page loaded with code 200; failed or rejected loads leave it, so the next pull up
     * asks for the same page again.
     */
    private int page;
    /**
     * Gson target type for data.list; the result is used as a List, so it must describe one, such
     * as List<Album>.
     */
    private final Type itemType;
    private Gson gson = new Gson();

    protected PagedListFragment(Type itemType) {
        this.itemType = itemType;
    }

    /**
     * The list's URL; page and size are added as parameters.
     */
    protected abstract String url();

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * layoutResId is ignored; the inflated layout must contain refreshLayout and recycler_view.
     */
    @Override
    protected void inflateLayout(int layoutResId, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_paged_list, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        load(1);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                load(1);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // After page 2 has loaded, a pull up asks for page 3.
                load(page + 1);
            }
        });
    }

    private void load(final int pageToLoad) {
        RequestParams params = new RequestParams();
        params.put("page", pageToLoad);
        params.put("size", SIZE);
        HttpUtils.getWithAuth(url(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("TAG", "onSuccess:" + url() + " " + response);
                // The answer body's own code field decides the branch, not the HTTP status.
                if (200 == response.optInt("code")) {
                    // optString gives the list's JSON text, which Gson then parses into itemType.
                    List found = gson.fromJson(response.optJSONObject("data").optString("list"), itemType);
                    // Only page 1 clears, so a refresh replaces the rows and later pages append to
                    // them.
                    if (pageToLoad == 1) {
                        items.clear();
                    }
                    items.addAll(found);
                    page = pageToLoad;
                    adapter.notifyDataSetChanged();
                    // With SIZE 10, a page of 7 turns load-more off; a full page of 10 leaves it
                    // on, even if the next page comes back empty.
                    refreshLayout.setEnableLoadmore(found.size() == SIZE);
                } else if (1000 == response.optInt("code")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    UserSession.getInstance().logout();
                }
                // Runs for every code, because refresh and load-more share this handler and either
                // spinner may be running.
                finishLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                finishLoading();
                ToastUtil.showToast("Network problem");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                finishLoading();
                ToastUtil.showToast("Network problem");
            }
        });
    }

    private void finishLoading() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }
}
