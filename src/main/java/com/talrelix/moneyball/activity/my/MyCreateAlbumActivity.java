/*
 * Shows the user's own albums and, below them, articles submitted to those albums that wait for
 * the user's decision. Both lists are fetched on every onResume into lists that the adapters hold,
 * so each refresh clears and refills them in place before notifying. The album list starts with a
 * text entry for the create row, whose text and click behaviour depend on the "role" extra.
 * Approving or rejecting a pending article posts to special/examine, drops that entry locally and
 * reloads the albums.
 */
package com.talrelix.moneyball.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.AlbumToExamineAdapter;
import com.talrelix.moneyball.adapter.SpecialAdapter;
import com.talrelix.moneyball.bean.Msg;
import com.talrelix.moneyball.bean.Special;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * 我创建的专辑：专辑及审核状态（0 审核中，1 已通过，2 未通过），以及投递到我的专辑、等我审核的文章。
 * "role" 为 1 时（非签约作者）不能创建专辑。
 */
public class MyCreateAlbumActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView examineTitle;
    private RecyclerView recyclerView;
    private RecyclerView examineRecyclerView;
    private SpecialAdapter adapter;
    private AlbumToExamineAdapter examineAdapter;
    /**
     * A raw List because it mixes one String header with Special items. SpecialAdapter receives
     * this same list, so its first element is the create-row text and the albums start at index 1.
     */
    private List listItems = new ArrayList<>();
    /**
     * Shown only while non-empty; showExamineList hides it together with its heading.
     */
    private List<Msg> examineList = new ArrayList<>();
    /**
     * Read from the "role" extra with a default of 0; only the value 1 changes behaviour, both in
     * the header text and by blocking onCreateAlbumClick.
     */
    private int role;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_create_album);
        role = getIntent().getIntExtra("role", 0);
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从创建/编辑专辑返回时刷新
        loadAlbums();
        // The two requests are independent and may finish in either order; each touches only its
        // own list and adapter.
        loadExamineList();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        examineTitle = (TextView) findViewById(R.id.tv_examine);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SpecialAdapter(listItems, this);
        recyclerView.setAdapter(adapter);
        examineRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_examine);
        examineRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        examineAdapter = new AlbumToExamineAdapter(examineList, this);
        examineRecyclerView.setAdapter(examineAdapter);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        adapter.setOnSpecialClickListener(new SpecialAdapter.SpecialClickListener() {
            @Override
            public void onCreateAlbumClick() {
                // Role 1 gets a toast instead of the create screen; any other role, including the
                // default 0 when the extra is missing, opens CreateAlbumActivity.
                if (role == 1) {
                    ToastUtil.showToast("您还不是签约作者，没有权限创建专辑");
                } else {
                    startActivity(new Intent(currentActivity, CreateAlbumActivity.class));
                    animateEnterSlide();
                }
            }

            @Override
            public void onSpecialClick(String specialId) {
                startActivity(new Intent(currentActivity, MyAlbumDetailActivity.class).putExtra("id", specialId));
            }
        });
        examineAdapter.setOnExamineListener(new AlbumToExamineAdapter.OnExamineListener() {
            @Override
            public void onApprove(int position, String articleId, String specialId) {
                // Both callbacks go to examine and differ only in the pass flag sent to the
                // server.
                examine(position, articleId, specialId, true);
            }

            @Override
            public void onReject(int position, String articleId, String specialId) {
                examine(position, articleId, specialId, false);
            }
        });
    }

    private void loadAlbums() {
        try {
            RequestParams params = new RequestParams();
            params.put("page", 0);
            params.put("size", 0);
            HttpUtils.getWithAuth("http://app.example/moneyball/admin/special/listCreateSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:listCreateSpecial " + response);
                    if (200 == response.optInt("code")) {
                        // The header is added again after the clear, so repeated loads never
                        // duplicate it; a reply with 3 albums leaves 4 entries, the header
                        // followed by the 3 albums.
                        if (listItems.size() != 0) {
                            listItems.clear();
                        }
                        //创建新专辑区
                        listItems.add(role == 1 ? "申请成为签约作者后可创建专辑" : "创建新专辑");
                        //专辑列表区
                        List<Special> specials = gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Special>>() {
                        }.getType());
                        listItems.addAll(specials);
                        adapter.notifyDataSetChanged();
                    } else if (1011 == response.optInt("code")) {
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(1011));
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

    private void loadExamineList() {
        try {
            HttpUtils.getWithAuth("http://app.example/moneyball/admin/special/listToExamine", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:listToExamine " + response);
                    if (200 == response.optInt("code")) {
                        if (examineList.size() != 0) {
                            examineList.clear();
                        }
                        // The explicit gson.<List<Msg>> type argument gives fromJson a List<Msg>
                        // return type, so addAll accepts it.
                        examineList.addAll(gson.<List<Msg>>fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Msg>>() {
                        }.getType()));
                        showExamineList();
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

    private void showExamineList() {
        // One visibility value drives both the heading and the list, so they appear and disappear
        // together; after the last pending article is handled, both become GONE.
        int visibility = examineList.size() == 0 ? View.GONE : View.VISIBLE;
        examineTitle.setVisibility(visibility);
        examineRecyclerView.setVisibility(visibility);
        examineAdapter.notifyDataSetChanged();
    }

    /**
     * 审核投递到我的专辑的文章
     */
    private void examine(final int position, String articleId, String specialId, final boolean pass) {
        try {
            // The item is captured now and removed by identity in the callback, so a reload that
            // shifts positions in the meantime cannot remove the wrong article. A stale position
            // throws here and is caught before any request is sent.
            final Msg item = examineList.get(position);
            RequestParams params = new RequestParams();
            params.put("articleId", articleId);
            params.put("specialId", specialId);
            params.put("pass", pass);
            HttpUtils.postMultipart("http://app.example/moneyball/admin/special/examine", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:examine " + response);
                    if (200 == response.optInt("code")) {
                        ToastUtil.showToast(pass ? "已通过" : "已拒绝");
                        // The handled article is removed locally instead of fetching the pending
                        // list again, while the albums are reloaded after each decision so the
                        // list above reflects the server's state.
                        examineList.remove(item);
                        showExamineList();
                        loadAlbums();
                    } else {
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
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
    public void onClick(View v) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
        }
    }
}
