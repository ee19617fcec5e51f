/*
 * Manages push for subscribed albums and followed authors. Each has its own RecyclerView and
 * adapter, and the tabs switch by visibility, not by swapping adapters. Both lists are fetched
 * again on every onResume. Adapter taps reach onPushToggled or onPushClick. These call the static
 * requestPush with a route, a key and a Runnable that changes the row only after the server
 * returns code 200. Code 1031 opens OpenMorePushActivity instead. Coming back from it triggers
 * onResume, which reloads the lists.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.AlbumPushAdapter;
import com.talrelix.moneyball.adapter.AttentionPushAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.User;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

/**
 * 推送管理：订阅的专辑和关注的作者，逐个开关推送
 */
public class PushActivity extends BaseActivity implements View.OnClickListener, AlbumPushAdapter.OnPushListener, AttentionPushAdapter.OnPushListener {
    private TextView albumTab, attentionTab;
    private RecyclerView albumRecycler, attentionRecycler;
    private AlbumPushAdapter albumAdapter;
    private AttentionPushAdapter attentionAdapter;
    /**
     * The lists are handed to the adapters in onCreate and refilled in place with clear and
     * addAll, so the adapters keep the same references.
     */
    private List<Album> albums = new CopyOnWriteArrayList<>();
    private List<User> users = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        albumTab = (TextView) findViewById(R.id.tv_album);
        attentionTab = (TextView) findViewById(R.id.tv_attention_person);
        albumRecycler = (RecyclerView) findViewById(R.id.recycler_album);
        attentionRecycler = (RecyclerView) findViewById(R.id.recycler_attention_person);
        albumRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        attentionRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        albumAdapter = new AlbumPushAdapter(albums, this, 0);
        albumAdapter.setOnPushListener(this);
        albumRecycler.setAdapter(albumAdapter);
        attentionAdapter = new AttentionPushAdapter(users, this);
        attentionAdapter.setOnPushListener(this);
        attentionRecycler.setAdapter(attentionAdapter);
        findViewById(R.id.ll_back).setOnClickListener(this);
        albumTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);
        // Shows the album list first; the data itself arrives from onResume, which follows
        // onCreate.
        setTabSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // again after OpenMorePushActivity
        loadList("http://sports.example/app/api/special/listSubscribeSpecial", true);
        loadList("http://sports.example/app/api/user/listSubscribeMedia", false);
    }

    private void setTabSelected(boolean album) {
        albumTab.setSelected(album);
        attentionTab.setSelected(!album);
        albumRecycler.setVisibility(album ? View.VISIBLE : View.GONE);
        attentionRecycler.setVisibility(album ? View.GONE : View.VISIBLE);
    }

    private void loadList(String url, final boolean album) {
        try {
            RequestParams params = new RequestParams();
            params.put("page", 0);
            params.put("size", 0);
            // Only the album request sends userId.
            if (album) params.put("userId", SessionPrefs.getUserId());
            HttpUtils.getWithAuth(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:pushList " + response);
                    if (200 == response.optInt("code")) {
                        String list = response.optJSONObject("data").optString("list");
                        // Each reply replaces its whole list rather than appending.
                        if (album) {
                            albums.clear();
                            albums.addAll(gson.<List<Album>>fromJson(list, new TypeToken<List<Album>>() {
                            }.getType()));
                            albumAdapter.notifyDataSetChanged();
                        } else {
                            users.clear();
                            users.addAll(gson.<List<User>>fromJson(list, new TypeToken<List<User>>() {
                            }.getType()));
                            attentionAdapter.notifyDataSetChanged();
                        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_album:
                setTabSelected(true);
                break;
            case R.id.tv_attention_person:
                setTabSelected(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPushToggled(final int position, String albumId, boolean push) {
        // push is the row's current state, so the request asks for the opposite. For example, a
        // row showing push true sends push=false.
        final boolean on = !push;
        requestPush(this, "user/pushSpecial", "specialId", albumId, on, new Runnable() {
            @Override
            public void run() {
                // Runs only after code 200. It uses the position captured at tap time and stores
                // whatever setPush returns. The "position" payload lets the adapter do a partial
                // rebind of that one row.
                albums.set(position, albums.get(position).setPush(on));
                albumAdapter.notifyItemChanged(position, "position");
            }
        });
    }

    @Override
    public void onPushClick(final int position, String userId, boolean push) {
        // Same inversion as for albums: the request asks for the opposite of the row's current
        // state.
        final boolean on = !push;
        requestPush(this, "user/pushMedia", "mediaUserId", userId, on, new Runnable() {
            @Override
            public void run() {
                // Only after code 200; updates the author row at the tapped position.
                users.set(position, users.get(position).setPush(on));
                attentionAdapter.notifyItemChanged(position, "position");
            }
        });
    }

    /**
     * 开关一个专辑 ("user/pushSpecial", "specialId") 或作者 ("user/pushMedia", "mediaUserId") 的推送；
     * 1031 表示推送数量已达上限，和 SubscribeActivity 一样转到 OpenMorePushActivity
     */
    public static void requestPush(final BaseActivity activity, String route, String key, String id, final boolean push, final Runnable onPushed) {
        try {
            VibratorUtil.vibrate(activity);
            RequestParams params = new RequestParams();
            params.put(key, id);
            params.put("push", push);
            HttpUtils.postMultipart("http://sports.example/app/api/" + route, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:push " + response);
                    if (200 == response.optInt("code")) {
                        onPushed.run();
                        // The toast text follows the state that was requested, which is now the
                        // row's state.
                        ToastUtil.showToast(activity.getString(push ? R.string.push_opened : R.string.push_closed));
                    } else if (1031 == response.optInt("code")) {
                        activity.startActivity(new Intent(activity, OpenMorePushActivity.class));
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
