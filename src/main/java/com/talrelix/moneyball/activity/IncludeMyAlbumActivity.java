/*
 * Lets the user choose a set of their own albums and broadcasts the choice. onCreate reads the
 * already selected ids from the intent, builds the list and wires the listeners, then requests the
 * album list. The response keeps albums whose state is 1, marks the ones whose id was passed in,
 * and records those ids in initialIds. Taps toggle choose flags. Confirm collects the chosen ids,
 * works out which of the initially chosen ones were dropped, sends both as comma-joined strings on
 * the ALBUM_KEY_INCLUDE broadcast, and finishes.
 */
package com.talrelix.moneyball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.my.CreateAlbumActivity;
import com.talrelix.moneyball.adapter.IncludeMyAlbumAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ErrorMessages;
import unnamed.ToastUtil;

/**
 * 包含我的专辑 Activity
 */

public class IncludeMyAlbumActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView confirmView;
    private RoundRectImageView createAlbumButton;
    private IncludeMyAlbumAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Comma-joined chosen ids, rebuilt on each confirm.
     */
    private String selectedIdsResult;
    /**
     * Comma-joined ids that were chosen on load but are no longer chosen at confirm.
     */
    private String excludedIdsResult;
    private ArrayList<String> initialIds = new ArrayList<>();//保存初始包含专辑的 id
    private ArrayList<String> selectedIds;//从上层 Activity 获取已选专辑的 id
    /**
     * Mixed raw list: index 0 is the create-new-album label string and the rest are Album objects,
     * so adapter positions index it directly.
     */
    private List listItems = new ArrayList<>();
    /**
     * Albums with state 1 from the latest response, in response order.
     */
    private List<Album> albums = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_include_my_album);
        // Must run before loadAlbums, whose callback matches albums against selectedIds.
        readIntentIds();
        initViews();
        initListeners();
        loadAlbums();
    }

    /**从上 level Activity 获取已选专辑 id**/
    private void readIntentIds() {
        selectedIds = getIntent().getStringArrayListExtra("SPECIAL_IDS");
        // A missing extra becomes an empty list, so the later add, remove, contains and clear
        // calls never see null.
        if (null == selectedIds){
            selectedIds = new ArrayList<>();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        createAlbumButton = (RoundRectImageView) findViewById(R.id.img_create_new_album);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new IncludeMyAlbumAdapter(listItems, this);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        adapter.setListener(new IncludeMyAlbumAdapter.AlbumChooseListener() {
            @Override
            public void onItemChoose(int position ,boolean chosen) {
                // chosen is the flag before the tap. The result of setChoose(!chosen) is stored at
                // the same position, and the id is added or removed to keep selectedIds in step.
                listItems.set(position, ((Album) listItems.get(position)).setChoose(!chosen));
                if (chosen){
                    selectedIds.remove(((Album) listItems.get(position)).getId());
                }else {
                    selectedIds.add(((Album) listItems.get(position)).getId());
                }
                // A non-null payload lets the adapter do a partial bind of just that row.
                adapter.notifyItemChanged(position, "payload");
            }
        });
        backButton.setOnClickListener(this);
        createAlbumButton.setOnClickListener(this);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存所选专辑的 id
                selectedIdsResult = "";
                excludedIdsResult = "";
                // selectedIds is rebuilt from the choose flags, so the result follows what the
                // list shows rather than the sequence of toggles.
                if (selectedIds.size() != 0){
                    selectedIds.clear();
                }
                for (Object temp : listItems){
                    if (temp instanceof Album){
                        Album album0 = (Album)temp;
                        if (album0.isChoose()){
                            selectedIds.add(album0.getId());
                        }
                    }
                }
                for (String id0 : selectedIds){
                    selectedIdsResult = selectedIdsResult + id0 + ",";
                }
                // Drops the trailing comma: ids a and b give "a,b," and then "a,b". With no chosen
                // album the result stays an empty string.
                if (selectedIdsResult.length() != 0){
                    selectedIdsResult = selectedIdsResult.substring(0, selectedIdsResult.length() - 1);
                }
                //保存被去掉专辑的 id
                if (initialIds.size() != 0)
                {
                    // What is left of initialIds is the set of dropped ids: initial {a,c} with
                    // chosen {a,b} leaves c, so EXCLUDE_SPECIAL_IDS becomes "c".
                    initialIds.removeAll(selectedIds);
                }
                for (String id1 : initialIds){
                    excludedIdsResult = excludedIdsResult + id1 + ",";
                }
                if (excludedIdsResult.length() != 0){
                    excludedIdsResult = excludedIdsResult.substring(0, excludedIdsResult.length() -1);
                }
                //发送广播
                sendBroadcast(new Intent("ALBUM_KEY_INCLUDE")
                        .putExtra("SPECIAL_IDS", selectedIdsResult)
                        .putExtra("EXCLUDE_SPECIAL_IDS", excludedIdsResult));
                // Finishes right after broadcasting; both extras are sent even when they are empty
                // strings.
                finish();
            }
        });
    }

    private void loadAlbums() {
        try {
            RequestParams params = new RequestParams();
            // page 0 and size 0 are sent as they are, and data.list in the reply is parsed into
            // Album objects.
            params.put("page", 0);
            params.put("size", 0);
            HttpUtils.getWithAuth("http://server.example/moneyball/admin/special/listCreateSpecial", params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccessSearchList: " + response);
                    if (200 == response.optInt("code")){
                        // All three lists are cleared, so a repeated response rebuilds them
                        // instead of appending.
                        if (listItems.size() != 0){
                            listItems.clear();
                        }
                        if (albums.size() != 0){
                            albums.clear();
                        }
                        if (initialIds.size() != 0){
                            initialIds.clear();
                        }
                        List<Album> albumList = gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Album>>() {
                        }.getType());
                        for (Album album : albumList){
                            // Only albums with state 1 are listed or can be chosen.
                            if (album.getState() == 1){
                                albums.add(album);
                            }
                        }
                        //创建新专辑区
                        listItems.add("创建新专辑");
                        //专辑列表区
                        listItems.addAll(albums);
                        //初始化选中专辑
                        for (Object temp : listItems){
                            // The label string fails both instanceof checks. An album is marked
                            // chosen when its id appears in selectedIds.
                            if (temp instanceof Album){
                                for (String id : selectedIds){
                                    if (id.equals(((Album)temp).getId())){
                                        ((Album)temp).setChoose(true);
                                    }
                                }
                            }
                            // initialIds ends up holding the passed-in ids that match a listed
                            // album, in list order. Passed-in ids with no listed album are left
                            // out, so they can never be reported as excluded.
                            if (temp instanceof Album && selectedIds.contains(((Album) temp).getId())){
                                initialIds.add(((Album) temp).getId());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else if (1011 == response.optInt("code")){
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(1011));
                    }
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
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.img_create_new_album:
                // Only a user whose role is 3 may open album creation. Anyone else, including when
                // there is no user info, gets a toast saying they have no permission to create
                // albums.
                if (GoldenBallApplication.userInfo != null && GoldenBallApplication.userInfo.getRole().intValue() == 3){
                    startActivity(new Intent(currentActivity, CreateAlbumActivity.class));
                }else{
                    ToastUtil.showToast("您还不是自媒体，没有权限创建专辑");
                }
                break;
        }
    }
}
