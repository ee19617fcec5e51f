/*
 * Lists the followed accounts, lets each row be subscribed, unsubscribed or have its alerts
 * switched, and opens WechatDetailActivity with an account's id when the row content is tapped.
 * onCreate wires the list and calls loadPublicNums, whose success handler refills publicNums and
 * redraws it. The adapter's toggle callbacks route into update. update posts the inverted flag
 * and, only after a 200 code, copies the change into the local PublicNum and redraws that one row.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.WechatDetailActivity;
import com.talrelix.moneyball.adapter.PublicNumAdapter;
import com.talrelix.moneyball.bean.PublicNum;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * 关注的公众号：订阅、取消订阅、开关提醒；点一行进入 WechatDetailActivity
 */
public class WechatPublicActivity extends BaseActivity implements PublicNumAdapter.OnPublicNumActionListener {
    private RecyclerView recyclerView;
    private PublicNumAdapter adapter;
    /**
     * Rows for the adapter. The list is cleared and refilled in place and the field is never
     * reassigned, so click handlers and update keep indexing the same object that was handed to
     * PublicNumAdapter. Being copy-on-write, an iterator over it never throws
     * ConcurrentModificationException while a response handler swaps the contents.
     */
    private List<PublicNum> publicNums = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        ((TextView) findViewById(R.id.tv_title)).setText("关注的公众号");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // setListener below routes the adapter's toggles to onPushToggle and onAttentionToggle.
        adapter = new PublicNumAdapter(publicNums, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // the row's content (first child of the swipe layout) opens the account's articles
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, not when the view attached,
                        // because a recycled or shifted view may now show another item.
                        // NO_POSITION means the view is being removed or its position is not known
                        // after a data change, and such a click is ignored.
                        int position = recyclerView.getChildAdapterPosition(view);
                        if (position != RecyclerView.NO_POSITION) {
                            // currentActivity is inherited rather than declared here; only the
                            // account id is passed, under the extra key "id".
                            startActivity(new Intent(currentActivity, WechatDetailActivity.class).putExtra("id", publicNums.get(position).getId()));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                animateExitBack();
            }
        });
        // Runs once per creation; nothing here reloads the list after a toggle.
        loadPublicNums();
    }

    private void loadPublicNums() {
        try {
            HttpUtils.getWithAuth("https://sports.example/moneyball/api/subscription/list", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:publicNums " + response);
                    // A code other than 200, or a missing one that optInt reads as 0, leaves the
                    // current rows untouched and shows no message.
                    if (200 == response.optInt("code")) {
                        // data.list is read with optString, which gives an array's JSON text.
                        // Gson, an inherited field, parses that text. The TypeToken supplies the
                        // List<PublicNum> element type that erasure would otherwise lose.
                        publicNums.clear();
                        publicNums.addAll(gson.<List<PublicNum>>fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<PublicNum>>() {
                        }.getType()));
                        // A full redraw, since the count and order of rows may differ entirely
                        // from the previous load.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    // Only a generic toast; the rows shown before stay in place.
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are only printed, so on a first load
            // the list simply stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void onPushToggle(int position, String id, boolean push) {
        // The adapter reports the row's current push flag, so it is inverted to ask for the
        // opposite state. With push true, update sends push=false.
        update(position, "push", id, !push);
    }

    @Override
    public void onAttentionToggle(int position, String id, boolean attention) {
        // Same inversion for the subscription flag, with "subscribe" as the key.
        update(position, "subscribe", id, !attention);
    }

    /** "subscribe" 订阅/取消订阅，"push" 开关提醒（开提醒也就订阅了） */
    private void update(final int position, final String key, String id, final boolean on) {
        try {
            // key is both the endpoint's last path segment and the form field for the new boolean.
            // For example, unsubscribing sends subscriptionId=id and subscribe=false to the
            // subscribe endpoint.
            RequestParams params = new RequestParams();
            params.put("subscriptionId", id);
            params.put(key, on);
            HttpUtils.postMultipart("https://sports.example/moneyball/api/subscription/" + key, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Local state changes only after a 200 code, so a rejected or failed request
                    // leaves the row as it was. position is the one captured when the toggle
                    // fired.
                    if (200 == response.optInt("code")) {
                        PublicNum item = publicNums.get(position);
                        // The two flags are kept consistent locally. Turning push on also marks
                        // the account followed, and unsubscribing also turns push off. Turning
                        // push off or subscribing leaves the other flag alone.
                        if (key.equals("push")) {
                            item.setPush(on);
                            if (on) item.setAttention(true);
                            // Only push changes get a confirmation toast, with the text picked
                            // from the new state.
                            ToastUtil.showToast(getString(on ? R.string.push_opened : R.string.push_closed));
                        } else {
                            item.setAttention(on);
                            if (!on) item.setPush(false);
                        }
                        // Only this row is redrawn. The payload reaches the adapter's
                        // payload-aware onBindViewHolder, so the row can be refreshed in part
                        // rather than rebuilt.
                        adapter.notifyItemChanged(position, "position");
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
