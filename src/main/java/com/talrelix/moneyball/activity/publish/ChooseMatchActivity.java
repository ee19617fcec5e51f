/*
 * Shows the matches for yesterday, today or tomorrow and returns the tapped match to the caller by
 * broadcast. initView marks the today tab and loads today's matches. Each tab click re-highlights
 * its tab through selectTextView and calls queryMatchList with the current time shifted by one
 * day. queryMatchList replaces the contents of matchList, the list given to the adapter, and
 * notifies the adapter. Tapping a match broadcasts its name and id under the action match and
 * closes the screen.
 */
package com.talrelix.moneyball.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.ChooseMatchAdapter;
import com.talrelix.moneyball.bean.Match;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;

public class ChooseMatchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgCancel;
    private RecyclerView recyclerView;
    private LinearLayout tomorrowLayout;
    private TextView today,yesterday,tomorrow;
    /**
     * 选中的时间
     */
    private long selectTime,yesTime,tomTime;

    /**
     * Copy-on-write, so clear and addAll each swap in a new backing array, and anything iterating
     * the list sees a consistent snapshot.
     */
    private List<Match> matchList=new CopyOnWriteArrayList<>();
    private ChooseMatchAdapter matchAadapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_match);
        /**
         * 初始化View
         */
        initView();
        /**
         * 初始化点击监听器
         */
        setListener();
    }
    private void initView(){
        today=(TextView)findViewById (R.id.tv_today);
        yesterday=(TextView)findViewById (R.id.tv_yesterday);
        tomorrow=(TextView)findViewById (R.id.tv_tomorrow);
        //初始化各textview状态
        selectTextView (1);
        tomorrowLayout=(LinearLayout)findViewById (R.id.ll_tomorrow);
        imgCancel=(ImageView)findViewById (R.id.img_back);
        recyclerView=(RecyclerView)findViewById (R.id.recycler_view);
        //设置默认时间为当天
        selectTime=System.currentTimeMillis();

        LinearLayoutManager  linearLayoutManager=new LinearLayoutManager (this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager (linearLayoutManager);
        matchAadapter=new ChooseMatchAdapter (matchList,this);
        recyclerView.setAdapter (matchAadapter);

        /**
         * 加载选择当天Match列表
         */
        queryMatchList(selectTime);

    }
    /**
     * 0, 1 and 2 select yesterday, today and tomorrow, leaving exactly one tab selected; any other
     * value leaves all three tabs unchanged.
     */
    private void selectTextView(int day){
        switch (day){
            //选择昨天
            case 0:
                yesterday.setSelected (true);
                today.setSelected (false);
                tomorrow.setSelected (false);
                break;
            //选择今天
            case 1:
                yesterday.setSelected (false);
                today.setSelected (true);
                tomorrow.setSelected (false);
                break;
            //选择明天
            case 2:
                yesterday.setSelected (false);
                today.setSelected (false);
                tomorrow.setSelected (true);
                break;
        }
    }
    /**
     * 内容区域点击事件监听
     */
    private void setListener(){
        //取消按钮监听
        imgCancel.setOnClickListener (this);
        //选择match点击监听
        matchAadapter.setMatchListener (new ChooseMatchAdapter.OnMatchClickListener () {
            @Override
            public void onMatchClick(String matchName,String matchId) {
                // The receiver gets the name under the key match and the id under match_id.
                sendBroadcast (new Intent ("match").putExtra ("match",matchName).putExtra ("match_id",matchId));
                finish();
            }
        });
        //明天监听
        tomorrowLayout.setOnClickListener (this);
        today.setOnClickListener (this);
        yesterday.setOnClickListener (this);
        tomorrow.setOnClickListener (this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //关闭赛事选择框
            case R.id.img_back:
                finish ();
                animateExitBack();
                break;
            case R.id.tv_tomorrow:
            // The tomorrow text and its surrounding layout share one branch, so a tap on either
            // one loads the same list.
            case R.id.ll_tomorrow:
                selectTextView (2);
                // One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int before it is
                // added to the long time; for example, now = 1,000,000,000,000 gives
                // 1,000,086,400,000.
                tomTime=System.currentTimeMillis ()+24*60*60*1000;
                queryMatchList(tomTime);
                break;
            case R.id.tv_today:
                selectTextView (1);
                // Today's tab takes a fresh current time rather than reusing selectTime.
                queryMatchList(System.currentTimeMillis());
                break;
            case R.id.tv_yesterday:
                selectTextView (0);
                yesTime=System.currentTimeMillis ()-24*60*60*1000;
                queryMatchList(yesTime);
                break;
        }
    }
    /**
     * 根据时间查询比赛列表
     */
    private void queryMatchList(long millis){
        try {
            RequestParams params=new RequestParams();
            // The request carries a millisecond timestamp, not a date string.
            params.put ("time",millis);
            HttpUtils.getWithAuth("http://api.example/app/api/match/listMatch", params, new JsonHttpResponseHandler () {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess (statusCode, headers, response);
                    Log.i ("TAG", "onSuccessgetListMatchUrl: "+response);
                    if (200==response.optInt("code")) {
                        if (matchList.size () != 0) {
                            matchList.clear ();
                        }
                        // Here data itself holds the match array as JSON text, unlike the album
                        // and team lists, where the array sits under data.list.
                        matchList.addAll (gson.fromJson (response.optString ("data"),
                                new TypeToken<List<Match> > () {}.getType ()));
                        matchAadapter.notifyDataSetChanged ();
                        // The empty-result toast appears only after a 200 response; failures show
                        // the network toast instead.
                        if(matchList.size ()==0) {
                            ToastUtil.showToast("没有对应的赛事");
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace ();
                    Log.i ("TAG", "onFailure: ");
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception ex){
            ex.printStackTrace ();
        }
    }
}
