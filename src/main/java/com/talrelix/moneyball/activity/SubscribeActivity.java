/*
 * Shows the signed-in user's subscriptions on two tabs: subscribed albums and followed media
 * users. onCreate builds the views, selects the album tab, wires listeners and starts two
 * authenticated GET requests that fill the shared albums and users lists. Taps on adapter rows
 * come back through the listener callbacks, which invert the row's current flag and post the new
 * state. On a response code of 200, the list entry is updated or removed and the adapter is
 * notified. A one-time hint overlay is shown until its OK view is tapped, and that choice is
 * stored in SessionPrefs.
 */
package com.talrelix.moneyball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.my.OpenMorePushActivity;
import com.talrelix.moneyball.adapter.AlbumAdapter;
import com.talrelix.moneyball.adapter.AttentionSubAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.User;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;

/**
 * Acts as its own click listener and as the listener for both adapters, so every user action on
 * this screen ends up in one of this class's callbacks.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, AlbumAdapter.OnAlbumActionListener, AttentionSubAdapter.OnSubItemListener {
    private TextView albumTab, attentionTab, moreTextView, hintOkView;
    private LinearLayout backLayout, typeLayout, attentionLayout;
    private RelativeLayout hintLayout;
    private RecyclerView albumRecycler, attentionRecycler;
    private AlbumAdapter albumAdapter;
    private AttentionSubAdapter attentionAdapter;
    /**
     * Shared by reference with albumAdapter, so each change here must be followed by a notify call
     * for the RecyclerView to show it. CopyOnWriteArrayList iterators work on a snapshot, so a
     * remove during iteration does not throw ConcurrentModificationException.
     */
    private List<Album> albums = new CopyOnWriteArrayList<>();
    /**
     * Backs attentionAdapter in the same way that albums backs albumAdapter, and is replaced or
     * shrunk only inside network callbacks.
     */
    private List<User> users = new CopyOnWriteArrayList<>();
    /**
     * Holds the hint's fade animation from onResume, so onDestroy can drop the reference.
     */
    private Animation anim;

    /**
     * The order matters: views must exist before setTabSelected and setListeners touch them, and
     * the adapters must be built before the loads notify them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        initViews();
        setTabSelected(true);
        setListeners();
        loadSubscribedAlbums();
        loadSubscribedMedia();


    }

    /**
     * Looks up every view and attaches each RecyclerView to its own LinearLayoutManager, because a
     * layout manager can serve only one RecyclerView.
     */
    private void initViews() {
        hintLayout = (RelativeLayout) findViewById(R.id.rl_ok);
        hintLayout.setOnClickListener(this);
        // Runs before onResume, so a hint that was already dismissed is hidden before the first
        // frame.
        updateHintVisibility();
        hintOkView = (TextView) findViewById(R.id.tv_ok);
        backLayout = (LinearLayout) findViewById(R.id.rl_back);
        albumTab = (TextView) findViewById(R.id.tv_album);
        attentionTab = (TextView) findViewById(R.id.tv_attention_person);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        moreTextView = (TextView) findViewById(R.id.tv_sub_more);

        albumRecycler = (RecyclerView) findViewById(R.id.recycler_album);
        attentionRecycler = (RecyclerView) findViewById(R.id.recycler_attention_person);
        attentionLayout = (LinearLayout) findViewById(R.id.ll_attention_person);
        LinearLayoutManager manager = new LinearLayoutManager(SubscribeActivity.this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager managerMedia = new LinearLayoutManager(SubscribeActivity.this, LinearLayoutManager.VERTICAL, false);
        albumRecycler.setLayoutManager(manager);
        attentionRecycler.setLayoutManager(managerMedia);
        // Passes the albums list itself rather than a copy, which is why the load callbacks clear
        // and refill that same list instead of assigning a new one.
        albumAdapter = new AlbumAdapter(albums,SubscribeActivity.this,0);
        albumRecycler.setAdapter(albumAdapter);
        attentionAdapter = new AttentionSubAdapter(users, SubscribeActivity.this);
        attentionRecycler.setAdapter(attentionAdapter);
    }

    /**
     * Marks one tab selected and the other not, then shows the attention layout only for the
     * people tab. For example, false selects attentionTab and makes attentionLayout VISIBLE.
     */
    private void setTabSelected(boolean album) {
        albumTab.setSelected(album);
        attentionTab.setSelected(!album);
        if (album) {
            attentionLayout.setVisibility(View.GONE);
        } else attentionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The adapters report row actions to this activity only after these setters run, so it must
     * follow initViews, where the adapters are created.
     */
    private void setListeners() {
        backLayout.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);
        moreTextView.setOnClickListener(this);
        albumAdapter.setOnAlbumActionListener(this);
        attentionAdapter.setOnSubItemListener(this);
        hintOkView.setOnClickListener(this);
    }

    /**
     * Fetches the user's subscribed albums, sending the stored user id from SessionPrefs. A
     * response code of 200 replaces the whole list.
     */
    private void loadSubscribedAlbums() {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("page", 0);
            requestParams.put("size", 0);
            requestParams.put("userId", SessionPrefs.getUserId());
            // JsonHttpResponseHandler calls onSuccess for a JSON-object body. It calls one of the
            // three onFailure overloads depending on whether the error body parsed as an object,
            // an array or not at all.
            HttpUtils.getWithAuth("http://sports.example/app/api/special/listSubscribeSpecial", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:SubscribeSpecial " + response);
                    // The HTTP status alone is not trusted: the body's own code field must equal
                    // 200. Any other value leaves the current list unchanged and shows no message.
                    if (200 == response.optInt("code")) {
                        // Clears the list only after a good response, so a failed reload keeps the
                        // rows already on screen.
                        if (albums.size() != 0) albums.clear();
                        JSONObject data = response.optJSONObject("data");
                        // Gson parses the list field, which optString reads out as a raw JSON
                        // string, into Albums through a TypeToken so that the generic element type
                        // survives erasure.
                        List<Album> list = gson.fromJson(data.optString("list"), new TypeToken<List<Album>>() {
                        }.getType());
                        albums.addAll(list);
                        albumAdapter.notifyDataSetChanged();
                    }
                }

                // All three failure overloads do the same thing: they log and show a generic
                // network toast, leaving the list as it was.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    Log.i("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building or sending the request end up here. The
            // callbacks run later, outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadSubscribedAlbums but for followed media users. This request sends no
     * userId, only page and size.
     */
    private void loadSubscribedMedia() {
        try {
            RequestParams params = new RequestParams();
            params.put("page", 0);
            params.put("size", 0);
            HttpUtils.getWithAuth("http://sports.example/app/api/user/listSubscribeMedia", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:SubscribeMedia " + response);
                    // A code of 200 replaces the users list wholesale. Any other code leaves it as
                    // it was.
                    if (200 == response.optInt("code")) {
                        if (users.size() != 0) users.clear();
                        JSONObject data = response.optJSONObject("data");
                        List<User> list = gson.fromJson(data.optString("list"), new TypeToken<List<User>>() {
                        }.getType());
                        users.addAll(list);
                        attentionAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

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

    /**
     * Only hides the hint. Showing it, along with its animation, is left to onResume.
     */
    private void updateHintVisibility() {
        Log.i("TAG", "isShowHint: " + SessionPrefs.isSubscribeHintSeen());
        if (SessionPrefs.isSubscribeHintSeen()) {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onCreate and on every return to the screen. While the hint has not been seen, it
     * makes the overlay visible and restarts its fade animation each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!SessionPrefs.isSubscribeHintSeen()) {
            hintLayout.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_out);
            hintLayout.startAnimation(anim);
        }
    }

    /**
     * Releases the animation reference when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        anim = null;
    }

    /**
     * Dispatches on view id for the back button, the two tabs, the hint's OK view and the more
     * link. Any other registered view, such as hintLayout itself, falls through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // finish is called first, then animateExitBack, which comes from BaseActivity.
                finish();
                animateExitBack();
                break;
            case R.id.tv_album:
                setTabSelected(true);
                break;
            case R.id.tv_attention_person:
                setTabSelected(false);
                break;
            // Stops the running fade before hiding the overlay, then stores the flag so neither
            // updateHintVisibility nor onResume shows it again.
            case R.id.tv_ok:
                hintLayout.clearAnimation();
                hintLayout.setVisibility(View.GONE);
                SessionPrefs.setSubscribeHintSeen(true);
                Log.i("TAG", "isShowHint: " + SessionPrefs.isSubscribeHintSeen());
                break;
            case R.id.tv_sub_more:
                startActivity(new Intent(this, DiscoverActivity.class));
                break;
            // hintLayout has this activity as its click listener but no case here. Its taps are
            // consumed without effect instead of reaching the views underneath.
            default:
                break;
        }
    }

    /**
     * The adapter reports the current state, so the request asks for the opposite. For example,
     * isReceived true sends push=false, which shows the push_closed toast on success.
     */
    @Override
    public void onPushToggled(int position, String specialId, boolean isReceived) {
        setSpecialPush(position, specialId, !isReceived);
    }

    /**
     * Always sends subscribe=false, because cancelling is the only album subscription action
     * offered from this list.
     */
    @Override
    public void onCancelAttention(final int position, String speicalId) {
        setSpecialSubscription(position, speicalId, false);
    }

    /**
     * Posts the new subscription state for one album. Despite its name, the userId argument is
     * sent as specialId.
     */
    private void setSpecialSubscription(final int position, String userId, boolean subscribe) {
        try {
            RequestParams params = new RequestParams();
            params.put("specialId", userId);
            // Captures the Album object before the request, so the success handler removes that
            // exact object even if the indices shift while the request is in flight. An
            // out-of-range position throws here, the catch below handles it, and no request is
            // sent.
            final Album album = albums.get(position);
            params.put("subscribe", subscribe);
            HttpUtils.postMultipart("http://sports.example/app/api/user/subscribeSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccesssubscribeSpecial: " + response);
                    // On success the album is removed from the list whatever value of subscribe
                    // was sent, and the phone vibrates as confirmation. Other codes change
                    // nothing.
                    if (200 == response.optInt("code")) {
                        albums.remove(album);
                        albumAdapter.notifyDataSetChanged();
                        VibratorUtil.vibrate(currentActivity);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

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

    /**
     * Posts the new push state for one album. It updates only that album's row on success and
     * opens OpenMorePushActivity when the server answers with 1031.
     */
    private void setSpecialPush(final int position, String speicalId, final boolean push) {
        try {
            // Vibrates as soon as the toggle is tapped, before the request is built or sent.
            VibratorUtil.vibrate(currentActivity);
            RequestParams params = new RequestParams();
            params.put("specialId", speicalId);
            params.put("push", push);
            // Takes a reference to the row's Album now, because the callback runs later, when
            // position may no longer point to the same item.
            final Album album = albums.get(position);
            HttpUtils.postMultipart("http://sports.example/app/api/user/pushSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccessspecialPush: " + response);
                    if (200 == response.optInt("code")) {
                        // Applies the new push flag through setPush and looks up the row to
                        // refresh. Only a non-negative index triggers a notify, so an entry that
                        // has left the list causes no update.
                        int index = albums.indexOf(album.setPush(push));
                        // The payload makes RecyclerView call the adapter's payload-aware bind, so
                        // the adapter can refresh part of the row instead of rebinding all of it.
                        if (index >= 0) albumAdapter.notifyItemChanged(index,"REPLAY_ID");
                        if (push) {
                            ToastUtil.showToast(getString(R.string.push_opened));
                        } else ToastUtil.showToast(getString(R.string.push_closed));
                    } else if (1031 == response.optInt("code")) {
                        // the server asks the user to enable more push notifications first
                        startActivity(new Intent(currentActivity, OpenMorePushActivity.class));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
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

    /**
     * Inverts the reported follow state before posting. For example, attention true sends
     * subscribe=false.
     */
    @Override
    public void onAttentionClick(final int position, String userId, boolean attention) {
        setMediaSubscription(position, userId, !attention);
    }

    /**
     * Inverts the reported push state, so isPushed false requests push=true and shows the
     * push_opened toast on success.
     */
    @Override
    public void onPushClick(final int position, String userId, boolean isPushed) {
        setMediaPush(position, userId, !isPushed);
    }

    /**
     * The media counterpart of setSpecialPush: it sends mediaUserId and push, and on code 200 it
     * refreshes one row of attentionAdapter.
     */
    private void setMediaPush(final int position, String userId, final boolean push) {
        try {
            RequestParams params = new RequestParams();
            VibratorUtil.vibrate(currentActivity);
            params.put("mediaUserId", userId);
            params.put("push", push);
            final User user = users.get(position);
            HttpUtils.postMultipart("http://sports.example/app/api/user/pushMedia", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("TAG", "onSuccessmediaPushTo: " + response);
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // Sets the new flag on the captured User and refreshes only the row found,
                        // skipping the refresh when indexOf returns a negative index.
                        int index = users.indexOf(user.setPush(push));
                        if (index >= 0) attentionAdapter.notifyItemChanged(index, "position");
                        if (push) {
                            ToastUtil.showToast(getString(R.string.push_opened));
                        } else ToastUtil.showToast(getString(R.string.push_closed));
                    } else if (1031 == response.optInt("code")) {
                        // Handles code 1031 the same way as album push does, by sending the user
                        // to OpenMorePushActivity.
                        startActivity(new Intent(currentActivity, OpenMorePushActivity.class));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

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

    /**
     * Posts the new follow state for one media user. On code 200 it removes that user from the
     * list, whichever way subscribe was set.
     */
    private void setMediaSubscription(final int position, String userId, boolean attention) {
        try {
            RequestParams params = new RequestParams();
            VibratorUtil.vibrate(currentActivity);
            params.put("mediaUserId", userId);
            params.put("subscribe", attention);
            // Captured before the request, so the success handler removes the right object by
            // identity instead of by a position that may have shifted.
            final User user = users.get(position);
            HttpUtils.postMultipart("http://sports.example/app/api/user/subscribeMedia", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        users.remove(user);
                        attentionAdapter.notifyDataSetChanged();
                        // Sends an UPDATE_MEDIA broadcast so that any registered receiver
                        // elsewhere in the app can react to the follow change.
                        sendBroadcast(new Intent("UPDATE_MEDIA"));
                        // This is the second vibration for this action: the first fires when the
                        // request is sent, and this one fires only when the server confirms.
                        VibratorUtil.vibrate(currentActivity);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");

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
