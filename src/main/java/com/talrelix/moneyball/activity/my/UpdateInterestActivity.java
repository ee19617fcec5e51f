/*
 * Lets the user change which interests they follow. A GET of the interest list fills fourteen
 * fixed slots from the first entries and hands every entry from index 13 on to a
 * LabelsInterestView. The confirm button posts a subscribe string and an unsubscribe string built
 * from the loaded ids and attentionIds. loadInterests must succeed with at least 13 entries before
 * bindInterestData wires any data; until then the slots keep their layout text and the label view
 * stays empty. The shared state is interestList in server order, attentionIds holding the string
 * ids currently followed, and the two comma-joined strings rebuilt on every confirm. Slot taps
 * always open an InterestAlbumDialog, while label taps open it only to follow and unfollow at
 * once; a post answered with code 200 closes the screen.
 */
package com.talrelix.moneyball.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.bean.InterestAlbum;
import com.talrelix.moneyball.bean.UpdateInterest;
import com.talrelix.moneyball.view.LabelsInterestView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.InterestAlbumDialog;

/**
 * 修改兴趣标签
 */
public class UpdateInterestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Followed-state icons for the fourteen fixed slots, where slot n pairs with interestLabeln
     * and interestList index n; lastLabelIcon is the icon of the label most recently tapped in
     * labelsView.
     */
    private ImageView interestImage0, interestImage1, interestImage2, interestImage3,
            interestImage4, interestImage5, interestImage6, interestImage7,
            interestImage8, interestImage9, interestImage10, interestImage11,
            interestImage12, interestImage13, lastLabelIcon;

    /**
     * Slot text views are clickable and routed through onClick; confirmText starts the submit, and
     * lastLabelText is the text view of the label most recently tapped in labelsView.
     */
    private TextView interestLabel0, interestLabel1, interestLabel2,
            interestLabel3, interestLabel4, interestLabel5,
            interestLabel6, interestLabel7, interestLabel8,
            interestLabel9, interestLabel10, interestLabel11,
            interestLabel12, interestLabel13, confirmText,
            lastLabelText;

    /**
     * Shows entries from index 13 onward as tappable labels; the click listener assumes each child
     * is a RelativeLayout with the text at child 0 and the followed icon at child 1.
     */
    private LabelsInterestView labelsView;

    private SmartRefreshLayout refreshLayout;

    /**
     * Every entry from the latest successful load, in server order; on confirm, every id in it
     * that is not in attentionIds goes into the unsubscribe string.
     */
    private List<UpdateInterest> interestList = new ArrayList<>();

    private int page = 1, pageSize = 20, initialIndex = -1;

    private String specialIds = "", interestIds = "";

    /**
     * Entries from index 13 onward, appended by bindInterestData; a label's position in labelsView
     * indexes into this list.
     */
    private List<UpdateInterest> labelInterests = new ArrayList<>();

    //订阅窗口
    private InterestAlbumDialog subscribeTask;

    /**
     * attentionIds holds the string ids currently followed, seeded from isAttention and changed by
     * dialog results and label unfollows; mergedIds is rebuilt on each confirm as the
     * duplicate-free union of loaded ids and attentionIds.
     */
    private ArrayList<String> attentionIds = new ArrayList<>(), mergedIds = new ArrayList<>();

    /**
     * Comma-joined id strings sent by subscribeInterests, with a comma after each id; both are
     * reset and rebuilt on every confirm tap.
     */
    private String subscribeInterestIds = "", unsubscribeInterestIds = "";

    /**
     * Scratch list rebuilt on each confirm only to feed the HashSet that produces mergedIds.
     */
    private List<String> selectedIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_interest);

        //初始化页面控件
        initViews();
        //页面控件监听
        setListeners();

        // Started after the views are found, because a successful response binds straight into
        // them.
        loadInterests();
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        interestLabel0 = (TextView) findViewById(R.id.tv_interest0);
        interestLabel0.setOnClickListener(this);
        interestLabel1 = (TextView) findViewById(R.id.tv_interest1);
        interestLabel1.setOnClickListener(this);
        interestLabel2 = (TextView) findViewById(R.id.tv_interest2);
        interestLabel2.setOnClickListener(this);
        interestLabel3 = (TextView) findViewById(R.id.tv_interest3);
        interestLabel3.setOnClickListener(this);
        interestLabel4 = (TextView) findViewById(R.id.tv_interest4);
        interestLabel4.setOnClickListener(this);
        interestLabel5 = (TextView) findViewById(R.id.tv_interest5);
        interestLabel5.setOnClickListener(this);
        interestLabel6 = (TextView) findViewById(R.id.tv_interest6);
        interestLabel6.setOnClickListener(this);
        interestLabel7 = (TextView) findViewById(R.id.tv_interest7);
        interestLabel7.setOnClickListener(this);
        interestLabel8 = (TextView) findViewById(R.id.tv_interest8);
        interestLabel8.setOnClickListener(this);
        interestLabel9 = (TextView) findViewById(R.id.tv_interest9);
        interestLabel9.setOnClickListener(this);
        interestLabel10 = (TextView) findViewById(R.id.tv_interest10);
        interestLabel10.setOnClickListener(this);
        interestLabel11 = (TextView) findViewById(R.id.tv_interest11);
        interestLabel11.setOnClickListener(this);
        interestLabel12 = (TextView) findViewById(R.id.tv_interest12);
        interestLabel12.setOnClickListener(this);
        interestLabel13 = (TextView) findViewById(R.id.tv_interest13);
        interestLabel13.setOnClickListener(this);

        labelsView = (LabelsInterestView) findViewById(R.id.labels);

        interestImage0 = (ImageView) findViewById(R.id.img_interest0);
        interestImage1 = (ImageView) findViewById(R.id.img_interest1);
        interestImage2 = (ImageView) findViewById(R.id.img_interest2);
        interestImage3 = (ImageView) findViewById(R.id.img_interest3);
        interestImage4 = (ImageView) findViewById(R.id.img_interest4);
        interestImage5 = (ImageView) findViewById(R.id.img_interest5);
        interestImage6 = (ImageView) findViewById(R.id.img_interest6);
        interestImage7 = (ImageView) findViewById(R.id.img_interest7);
        interestImage8 = (ImageView) findViewById(R.id.img_interest8);
        interestImage9 = (ImageView) findViewById(R.id.img_interest9);
        interestImage10 = (ImageView) findViewById(R.id.img_interest10);
        interestImage11 = (ImageView) findViewById(R.id.img_interest11);
        interestImage12 = (ImageView) findViewById(R.id.img_interest12);
        interestImage13 = (ImageView) findViewById(R.id.img_interest13);
    }

    private void setListeners() {
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the list and resetting both strings first keeps a second confirm tap
                // from appending the same ids again.
                if (selectedIdList.size() != 0) selectedIdList.clear();
                subscribeInterestIds = "";
                unsubscribeInterestIds = "";
                for (UpdateInterest interest : interestList) {
                    // Ids are turned into strings with + "" so they compare equal to the strings
                    // kept in attentionIds.
                    selectedIdList.add(interest.getId() + "");
                }
                for (String s : attentionIds) {
                    selectedIdList.add(s);
                }

                // The HashSet drops duplicates, so an id that is both loaded and followed appears
                // once, but mergedIds comes out in set iteration order rather than list order.
                mergedIds = new ArrayList<>(new HashSet<String>(selectedIdList));

                // Every followed id goes into the subscribe string; for example, attentionIds
                // ["2","5"] gives "2,5," with a trailing comma.
                for (String s : attentionIds) {
                    subscribeInterestIds += s + ",";
                }
                // Every other id becomes an unsubscribe. With loaded ids 1, 2 and 3 and
                // attentionIds ["2"], the string holds 1 and 3, each followed by a comma, in set
                // order.
                for (String s : mergedIds) {
                    if (!attentionIds.contains(s)) {
                        unsubscribeInterestIds += s + ",";
                    }
                }

                // Sent on every tap, even with no change, because both strings are rebuilt from
                // the full lists rather than from what changed since loading.
                subscribeInterests();
            }
        });
    }

    /**
     * 加载兴趣数据
     */
    private void loadInterests() {
        // Exceptions thrown while starting the request, as opposed to failures in the response,
        // stop the refresh indicator and are only logged.
        try {
            HttpUtils.getWithAuth("http://api.example/moneyball/api/interest/list?page=0&&size=0&&state=1", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:initInterestList " + response);
                    // Only a body code of 200 counts as success; any other code leaves the list
                    // and views as they were and shows no message.
                    if (200 == response.optInt("code")) {
                        page = 1;
                        // The list is replaced, not appended to, so it holds only the newest
                        // server data.
                        if (interestList.size() != 0) interestList.clear();
                        // data.list is parsed with Gson into UpdateInterest objects; if the
                        // response has no data object, optJSONObject returns null and this call
                        // throws.
                        interestList.addAll((Collection<? extends UpdateInterest>) gson.fromJson(response.optJSONObject("data")
                                .optString("list"), new TypeToken<List<UpdateInterest>>() {
                        }.getType()));
                        Log.i("TAG", "onSuccess:initInterestList" + interestList.size());
                        // Binding needs at least 13 entries because bindInterestData reads indices
                        // 0 to 12 without checks; with fewer, the slots keep their layout text and
                        // no label gets data.
                        if (interestList.size() >= 13) {
                            bindInterestData();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    throwable.printStackTrace();
                    // Stops the refresh indicator so a failed load does not leave it running.
                    refreshLayout.finishRefresh();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            refreshLayout.finishRefresh();
            e.printStackTrace();
        }
    }


    /**
     * Posts the two id strings built on confirm and closes the screen once the server answers with
     * code 200; special ids are always sent empty from here.
     */
    private void subscribeInterests() {
        try {
            InterestAlbum interestAlbum = new InterestAlbum();
            interestAlbum.setSubscribeSpecialIds("");
            interestAlbum.setUnSubscribeSpecialIds("");
            interestAlbum.setSubscribeInterestIds(subscribeInterestIds);
            interestAlbum.setUnSubscribeInterestIds(unsubscribeInterestIds);

            RequestParams requestParams = new RequestParams();
            // The whole InterestAlbum goes as one JSON string under the form field json, not as
            // separate fields.
            requestParams.put("json", gson.toJson(interestAlbum));

            Log.i("TAG", "onSuccess:userSubscribeSomeSpecial " + gson.toJson(interestAlbum));

            HttpUtils.postMultipart("http://api.example/moneyball/api/user/subscribeSomeSpecial", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:userSubscribeSomeSpecial " + response);
                    // Any other body code keeps the screen open with no message, so confirm can be
                    // tapped again.
                    if (200 == response.optInt("code")) {
                        finish();
                    }
                }

                // Each failure overload shows the same toast and leaves the screen open; the
                // strings stay as built until the next confirm rebuilds them.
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
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 赋值前13
     */
    private void bindInterestData() {

        // Precondition: interestList has at least 13 entries. This fills slots 0 to 12 (and 13 when
        // there is a 14th entry), passes entries from index 13 on to labelsView, and records the
        // already-followed ids in attentionIds.
        interestLabel0.setText(interestList.get(0).getName());
        // The selected state mirrors isAttention, and the icon is shown only for a followed entry;
        // the same three calls repeat for slots 1 to 13.
        interestLabel0.setSelected(interestList.get(0).isAttention());
        Log.i("TAG", "bandData: " + interestList.get(0).isAttention());
        interestImage0.setVisibility(interestList.get(0).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel1.setText(interestList.get(1).getName());
        interestLabel1.setSelected(interestList.get(1).isAttention());
        interestImage1.setVisibility(interestList.get(1).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel2.setText(interestList.get(2).getName());
        interestLabel2.setSelected(interestList.get(2).isAttention());
        interestImage2.setVisibility(interestList.get(2).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel3.setText(interestList.get(3).getName());
        interestLabel3.setSelected(interestList.get(3).isAttention());
        interestImage3.setVisibility(interestList.get(3).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel4.setText(interestList.get(4).getName());
        interestLabel4.setSelected(interestList.get(4).isAttention());
        interestImage4.setVisibility(interestList.get(4).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel5.setText(interestList.get(5).getName());
        interestLabel5.setSelected(interestList.get(5).isAttention());
        interestImage5.setVisibility(interestList.get(5).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel6.setText(interestList.get(6).getName());
        interestLabel6.setSelected(interestList.get(6).isAttention());
        interestImage6.setVisibility(interestList.get(6).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel7.setText(interestList.get(7).getName());
        interestLabel7.setSelected(interestList.get(7).isAttention());
        interestImage7.setVisibility(interestList.get(7).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel8.setText(interestList.get(8).getName());
        interestLabel8.setSelected(interestList.get(8).isAttention());
        interestImage8.setVisibility(interestList.get(8).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel9.setText(interestList.get(9).getName());
        interestLabel9.setSelected(interestList.get(9).isAttention());
        interestImage9.setVisibility(interestList.get(9).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel10.setText(interestList.get(10).getName());
        interestLabel10.setSelected(interestList.get(10).isAttention());
        interestImage10.setVisibility(interestList.get(10).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel11.setText(interestList.get(11).getName());
        interestLabel11.setSelected(interestList.get(11).isAttention());
        interestImage11.setVisibility(interestList.get(11).isAttention() ? View.VISIBLE : View.GONE);

        interestLabel12.setText(interestList.get(12).getName());
        interestLabel12.setSelected(interestList.get(12).isAttention());
        interestImage12.setVisibility(interestList.get(12).isAttention() ? View.VISIBLE : View.GONE);

        // Slot 13 is filled only when a 14th entry exists; with exactly 13 entries it keeps its
        // layout text.
        if (interestList.size() > 13) {
            interestLabel13.setText(interestList.get(13).getName());
            interestLabel13.setSelected(interestList.get(13).isAttention());
            interestImage13.setVisibility(interestList.get(13).isAttention() ? View.VISIBLE : View.GONE);
        }

        // Indices 13 and up are appended, so entry 13 appears both in slot 13 and as the first
        // label.
        if (interestList.size() >= 13) {
            for (int j = 0; j < interestList.size(); j++) {
                if (j >= 13) {
                    labelInterests.add(interestList.get(j));
                }
            }
        }

        // Seeds attentionIds from the server's isAttention flags across all entries, including
        // those shown as labels, appending without clearing first.
        for (UpdateInterest interest : interestList) {
            if (interest.isAttention()) {
                attentionIds.add(interest.getId() + "");
            }
        }
        // The provider gives each label the entry's name as its text.
        labelsView.setLabels(labelInterests, new LabelsInterestView.LabelTextProvider<UpdateInterest>() {
            @Override
            public CharSequence getLabelText(android.widget.TextView label, int position, UpdateInterest data) {
                return data.getName();
            }
        });

        labelsView.setOnLabelClickListener(new LabelsInterestView.OnLabelClickListener() {
            @Override
            public void onLabelClick(android.widget.TextView label, Object data, int position) {
                // The casts rely on the label layout, with the text at child 0 and the icon at
                // child 1. These go into fields, not locals, so a dialog callback updates
                // whichever label was tapped last.
                lastLabelIcon = (ImageView) ((RelativeLayout) labelsView.getChildAt(position)).getChildAt(1);
                lastLabelText = (TextView) ((RelativeLayout) labelsView.getChildAt(position)).getChildAt(0);
                // Positions line up with labelInterests because setLabels was given that same
                // list.
                final UpdateInterest interest = labelInterests.get(position);
                // A followed label is unfollowed: flag, special ids, icon, selection and recorded id
                // are cleared. An unfollowed label is flagged as followed and opens the dialog,
                // whose result decides what is shown and recorded.
                if (interest.isAttention()) {
                    interest.setAttention(false);
                    interest.setSpecialIds("");
                    lastLabelIcon.setVisibility(View.GONE);
                    lastLabelText.setSelected(false);
                    attentionIds.remove(interest.getId() + "");
                } else {
                    // The flag is set before the dialog answers; a declined dialog resets it in
                    // the callback below.
                    interest.setAttention(true);
                    // A new dialog is created for each tap and replaces subscribeTask.
                    subscribeTask = new InterestAlbumDialog(currentActivity);
                    subscribeTask.showForInterest(interest.getId());
                    subscribeTask.setCompleteListener(new InterestAlbumDialog.CompleteListener() {
                        @Override
                        public void onComplete(boolean complete) {
                            if (complete) {
                                lastLabelIcon.setVisibility(View.VISIBLE);
                                lastLabelText.setSelected(true);
                                attentionIds.add(interest.getId() + "");
                            } else {
                                // Reverting the flag makes the next tap on this label take the
                                // follow branch again instead of unfollowing.
                                interest.setAttention(false);
                                lastLabelIcon.setVisibility(View.GONE);
                                lastLabelText.setSelected(false);
                                attentionIds.remove(interest.getId() + "");
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Maps each slot's text view id to its index and icon, so slot n always pairs with
        // interestList index n.
        switch (v.getId()) {
            case R.id.tv_interest0:
                toggleInterest(0, interestImage0, interestLabel0);
                break;
            case R.id.tv_interest1:
                toggleInterest(1, interestImage1, interestLabel1);
                break;
            case R.id.tv_interest2:
                toggleInterest(2, interestImage2, interestLabel2);
                break;
            case R.id.tv_interest3:
                toggleInterest(3, interestImage3, interestLabel3);
                break;
            case R.id.tv_interest4:
                toggleInterest(4, interestImage4, interestLabel4);
                break;
            case R.id.tv_interest5:
                toggleInterest(5, interestImage5, interestLabel5);
                break;
            case R.id.tv_interest6:
                toggleInterest(6, interestImage6, interestLabel6);
                break;
            case R.id.tv_interest7:
                toggleInterest(7, interestImage7, interestLabel7);
                break;
            case R.id.tv_interest8:
                toggleInterest(8, interestImage8, interestLabel8);
                break;
            case R.id.tv_interest9:
                toggleInterest(9, interestImage9, interestLabel9);
                break;
            case R.id.tv_interest10:
                toggleInterest(10, interestImage10, interestLabel10);
                break;
            case R.id.tv_interest11:
                toggleInterest(11, interestImage11, interestLabel11);
                break;
            case R.id.tv_interest12:
                toggleInterest(12, interestImage12, interestLabel12);
                break;
            case R.id.tv_interest13:
                toggleInterest(13, interestImage13, interestLabel13);
                break;
        }
    }

    /**
     * Opens the dialog for entry position regardless of its current state. Only the dialog result
     * decides whether the slot shows as followed and whether the id is in attentionIds. A position
     * without a loaded entry does nothing.
     */
    private void toggleInterest(int position, final ImageView imageView, final TextView textView) {
        // For example, slot 13 returns here when the list has exactly 13 entries.
        if (position >= interestList.size()) return;
        final UpdateInterest interest = interestList.get(position);
        // The entry's isAttention flag is left as loaded here; only the icon, the selection and
        // attentionIds follow the dialog result.
        subscribeTask = new InterestAlbumDialog(currentActivity);
        subscribeTask.showForInterest(interest.getId());
        subscribeTask.setCompleteListener(new InterestAlbumDialog.CompleteListener() {
            @Override
            public void onComplete(boolean complete) {
                if (complete) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setSelected(true);
                    // The presence check stops a repeat in attentionIds when an already-followed
                    // slot is confirmed again, so its id is not sent twice in the subscribe
                    // string.
                    if (!attentionIds.contains(interest.getId() + ""))
                        attentionIds.add(interest.getId() + "");
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setSelected(false);
                    // A declined dialog drops the id even if the entry was followed when loaded,
                    // so on confirm it lands in the unsubscribe string.
                    attentionIds.remove(interest.getId() + "");
                }
            }
        });
    }
}
