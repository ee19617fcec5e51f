/*
 * Lets the user pick albums from a server-loaded list and sends the chosen ids back by broadcast
 * on confirm. onCreate reads the preselected ids, the caller tag and the article id from the
 * launching Intent, then wires the views and listeners, and only then loads the default list
 * through queryAlbum. Typing in the search box replaces that list with keyword results through
 * search. Both loaders refill the shared albums list in place and re-mark items whose id is in id.
 * Item taps keep each Album's flag and id in step, and the confirm button broadcasts id under an
 * action chosen by the caller tag.
 */
package com.talrelix.moneyball.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.ChooseAlbumAdapter;
import com.talrelix.moneyball.bean.Album;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.KeyboardUtils;
import unnamed.ToastUtil;

public class ChooseAlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handed to the adapter in initView; every loader clears and refills this same instance and
     * then calls notifyDataSetChanged, instead of assigning a new list.
     */
    private List<Album> albums=new ArrayList<>();
    private List<Album> searchResults=new ArrayList<>();
    private ChooseAlbumAdapter adapter;
    private TextView confirm,searchBtn;
    private ImageView imgBack;
    private EditText etSearch;
    private RecyclerView recyclerView;
    /**
     * Ids of the chosen albums: seeded from the SPECIAL_IDS extra or empty, edited by item taps,
     * and sent as the payload of the confirm broadcast.
     */
    private ArrayList<String> id;
    /**
     * Caller tag; only the exact value ARTICLE_DETAIL_DELIVER switches the confirm broadcast to
     * the deliver action.
     */
    private String from;
    /**
     * -1 means no article was passed; queryAlbum also treats 0 as none and then leaves out the
     * articleId parameter.
     */
    private int articleId=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_album);
        // Must run before setListeners and queryAlbum, which read and change id; after it returns,
        // id is non-null.
        onActivityInitialize();
        initView();
        setListeners ();
        //加载数据
        queryAlbum();
    }

    private void onActivityInitialize() {
       id = getIntent ().getStringArrayListExtra ("SPECIAL_IDS");
       from=getIntent ().getStringExtra ("ARTICLE_DETAIL_DELIVER");
       articleId=getIntent ().getIntExtra ("ARTICLE_ID",-1);
       // A missing extra yields null; an empty list lets the tap handler and the marking loops use
       // id without null checks.
       if(id==null){
           id=new ArrayList<>();
       }
    }
    /**
     * 初始化View
     */
    private void initView(){
        confirm=(TextView)findViewById(R.id.tv_confirm);
        imgBack=(ImageView)findViewById (R.id.img_back);
        etSearch=(EditText)findViewById (R.id.et_search);
        searchBtn=(TextView)findViewById (R.id.tv_complete_search);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager manager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        adapter=new ChooseAlbumAdapter(albums,this);
        recyclerView.setAdapter(adapter);
    }
    /**
     * 设置监听
     */
    private void setListeners(){
        //recyclerView条目点击监听
        adapter.setListener(new ChooseAlbumAdapter.OnAlbumSelectListener() {
            @Override
            public void onItemSelected(int position, boolean selected) {

                // set stores the same element back and returns it, so this only flips the choose
                // flag of the tapped Album; selected is the state before the tap.
                albums.set(position, albums.get(position)).setChoose(!selected);

                // A deselect removes the first matching id, and a select appends the id only if it
                // is absent, so taps never add a duplicate id.
                if(selected){
                    id.remove(albums.get(position).getId());
                }else {
                    if(!id.contains(albums.get(position).getId())){
                    id.add(albums.get(position).getId());}
                }
                // Refreshes only the tapped row and hands the adapter a non-null payload for that
                // rebind.
                adapter.notifyItemChanged(position,"payload");
            }
        });
        //后退按钮监听
        imgBack.setOnClickListener(this);
        //完成按钮监听
        confirm.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                //广播选中的专题id
                if("ARTICLE_DETAIL_DELIVER".equals (from)) {
                    sendBroadcast (new Intent ("ALBUM_KEY_DELIVER").putStringArrayListExtra ("SPECIAL_IDS", id));
                }else {
                    sendBroadcast (new Intent ("ALBUM_KEY_RELEASE").putStringArrayListExtra ("SPECIAL_IDS", id));
                }
                finish();
            }
        });
        //搜索欄監聽
        etSearch.setOnClickListener(this);
        //搜索按钮监听
        searchBtn.setOnClickListener(this);
        //搜索框监听
        etSearch.addTextChangedListener(new TextWatcher () {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(etSearch.getText().toString ().length()!=0){
                // Every edit fires a new request, and only a response for the current text fills
                // the list. Emptying the box clears the list rather than reloading the initial query.
                search(etSearch.getText ().toString ());
                }else {
                    if(albums.size ()!=0){
                        albums.clear ();
                    }
                    if(searchResults.size ()!=0){
                        searchResults.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        etSearch.setOnEditorActionListener (new android.widget.TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // actionId is tested first because event is null for editor actions not raised by
                // the Enter key; only an Enter key-down hides the keyboard.
                if (actionId == EditorInfo.IME_NULL && event.getAction () == KeyEvent.ACTION_DOWN) {
                    //按回车键隐藏键盘
                    KeyboardUtils.hideKeyboard(currentActivity);
                }
                // Returning true marks every editor action as handled, so the editor's own default
                // handling does not run.
                return true;
            }
        });
    }
    /**
     * 加载专題列表进入时
     */
    private void queryAlbum() {
        try {
            RequestParams params=new RequestParams();
            params.put("page",0);
            params.put("size",0);
            // Both -1 (no extra) and 0 count as no article; for example, ARTICLE_ID 42 sends
            // articleId=42, while 0 sends only page and size.
            if(articleId!=-1&&articleId!=0){
            params.put("articleId",articleId);
            }
            HttpUtils.getWithAuth("http://api.example/app/api/special/listSelfAndAttentionSpecial", params, new JsonHttpResponseHandler () {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess (statusCode, headers, response);

                    // A response with any other code is ignored without a message, and the current
                    // list stays as it is.
                    if (200==response.optInt("code")) {
                        if(albums.size () != 0){
                            albums.clear ();
                        }
                        if(searchResults.size () != 0) {
                            searchResults.clear ();
                        }
                        // optString yields data.list as JSON text, and Gson parses it with the
                        // TypeToken so the elements come out as Album objects.
                        albums.addAll (gson.fromJson (response.optJSONObject ("data").optString ("list"),
                                new TypeToken<List<Album> > () {}.getType ()));
                        //设置专题选中标志
                        for (Album sp:albums){
                            for(String spId:id){
                                if(spId.equals(sp.getId())){
                                    sp.setChoose(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged ();

                    }
                }

                // The handler reports failures through separate overloads for JSON object, JSON
                // array and plain-text error bodies; each of the three shows the same toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    super.onFailure (statusCode, headers, e, errorResponse);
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
                    throwable.printStackTrace ();
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception ex){
            ex.printStackTrace ();
        }
    }
    /**
     * 按关键词查询专题列表
     */
    private void search(final String s) {
        try {
            RequestParams params=new RequestParams();
            params.put("key",s);
            params.put("page",0);
            params.put("size",0);
            //按关键词查询
            HttpUtils.getWithAuth ("http://api.example/app/api/special/queryByKey", params, new JsonHttpResponseHandler () {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess (statusCode, headers, response);
                    Log.i ("TAG", "onSuccessSearchList: "+response);
                    // Several requests can be in flight while the user types. Typing "ab" sends
                    // "a" and then "ab", and if the "a" reply arrives last it is dropped because
                    // it no longer matches the box.
                    if (!s.equals(etSearch.getText().toString())) {
                        return;
                    }
                    if (200==response.optInt("code")) {
                        if(albums.size () != 0){
                            albums.clear ();
                        }
                        if(searchResults.size () != 0) {
                            searchResults.clear ();
                        }
                        albums.addAll (gson.fromJson (response.optJSONObject ("data").optString ("list"),
                                new TypeToken<List<Album> > () {}.getType ()));
                        //设置专题选中标志
                        for (Album sp:albums){
                            for(String spId:id){
                                if(spId.equals(sp.getId())){
                                    sp.setChoose(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged ();

                    } else if(1011==response.optInt ("code")){
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(1011));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace ();
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception ex){
            ex.printStackTrace ();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId ()){
            //完成按钮
            case R.id.tv_complete_search:
                // Focus is dropped so the box takes no typing until it is tapped again; the
                // et_search case then restores focusability.
                etSearch.setFocusable(false);
                //判断如果完成按钮可见，改变它的可见性
                if(searchBtn.getVisibility()==View.VISIBLE){
                    searchBtn.setVisibility(View.GONE);
                }
                //隐藏键盘
                KeyboardUtils.hideKeyboard(this);
                // An empty box shows a prompt toast instead of sending a query.
                if(etSearch.getText ().toString ().length ()!=0) {
                    search(etSearch.getText ().toString ());
                }else {
                    ToastUtil.showToast("请输入搜索内容");
                }
                break;
            //EditText点击事件
            case R.id.et_search:
                //设置Edittext可更改
                etSearch.setFocusable (true);
                // Both focus flags must be set again because the search button case turned
                // focusability off.
                etSearch.setFocusableInTouchMode (true);
                etSearch.requestFocus ();
                //弹出键盘
                KeyboardUtils.showKeyboard(etSearch,this);
                break;
            case R.id.img_back:
                finish ();
                animateExitBack();
                break;
            default:
                break;
        }
    }
}
