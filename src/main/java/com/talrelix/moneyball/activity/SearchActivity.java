/*
 * Runs a keyword search and shows the mixed results in one RecyclerView, then lets the user
 * subscribe to users and albums from that list. onCreate builds the views and the SearchAdapter;
 * after that, the keyboard's search action calls searchKeyword, whose response handler rebuilds
 * the results list group by group and refreshes the adapter. The activity and the adapter share
 * the same results list: the activity changes it inside network callbacks and then notifies the
 * adapter. Subscribe taps come back through the adapter's listener, post to the server, and on
 * success swap the updated bean into the list at the item's current index.
 */
package com.talrelix.moneyball.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.SearchAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.SearchMore;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.view.imagewatcher.DecorationLayout;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.KeyboardUtils;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;
import unnamed.LoadingViewProvider;
import unnamed.ImageWatcherImageLoader;

public class SearchActivity extends BaseActivity {

    private ImageView backButton;
    private EditText searchInput;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    private android.widget.TextView emptyHint;
    private SearchAdapter adapter;
    /**
     * Raw list shared with SearchAdapter, holding String markers and Album, Article, User and
     * SearchMore entries in display order. Because it is a CopyOnWriteArrayList, each write copies
     * the backing array, so the adapter can read a consistent snapshot while callbacks clear and
     * refill it.
     */
    private List results = new CopyOnWriteArrayList();
    private DecorationLayout decorationLayout;
    /**
     * Full-screen image viewer handed to the adapter, so that list items can open their pictures
     * through it.
     */
    private ImageWatcherHelper imageWatcherHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initViews must run first: initListeners attaches handlers to views and to the adapter
        // that initViews creates, and reversing the order would use null fields.
        initViews();
        initListeners();
    }

    private void initViews() {

        emptyHint = (android.widget.TextView) findViewById(R.id.tv_hint);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.img_back);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cancelButton = (com.rey.material.widget.TextView) findViewById(R.id.tv_cancel_search);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        // Focus lands on the input as soon as the screen opens, ready for typing.
        searchInput.requestFocus();
        cancelButton.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        );
        recyclerView.setLayoutManager(linearLayoutManager);

        // The overlay and the helper reference each other: the helper gets it as its other view
        // and page-change listener, and attachImageWatcher at the end links it back to the helper.
        decorationLayout = new DecorationLayout(this);
        // The long-press and state-change listeners are empty, so only the error image, the
        // overlay and the loading provider shape the viewer's behaviour.
        imageWatcherHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
                    @Override
                    public void onPictureLongPress(android.widget.ImageView imageView, Uri uri, int i) {
                    }
                }).addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(ImageWatcher watcher, int position, Uri uri, int actionFlag) {

                    }

                    @Override
                    public void onStateChangeUpdate(ImageWatcher watcher, android.widget.ImageView clicked, int position, Uri uri, float animatedValue, int actionFlag) {
                    }})
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        decorationLayout.attachImageWatcher(imageWatcherHelper);

        // The adapter receives this same results object, so later changes to results only need a
        // notify call, never a new adapter.
        adapter = new SearchAdapter(results, this, imageWatcherHelper);
        recyclerView.setAdapter(adapter);

    }

    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchActivity.this.finish();
                // finish() only schedules the close, so animateExitBack still runs in this same
                // click handler.
                animateExitBack();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchActivity.this.finish();
                animateExitBack();
            }
        });
        searchInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {

                // && binds tighter than ||, so this reads SEARCH or (IME_NULL and ACTION_DOWN).
                // The down-only check keeps a hardware Enter press from searching twice, once on
                // key down and once on key up. Returning true for every action consumes the others
                // too.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH || actionId == android.view.inputmethod.EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // The search runs asynchronously, so the keyboard hides and the analytics
                    // timing under that label ends before any results arrive.
                    searchKeyword(searchInput.getText().toString().trim());
                    KeyboardUtils.hideKeyboard(currentActivity);
                    GoldenBallApplication.analyticsAgent.endTiming("搜索");
                }
                return true;
            }
        });
        adapter.setActionListener(new SearchAdapter.OnSearchItemActionListener() {
            @Override
            public void onUserAttentionClick(int position, String userId, boolean isAttended) {

                // The adapter reports the current state, and the negation asks for the opposite:
                // isAttended true sends subscribe=false.
                setMediaSubscribed(position, userId, !isAttended);
            }

            @Override
            public void onAlbumAttentionClick(int position, String albumId, boolean isAttended) {

                setSpecialSubscribed(position, albumId, !isAttended);
            }

            @Override
            public void onMoreClick(int type) {

                // Type 1, 2 or 3 is the id of the SearchMore entry built in searchKeyword. The
                // keyword is read from the input at click time, so text edited after the last
                // search is what SearchMoreActivity receives.
                startActivity(new Intent(currentActivity, SearchMoreActivity.class).putExtra("type", type)
                        .putExtra("KEY_SEARCH", searchInput.getText().toString().trim()));
            }
        });
    }

    /**
     * Sends the keyword as "key" with an authenticated GET; the handler then replaces the contents
     * of results. An exception while building or sending the request is only printed, and the user
     * sees nothing.
     */
    private void searchKeyword(String keyword) {

        try {

            RequestParams params = new RequestParams();
            params.put("key", keyword);
            HttpUtils.getWithAuth(
                    "http://sportsapp.example/app/api/search",
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("TAG", "onSuccessgetSearchUrl: " + response);
                            // Only a body code of 200 changes the list; any other code leaves the
                            // previous results on screen without a message.
                            if (200 == response.optInt("code")) {

                                // Clearing first makes a second search replace the old results
                                // instead of appending to them.
                                if (results.size() != 0) {
                                    results.clear();
                                }

                                JSONObject data = response.optJSONObject("data");
                                int specialTotalNum = data.optInt("specialTotalNum");
                                int articleTotalNum = data.optInt("articleTotalNum");
                                int userTotalNum = data.optInt("usersTotalNum");
                                Log.i("TAG", "onSuccessgetSearchUrl: " + specialTotalNum + " " + articleTotalNum + " " + userTotalNum);
                                // Each group follows the same rule. A total of 0 adds nothing; 1
                                // to 3 adds a String marker plus the parsed items; above 3 also
                                // appends a SearchMore entry. For example, specialTotalNum=5 gives
                                // marker, albums, SearchMore(1,…), while 2 gives only the marker
                                // and the albums. A negative total matches neither branch.
                                if (specialTotalNum != 0 && specialTotalNum <= 3) {

                                    results.add("专辑");
                                    List<Album> albums = gson.fromJson(
                                            data.optString("specials"),
                                            new TypeToken<List<Album>>() {
                                            }.getType());
                                    results.addAll(albums);
                                } else if (specialTotalNum > 3) {

                                    results.add("专辑");
                                    List<Album> albums = gson.fromJson(
                                            data.optString("specials"),
                                            new TypeToken<List<Album>>() {
                                            }.getType());
                                    results.addAll(albums);
                                    // Id 1 comes back through onMoreClick as the type extra for
                                    // SearchMoreActivity.
                                    results.add(new SearchMore(1, "点击查看更多专辑"));
                                }

                                // Articles follow the album rule, and their SearchMore id is 2.
                                if (articleTotalNum != 0 && articleTotalNum <= 3) {

                                    results.add("动态");
                                    List<Article> articles = gson.fromJson(
                                            data.optString("articles"),
                                            new TypeToken<List<Article>>() {
                                            }.getType());

                                    results.addAll(articles);
                                } else if (articleTotalNum > 3) {

                                    results.add("动态");
                                    List<Article> articles = gson.fromJson(
                                            data.optString("articles"),
                                            new TypeToken<List<Article>>() {
                                            }.getType());

                                    results.addAll(articles);
                                    results.add(new SearchMore(2, "点击查看更多动态"));
                                }

                                // Users follow the same rule, and their SearchMore id is 3.
                                if (userTotalNum != 0 && userTotalNum <= 3) {

                                    results.add("用户");
                                    List<User> users = gson.fromJson(
                                            data.optString("users"),
                                            new TypeToken<List<User>>() {
                                            }.getType());
                                    results.addAll(users);
                                } else if (userTotalNum > 3) {

                                    results.add("用户");
                                    List<User> users = gson.fromJson(
                                            data.optString("users"),
                                            new TypeToken<List<User>>() {
                                            }.getType());

                                    results.addAll(users);
                                    results.add(new SearchMore(3, "点击查看更多用户"));
                                }
                                // The hint shows only when all three groups were skipped, for
                                // example when every total is 0. The footer marker is added only
                                // to a non-empty list, so an empty result stays empty.
                                if (results.size() == 0) {

                                    emptyHint.setVisibility(View.VISIBLE);
                                } else {

                                    emptyHint.setVisibility(View.GONE);
                                    // footer marker item for the adapter
                                    results.add("BOTTOM_WHITE");
                                }
                                // A full refresh is used because the list was rebuilt wholesale,
                                // not edited item by item.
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
     * Vibrates at once as tap feedback, then posts the user id and the wanted state. The item is
     * captured by reference before the request, and on success indexOf finds it again: if a new
     * search rebuilt the list meanwhile, the index is -1 and nothing changes. An out-of-range
     * position throws inside the try, so the request is never sent and the error is only printed.
     */
    private void setMediaSubscribed(final int position, String mediaId, final boolean isSubscribe) {

        try {
            RequestParams params = new RequestParams();
            VibratorUtil.vibrate(currentActivity);
            params.put("mediaUserId", mediaId);
            params.put("subscribe", isSubscribe);
            final Object item = results.get(position);
            HttpUtils.postMultipart(
                    "http://sportsapp.example/app/api/user/subscribeMedia",
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (200 == response.optInt("code")) {

                                int index = results.indexOf(item);
                                if (index >= 0) {
                                    // The value returned by setAttention is stored back into the
                                    // list. The "position" payload lets the adapter rebind that
                                    // row partially instead of redrawing it fully.
                                    results.set(index, ((User) item).setAttention(isSubscribe));
                                    adapter.notifyItemChanged(index, "position");
                                }
                                // A second vibration marks the confirmed change.
                                VibratorUtil.vibrate(currentActivity);
                            }
                        }
                        // The three onFailure overloads cover JSON-object, JSON-array and
                        // plain-text error bodies, and each shows the same toast.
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
     * Works like setMediaSubscribed, but casts the captured item to Album and vibrates only after
     * a successful response, not when the tap happens.
     */
    private void setSpecialSubscribed(final int position, String instanceId, final boolean isSubscribe) {

        try {
            RequestParams params = new RequestParams();
            params.put("specialId", instanceId);
            params.put("subscribe", isSubscribe);
            final Object item = results.get(position);
            HttpUtils.postMultipart("http://sportsapp.example/app/api/user/subscribeSpecial", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (200 == response.optInt("code")) {

                                int index = results.indexOf(item);
                                if (index >= 0) {
                                    results.set(index, ((Album) item).setAttention(isSubscribe));
                                    adapter.notifyItemChanged(index, "position");
                                }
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
