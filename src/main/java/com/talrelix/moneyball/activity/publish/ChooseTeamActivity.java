/*
 * Lets the user pick up to three teams by filtering a team list held in memory, and broadcasts the
 * chosen ids. onCreate reads the preselected ids, wires the views and fetches the full list once
 * into teams through queryTeam. That fetch does not touch the adapter, so rows appear only when
 * the search text changes and afterTextChanged copies the matching teams into shownTeams. Taps
 * toggle a Team's flag and selectedTeamIds together under the three-team cap. The confirm button
 * sends selectedTeamIds in a team broadcast.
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
import com.talrelix.moneyball.adapter.ChooseTeamAdapter;
import com.talrelix.moneyball.bean.Team;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.KeyboardUtils;
import unnamed.ToastUtil;

public class ChooseTeamActivity extends BaseActivity implements View.OnClickListener {
    private List<Team> teams=new ArrayList<> ();
    /**
     * teams holds the full list from the server. shownTeams is the filtered subset shown by the
     * adapter.
     */
    private List<Team> shownTeams=new ArrayList<>();
    /**
     * Chosen team ids: seeded from the SPECIAL_IDS extra, held to three by the tap handler, and
     * sent on confirm.
     */
    private List<String> selectedTeamIds;
    private TextView confirm,searchButton;
    private ImageView imgCancel;
    private ChooseTeamAdapter adapter;
    private EditText editText;
    private RecyclerView recyclerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_team);
        initActivity();
        initView ();
        setListener ();
        queryTeam();
    }
    /**
     * 初始化Activity
     */
    private void initActivity(){
        selectedTeamIds = getIntent ().getStringArrayListExtra ("SPECIAL_IDS");
        // A missing extra gives null; an empty ArrayList keeps the size check and the later
        // ArrayList cast working.
        if(selectedTeamIds==null){
            selectedTeamIds=new ArrayList<>();
        }
    }
    private void initView(){
        confirm=(TextView)findViewById (R.id.tv_confirm);
        imgCancel=(ImageView)findViewById (R.id.img_back);
        editText=(EditText)findViewById (R.id.et_search);
        searchButton=(TextView)findViewById (R.id.tv_complete_search);
        recyclerView=(RecyclerView)findViewById (R.id.recycler_view);
        LinearLayoutManager manager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        // The adapter starts on the empty shownTeams, so no rows show until the first filter runs.
        adapter=new ChooseTeamAdapter(shownTeams,this);
        recyclerView.setAdapter(adapter);
    }
    private void setListener(){
        //取消监听
        imgCancel.setOnClickListener (this);
        //搜索按钮监听
        searchButton.setOnClickListener (this);
        //EditText点击监听
        editText.setOnClickListener (this);
        //搜索框监听
        editText.addTextChangedListener (new TextWatcher () {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query rebuilds shownTeams by case-sensitive substring match on the
                // name; for example, typing Uni keeps a team named United but not one named
                // united.
                if(s.length()!=0) {
                    Log.i("TAG", "afterTextChanged: "+s.length());
                    if(shownTeams.size()!=0){
                        shownTeams.clear ();
                    }
                    for (Team team : teams) {
                        if (team.getName ().contains (s)) {
                            shownTeams.add (team);
                        }
                    }
                    //设置team选中状态
                    for (Team t:shownTeams){
                        for(String teamId:selectedTeamIds){
                            if(teamId.equals(t.getId())){
                                t.setSelect (true);
                            }
                        }
                    }
                    adapter.setTeams(shownTeams);
                }else {
                    // Clearing the text empties the visible list rather than showing every team.
                    if(shownTeams.size()!=0){
                        shownTeams.clear();
                    }
                    adapter.setTeams(shownTeams);
                }
            }
        });
        editText.setOnEditorActionListener (new android.widget.TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL && event.getAction () == KeyEvent.ACTION_DOWN) {
                    //按回车键隐藏键盘
                    KeyboardUtils.hideKeyboard(currentActivity);
                }
                return true;
            }
        });
        //球队选择监听
        adapter.setTeamListener (new ChooseTeamAdapter.OnTeamSelectListener () {
            @Override
            public void onTeamSelected(int position, boolean selected) {
                //取消选择总是允许，最多选择三个球队
                if(selected || selectedTeamIds.size ()<3){
                // selected is the state before the tap. For example, with three ids held and
                // selected false, the tap is refused with the toast, while a tap on a selected row
                // still clears it.
                shownTeams.get(position).setSelect(!selected);
                    if(selected){
                        // remove(Object) drops the first id string equal to this team's id.
                        selectedTeamIds.remove(shownTeams.get (position).getId());
                    }else{
                        selectedTeamIds.add(shownTeams.get (position).getId());
                    }
                    adapter.notifyItemChanged(position,"payload");
                }else {
                    ToastUtil.showToast("最多选择三个球队");
                }
            }
        });
        confirm.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The cast holds because selectedTeamIds is either the intent's ArrayList or a new ArrayList.
                // The ids go out under team_id, not SPECIAL_IDS.
                sendBroadcast (new Intent ("team").putStringArrayListExtra ("team_id", (ArrayList<String>)selectedTeamIds));
                finish ();
            }
        });
    }

    /**
     * 查询球队信息
     */
    private void queryTeam(){
        try {
            RequestParams params=new RequestParams();
            params.put("page",0);
            params.put("size",0);
            HttpUtils.getWithAuth ("http://api.example/app/api/team/list", params, new JsonHttpResponseHandler () {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess (statusCode, headers, response);
                    Log.i ("TAG", "onSuccess:team "+response);
                    // A successful result only fills teams; shownTeams and the adapter change on
                    // the next text edit.
                    if (200==response.optInt("code")) {
                        if(teams.size () != 0){
                            teams.clear ();
                        }
                        // data.list holds the team array as JSON text, which Gson parses into Team
                        // objects.
                        teams.addAll (gson.fromJson (response.optJSONObject ("data").optString ("list"),
                                new TypeToken<List<Team> > () {}.getType ()));
                    }
                }

                // Only the JSON-object failure overload is overridden, and it shows the network
                // toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    super.onFailure (statusCode, headers, e, errorResponse);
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
            case R.id.img_back:
                finish ();
                animateExitBack();
                break;
            //EditText点击事件
            case R.id.et_search:
                //设置Edittext可更改
                editText.setFocusable (true);
                // Focusability is restored here because the search button case turned it off.
                editText.setFocusableInTouchMode (true);
                editText.requestFocus ();
                //弹出键盘
                KeyboardUtils.showKeyboard(editText,this);
                break;
            //完成按钮
            case R.id.tv_complete_search:
                // Unlike the album screen, this button sends no query, since filtering already
                // happens on every text change; focus is dropped so the box takes no typing until
                // it is tapped again.
                editText.setFocusable (false);
                //判断如果完成按钮可见，改变它的可见性
                if(searchButton.getVisibility()==View.VISIBLE){
                    searchButton.setVisibility(View.GONE);
                }
                //隐藏键盘
                KeyboardUtils.hideKeyboard(this);
                break;
            default:
                break;
        }
    }
}
