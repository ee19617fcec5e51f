/*
 * Shows the first page of one result group for a keyword chosen on the search screen, and lets the
 * user toggle subscriptions from it. onCreate reads the group type and keyword from the launching
 * Intent, builds the list and its SearchAdapter, wires the listeners, and then calls loadResults,
 * whose callback refills the shared items list and refreshes the adapter. Subscription taps post
 * to the server and, on success, replace the bean at the tapped position. The order in onCreate
 * matters because initViews and loadResults read the fields that parseIntent sets.
 */
package com.talrelix.moneyball.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.SearchAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.view.imagewatcher.DecorationLayout;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;
import unnamed.LoadingViewProvider;
import unnamed.ImageWatcherImageLoader;

public class SearchMoreActivity extends BaseActivity {

    private TextView cancelButton;
    private RecyclerView recyclerView;
    /**
     * Search text passed in as "KEY_SEARCH"; it is used for the title and for the request.
     */
    private String keyword;
    /**
     * Group to load: 1 albums, 2 articles, 3 users. It is 0 when the extra is missing.
     */
    private int type;
    private SearchAdapter adapter;
    /**
     * List shared with the adapter, like the search screen's list: a String marker followed by the
     * beans of one group.
     */
    private List items = new CopyOnWriteArrayList();
    private DecorationLayout decorationLayout;
    private ImageWatcherHelper imageWatcherHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        // Must run before initViews, which puts keyword in the title, and before loadResults,
        // which sends type.
        parseIntent();
        initViews();
        initListeners();
        loadResults(keyword);
        Log.i("TAG", "onCreate: "+keyword);
    }

    private void parseIntent() {

        // With the default 0 no branch in loadResults matches, so the list ends up cleared and
        // empty.
        this.type = getIntent().getIntExtra("type", 0);
        keyword = getIntent().getStringExtra("KEY_SEARCH");
    }

    private void initViews() {

        ((android.widget.TextView) findViewById(R.id.tv_title)).setText(keyword+" 相关动态");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cancelButton = (com.rey.material.widget.TextView) findViewById(R.id.tv_cancel_search);
        cancelButton.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        );
        recyclerView.setLayoutManager(manager);
        decorationLayout = new DecorationLayout(this);
        imageWatcherHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(ImageView imageView, Uri uri, int i) {
                    }
                }).addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(ImageWatcher watcher, int position, Uri uri, int actionFlag) {

                    }

                    @Override
                    public void onStateChangeUpdate(ImageWatcher watcher, ImageView clicked, int position, Uri uri, float animatedValue, int actionFlag) {
                    }})
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        decorationLayout.attachImageWatcher(imageWatcherHelper);

        // The adapter holds this same items object, so changes made in callbacks need only a
        // notify call.
        adapter = new SearchAdapter(items,this,imageWatcherHelper);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {

        // This requires initViews to have run, since the adapter is created there.
        adapter.setActionListener(new SearchAdapter.OnSearchItemActionListener() {
            @Override
            public void onUserAttentionClick(int position, String userId, boolean isAttended) {

                setMediaSubscribed(position,userId,!isAttended);
            }

            @Override
            public void onAlbumAttentionClick(int position, String albumId, boolean isAttended) {

                setSpecialSubscribed(position, albumId, !isAttended);
            }

            // Left empty because loadResults never adds SearchMore entries, so the adapter has no
            // "more" row to report here.
            @Override
            public void onMoreClick(int type) {

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchMoreActivity.this.finish();
                animateExitBack();
            }
        });

        // The back area closes the screen just like the cancel button.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchMoreActivity.this.finish();
                animateExitBack();
            }
        });
    }
    /**
     * Sends the keyword, the group type and a fixed page 1, so only the first page is ever
     * requested. Exceptions while building or sending are printed and swallowed.
     */
    private void loadResults(String keyword) {

        try {
            RequestParams params = new RequestParams();
            params.put("key", keyword);
            params.put("type", type);
            params.put("page", 1);
            Log.i("TAG", "getSearchList: " + type);
            HttpUtils.getWithAuth("http://sportsapp.example/app/api/search", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("TAG", "onSuccess:getSearchUrl: "+response);
                            if (200 == response.optInt("code")) {
                                // Clearing makes a repeated load replace the list instead of
                                // growing it.
                                if (items.size() != 0) {
                                    items.clear();
                                }
                                JSONObject data = response.optJSONObject("data");
                                // Only the field for the chosen type is read. For example, type=2
                                // yields the marker string and then the parsed articles, and
                                // specials and users are ignored.
                                if (type == 1) {
                                    items.add("专辑");
                                    List<Album> specials = gson.fromJson(
                                            data.optString("specials"),
                                            new TypeToken<List<Album>>() {
                                            }.getType());
                                    // optString returns an empty string for a missing field, and
                                    // Gson parses empty input to null, so this guard keeps addAll
                                    // from receiving null.
                                    if (specials != null) items.addAll(specials);
                                } else if (type == 2){
                                    items.add("动态");
                                    List<Article> articles = gson.fromJson(
                                            data.optString("articles"),
                                            new TypeToken<List<Article>>() {
                                            }.getType());
                                    if (articles != null) items.addAll(articles);
                                }else if(type ==3){
                                    items.add("用户");
                                    List<User> users = gson.fromJson(
                                            data.optString("users"),
                                            new TypeToken<List<User>>() {
                                            }.getType());
                                    if (users != null) items.addAll(users);
                                }
                                // A full refresh is used because the contents were replaced.
                                adapter.notifyDataSetChanged();
                            }
                        }


                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            throwable.printStackTrace();
                            Log.i("TAG", "onFailure: ");
                            ToastUtil.showToast("Network problem");

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Vibrates on tap, posts the user id and the wanted state, and on code 200 reads and replaces
     * the entry at position as it stands when the response arrives. The entry there must be a User
     * for the cast to hold.
     */
    private void setMediaSubscribed(final int position, String mediaId, final boolean isSubscribe) {

        try {
            RequestParams params = new RequestParams();
            VibratorUtil.vibrate(currentActivity);
            params.put("mediaUserId", mediaId);
            params.put("subscribe", isSubscribe);
            HttpUtils.postMultipart(
                    "http://sportsapp.example/app/api/user/subscribeMedia",
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (200 == response.optInt("code")) {

                                // The result of setAttention becomes the list entry, and the
                                // "position" payload asks the adapter for a partial rebind of that
                                // row.
                                items.set(position, ((User) items.get(position)).setAttention(isSubscribe));
                                adapter.notifyItemChanged(position, "position");
                                VibratorUtil.vibrate(currentActivity);
                            }
                        }
                        // The three overloads cover JSON-object, JSON-array and plain-text error
                        // bodies, each with the same toast.
                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }
                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }
                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            throwable.printStackTrace();
                            ToastUtil.showToast("Network problem");
                        }
                    }, true
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow for albums, except that there is no vibration before the request, only after a
     * successful response.
     */
    private void setSpecialSubscribed(final int position, String instanceId, final boolean isSubscribe) {

        try {
            RequestParams params = new RequestParams();
            params.put("specialId", instanceId);
            params.put("subscribe", isSubscribe);
            HttpUtils.postMultipart("http://sportsapp.example/app/api/user/subscribeSpecial", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (200 == response.optInt("code")) {

                                items.set(position,((Album) items.get(position)).setAttention(isSubscribe));
                                adapter.notifyItemChanged(position,"position");
                                VibratorUtil.vibrate(currentActivity);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }
                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {

                            super.onFailure(statusCode, headers, responseString, throwable);
                            throwable.printStackTrace();
                            ToastUtil.showToast("Network problem");
                        }
                    }, true
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
