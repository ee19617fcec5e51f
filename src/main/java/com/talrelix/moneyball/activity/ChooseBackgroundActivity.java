/*
 * Loads the backgrounds for the "type" extra into a three-column grid, lets the user pick one and
 * returns its URL. onCreate wires the grid to the shared list, sets up the confirm and back
 * buttons, then starts loadBackgrounds. The server reply refills the list and may preselect an
 * item. The adapter reports taps to onItemSelected, which keeps one item marked and records it in
 * chosen; that field is the only thing the confirm button reads.
 */
package com.talrelix.moneyball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.ChooseBackgroundAdapter;
import com.talrelix.moneyball.bean.ChooseBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * 选择背景图片："type" 1 为个人主页背景；点选一张后"完成"，以 "IMG_URL" 和 RESULT_OK 返回
 */
public class ChooseBackgroundActivity extends BaseActivity implements ChooseBackgroundAdapter.OnBackgroundSelectListener {
    private ChooseBackgroundAdapter adapter;
    /**
     * The list is cleared and refilled in place rather than replaced, because this instance is the
     * one handed to the adapter.
     */
    private List<ChooseBack> backgrounds = new CopyOnWriteArrayList<>();
    /**
     * Null until the server marks an item as selected or the user taps one; while it is null,
     * confirm only shows a toast.
     */
    private ChooseBack chosen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        ((TextView) findViewById(R.id.tv_title)).setText("选择背景");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ChooseBackgroundAdapter(backgrounds, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        View confirmView = findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen == null) {
                    ToastUtil.showToast("请选择一张背景");
                    return;
                }
                // The caller reads the picked background from "IMG_URL" in its result.
                setResult(RESULT_OK, new Intent().putExtra("IMG_URL", chosen.getUrl()));
                finish();
                // Called after finish() so that the back-slide transition applies to this exit.
                animateExitBack();
            }
        });
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                animateExitBack();
            }
        });
        // With no "type" extra the request uses 1.
        loadBackgrounds(getIntent().getIntExtra("type", 1));
    }

    private void loadBackgrounds(int type) {
        try {
            RequestParams params = new RequestParams();
            params.put("type", type);
            HttpUtils.getWithAuth("http://app-server.example/moneyball/api/user/listBackground", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:listBackground " + response);
                    // Only code 200 replaces the list; any other code leaves the grid and chosen
                    // as they were.
                    if (200 == response.optInt("code")) {
                        backgrounds.clear();
                        backgrounds.addAll(gson.<List<ChooseBack>>fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<ChooseBack>>() {
                        }.getType()));
                        // If several items arrive marked as selected, the last one becomes chosen;
                        // if none is marked, chosen keeps its earlier value.
                        for (ChooseBack item : backgrounds) {
                            if (item.isSelect()) chosen = item;
                        }
                        adapter.notifyDataSetChanged();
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

    @Override
    public void onItemSelected(int position, ChooseBack back) {
        for (ChooseBack item : backgrounds) {
            // The check compares references, so only the tapped object stays marked; tapping the
            // third of nine items clears the other eight.
            item.setSelect(item == back);
        }
        chosen = back;
        adapter.notifyDataSetChanged();
    }
}
