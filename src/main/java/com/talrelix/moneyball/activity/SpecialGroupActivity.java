/*
 * Shows the albums of one group, named by the "id" extra, in a single list split into named
 * sections, and lets each album be subscribed or unsubscribed. onCreate wires the list to the
 * shared items list. onResume then calls loadGroup, which flattens the server's sections into that
 * list as a section name string followed by its Album objects. The adapter reports subscribe taps
 * to onAttentionClick, which posts the new state and, on success, replaces that one album in
 * place.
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
import com.talrelix.moneyball.adapter.SpecialGroupAdapter;
import com.talrelix.moneyball.bean.Album;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

/**
 * 专辑合集：banner 点开的一组专辑，按分区显示，可直接订阅
 */
public class SpecialGroupActivity extends BaseActivity implements SpecialGroupAdapter.AttentionClickListener {
    private TextView titleView;
    private SpecialGroupAdapter adapter;
    /** 分区标题 (String) 与专辑 (Album) */
    private List items = new CopyOnWriteArrayList();
    /**
     * Sent as "groupId" on every load; it is read once in onCreate.
     */
    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        groupId = getIntent().getStringExtra("id");
        titleView = (TextView) findViewById(R.id.tv_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SpecialGroupAdapter(items, this);
        adapter.setOnAttentionClickListener(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                animateExitBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so returning to this
        // screen fetches the group again.
        loadGroup();
    }

    private void loadGroup() {
        try {
            RequestParams params = new RequestParams();
            params.put("groupId", groupId);
            HttpUtils.getWithAuth("https://server.example/app/api/special/listGroupSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:listGroupSpecial " + response);
                    if (200 == response.optInt("code")) {
                        JSONObject data = response.optJSONObject("data");
                        titleView.setText(data.optString("title"));
                        // Cleared before the refill so that repeated resumes do not stack
                        // duplicate sections.
                        items.clear();
                        JSONArray sections = data.optJSONArray("list");
                        // Sections A with two albums, B with none and C with one give ["A", a1,
                        // a2, "C", c1]; an empty section is dropped along with its name.
                        for (int i = 0; i < sections.length(); i++) {
                            List<Album> albums = gson.fromJson(sections.optJSONObject(i).optString("specials"), new TypeToken<List<Album>>() {
                            }.getType());
                            if (albums.size() != 0) {
                                items.add(sections.optJSONObject(i).optString("name"));
                                items.addAll(albums);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any code other than 200 shows a toast and closes the screen.
                        ToastUtil.showToast("加载失败");
                        finish();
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
    public void onAttentionClick(final int position, String albumId, boolean attention) {
        // The request asks for the opposite of the state the adapter reported.
        final boolean subscribe = !attention;
        try {
            RequestParams params = new RequestParams();
            params.put("specialId", albumId);
            params.put("subscribe", subscribe);
            HttpUtils.postMultipart("https://server.example/app/api/user/subscribeSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // position indexes the flattened list, so it points at the tapped Album;
                        // setAttention's return value is stored back in that slot.
                        items.set(position, ((Album) items.get(position)).setAttention(subscribe));
                        // The payload asks the adapter for a partial rebind of that single row
                        // instead of a full redraw.
                        adapter.notifyItemChanged(position, "position");
                        // Success is confirmed only by vibration; a code other than 200 changes
                        // nothing and shows nothing.
                        VibratorUtil.vibrate(currentActivity);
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
