/*
 * Shows the albums that a user has subscribed to, and reloads them from the server on every
 * onResume. With no "userId" extra, that user is the signed-in one; otherwise it is the user named
 * by the extra. onCreate picks the adapter once: with no userId an AlbumAdapter reports
 * unsubscribe and push-toggle actions back to this activity, and otherwise an AlbumPushAdapter is
 * used with no listener set here. The adapter and the network callbacks share the albums list.
 * Each callback changes it in place and then notifies the adapter, and hintView is shown only
 * while the list is empty.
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
import com.talrelix.moneyball.activity.my.PushActivity;
import com.talrelix.moneyball.adapter.AlbumAdapter;
import com.talrelix.moneyball.adapter.AlbumPushAdapter;
import com.talrelix.moneyball.bean.Album;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

/**
 * 订阅的专辑：没有 "userId" 时是我订阅的（左滑可开关推送、取消订阅），有 "userId" 时是该用户订阅的（只看）
 */
public class SubAlbumActivity extends BaseActivity implements AlbumAdapter.OnAlbumActionListener {
    private TextView hintView;
    private RecyclerView.Adapter adapter;
    /**
     * Backs whichever adapter onCreate builds, so it must be changed in place with clear, addAll,
     * remove and set, never replaced, or the adapter would keep showing the old list. A
     * copy-on-write list lets an iteration run over a snapshot while a callback modifies it.
     */
    private List<Album> albums = new CopyOnWriteArrayList<>();
    /**
     * Null means the viewer's own subscriptions; this one value fixes the title, the adapter type
     * and the id that loadAlbums sends.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        userId = getIntent().getStringExtra("userId");
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText("还没有订阅专辑");
        ((TextView) findViewById(R.id.tv_title)).setText(userId == null ? "我订阅的专辑" : "TA订阅的专辑");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Registers this activity as the action listener, so onCancelAttention and onPushToggled
        // are wired up in this branch; the other branch sets no listener here.
        if (userId == null) {
            AlbumAdapter albumAdapter = new AlbumAdapter(albums, this, 0);
            albumAdapter.setOnAlbumActionListener(this);
            adapter = albumAdapter;
        } else {
            adapter = new AlbumPushAdapter(albums, this, 1);
        }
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
        // Loading here rather than in onCreate fetches the list again each time the screen returns
        // to the front, so changes made on other screens show up.
        loadAlbums();
    }

    private void loadAlbums() {
        try {
            RequestParams params = new RequestParams();
            params.put("page", 0);
            params.put("size", 0);
            // Falls back to the signed-in user's id from SessionPrefs when no "userId" extra was
            // given.
            params.put("userId", userId == null ? SessionPrefs.getUserId() : userId);
            HttpUtils.getWithAuth("http://sports.example/app/api/special/listSubscribeSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:SubscribeSpecial " + response);
                    if (200 == response.optInt("code")) {
                        // The list is cleared only after a code-200 reply, so a failed or rejected
                        // request leaves the albums already on screen in place.
                        albums.clear();
                        // A TypeToken is needed because Gson cannot see the generic List<Album>
                        // type at runtime; data.list is parsed as a JSON array of Album.
                        List<Album> list = gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Album>>() {
                        }.getType());
                        albums.addAll(list);
                        adapter.notifyDataSetChanged();
                        hintView.setVisibility(albums.size() == 0 ? View.VISIBLE : View.GONE);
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
    public void onCancelAttention(final int position, String albumId) {
        try {
            // The album is looked up by position now but removed by identity in the callback, so a
            // reload that shifts entries while the request is in flight cannot remove the wrong
            // row. An out-of-range position throws here and lands in the catch before any request
            // is sent.
            final Album album = albums.get(position);
            RequestParams params = new RequestParams();
            params.put("specialId", albumId);
            params.put("subscribe", false);
            HttpUtils.postMultipart("http://sports.example/app/api/user/subscribeSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        albums.remove(album);
                        adapter.notifyDataSetChanged();
                        hintView.setVisibility(albums.size() == 0 ? View.VISIBLE : View.GONE);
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

    @Override
    public void onPushToggled(final int position, String albumId, boolean push) {
        // The listener passes the current push state, so the requested state is its inverse; for
        // example, push true sends on=false.
        final boolean on = !push;
        PushActivity.requestPush(this, "user/pushSpecial", "specialId", albumId, on, new Runnable() {
            @Override
            public void run() {
                // When requestPush runs this callback, the value returned by setPush is stored
                // back at the same position. Only that row is rebound, with the "REPLAY_ID"
                // payload, instead of the whole list.
                albums.set(position, albums.get(position).setPush(on));
                adapter.notifyItemChanged(position, "REPLAY_ID");
            }
        });
    }
}
