/*
 * Lets a user pick interests, and for each one a set of special ids through ChooseAlbumDialog,
 * then subscribes to them and opens MainActivity. onCreate binds the views, wires the listeners
 * and fetches the interest list. When at least thirteen interests arrive, their names fill fixed
 * text views and every interest from index 13 on goes into a label view. Tapping a fixed view or a
 * label opens the dialog for that interest; a non-empty selection stores the special ids on the
 * Interest, shows its check image and records its id in selectedInterestIdList. The confirm button
 * joins the stored special ids and the recorded interest ids into comma strings and posts them,
 * and a success refreshes the user session and starts MainActivity. The interests list is shared
 * state: the fixed views index into it by position, so their taps do nothing until it is loaded.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.adapter.ChooseInterestAdapter;
import com.talrelix.moneyball.bean.Interest;
import com.talrelix.moneyball.view.LabelsInterestView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChooseAlbumDialog;
import unnamed.HttpUtils;
import unnamed.ToastUtil;
import unnamed.AlbumCache;
import unnamed.UserSession;

/**
 * Implements View.OnClickListener itself so all the fixed interest text views share one onClick
 * dispatcher.
 */
public class ChooseInterestActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;

    /**
     * Interests in server order; positions 0 to 12 back the fixed text views, and positions 13
     * onward are copied into labelInterests.
     */
    private List<Interest> interests = new ArrayList<>();
    /**
     * Last page loaded; loadInterests resets it to 1, and loadMoreInterests requests page + 1 and
     * increments it only after a 200 code.
     */
    private int page = 1;
    private int pageSize = 20;

    private TextView confirmText;
    private TextView interest0Text;
    private TextView interest1Text;
    private TextView interest2Text;
    private TextView interest3Text;
    private TextView interest4Text;
    private TextView interest5Text;
    private TextView interest6Text;
    private TextView interest7Text;
    private TextView interest8Text;
    private TextView interest9Text;
    private TextView interest10Text;
    private TextView interest11Text;
    private TextView interest12Text;
    private TextView interest13Text;
    private ImageView interest0Image;
    private ImageView interest1Image;
    private ImageView interest2Image;
    private ImageView interest3Image;
    private ImageView interest4Image;
    private ImageView interest5Image;
    private ImageView interest6Image;
    private ImageView interest7Image;
    private ImageView interest8Image;
    private ImageView interest9Image;
    private ImageView interest10Image;
    private ImageView interest11Image;
    private ImageView interest12Image;
    private RecyclerView recyclerView;
    private ChooseInterestAdapter interestAdapter;
    /**
     * Views of the most recently clicked label; overwritten on every label click, and the dialog
     * callback reads them only when it fires.
     */
    private ImageView selectedLabelImage;
    private TextView selectedLabelText;

    private ChooseAlbumDialog interestDialog;
    private LabelsInterestView interestLabels;
    private int selectedPosition = -1;
    /**
     * Comma-joined request values, rebuilt from empty on each confirm click.
     */
    private String selectedSpecialIds = "";
    private String selectedInterestIds = "";

    /**
     * Interests from index 13 onward, shown in interestLabels; a label's click position indexes
     * this list.
     */
    private List<Interest> labelInterests = new ArrayList<>();
    /**
     * Ids of interests with a non-empty special selection, in the order chosen; the confirm button
     * requires at least one.
     */
    private ArrayList<Integer> selectedInterestIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and the views bound before listeners are
        // attached and before the request whose callback fills them.
        setContentView(R.layout.activity_choose_interest);

        bindViews();
        setListeners();
        loadInterests();
    }

    /**
     * Only looks up views and attaches the shared click listener; no interest names are shown
     * until loadInterests succeeds.
     */
    private void bindViews() {

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        // Fourteen text views get this activity as their listener, but onClick has cases only for
        // the first thirteen.
        interest0Text = (TextView) findViewById(R.id.tv_interest0);
        interest0Text.setOnClickListener(this);
        interest1Text = (TextView) findViewById(R.id.tv_interest1);
        interest1Text.setOnClickListener(this);
        interest2Text = (TextView) findViewById(R.id.tv_interest2);
        interest2Text.setOnClickListener(this);
        interest3Text = (TextView) findViewById(R.id.tv_interest3);
        interest3Text.setOnClickListener(this);
        interest4Text = (TextView) findViewById(R.id.tv_interest4);
        interest4Text.setOnClickListener(this);
        interest5Text = (TextView) findViewById(R.id.tv_interest5);
        interest5Text.setOnClickListener(this);
        interest6Text = (TextView) findViewById(R.id.tv_interest6);
        interest6Text.setOnClickListener(this);
        interest7Text = (TextView) findViewById(R.id.tv_interest7);
        interest7Text.setOnClickListener(this);
        interest8Text = (TextView) findViewById(R.id.tv_interest8);
        interest8Text.setOnClickListener(this);
        interest9Text = (TextView) findViewById(R.id.tv_interest9);
        interest9Text.setOnClickListener(this);
        interest10Text = (TextView) findViewById(R.id.tv_interest10);
        interest10Text.setOnClickListener(this);
        interest11Text = (TextView) findViewById(R.id.tv_interest11);
        interest11Text.setOnClickListener(this);
        interest12Text = (TextView) findViewById(R.id.tv_interest12);
        interest12Text.setOnClickListener(this);
        interest13Text = (TextView) findViewById(R.id.tv_interest13);
        interest13Text.setOnClickListener(this);
        interestLabels = (LabelsInterestView) findViewById(R.id.labels);

        // Check images pair by index with text views 0 to 12; toggleInterest shows or hides them.
        interest0Image = (ImageView) findViewById(R.id.img_interest0);
        interest1Image = (ImageView) findViewById(R.id.img_interest1);
        interest2Image = (ImageView) findViewById(R.id.img_interest2);
        interest3Image = (ImageView) findViewById(R.id.img_interest3);
        interest4Image = (ImageView) findViewById(R.id.img_interest4);
        interest5Image = (ImageView) findViewById(R.id.img_interest5);
        interest6Image = (ImageView) findViewById(R.id.img_interest6);
        interest7Image = (ImageView) findViewById(R.id.img_interest7);
        interest8Image = (ImageView) findViewById(R.id.img_interest8);
        interest9Image = (ImageView) findViewById(R.id.img_interest9);
        interest10Image = (ImageView) findViewById(R.id.img_interest10);
        interest11Image = (ImageView) findViewById(R.id.img_interest11);
        interest12Image = (ImageView) findViewById(R.id.img_interest12);
    }

    private void setListeners() {

        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both strings are reset so that repeated confirm taps do not append to earlier
                // results.
                if (selectedSpecialIds.length() != 0)
                    selectedSpecialIds = "";
                if (selectedInterestIds.length() != 0)
                    selectedInterestIds = "";

                // Label interests are merged in only when some are missing from interests, so
                // repeated taps add nothing twice.
                if (labelInterests.size() != 0 && !interests.containsAll(labelInterests)) {
                    interests.addAll(labelInterests);
                }

                // Special id strings are concatenated with no separator added, and the final
                // character is then cut; for example "3,4," and "7," give "3,4,7," and then
                // "3,4,7".
                for (Interest interest : interests) {
                    selectedSpecialIds += interest.getSpecialIds();
                }
                if (selectedSpecialIds.length() != 0)
                    selectedSpecialIds = selectedSpecialIds.substring(0, selectedSpecialIds.length() - 1);

                // For ids [5, 9] this builds "5,9,", and the trailing comma is then cut to give
                // "5,9".
                for (int id : selectedInterestIdList) {
                    selectedInterestIds = selectedInterestIds + id + ",";
                }
                // Only the interest ids gate the request, so an empty special id string is still
                // sent when at least one interest id exists; otherwise a toast asks the user to
                // follow at least one interest.
                if (selectedInterestIds.length() != 0) {
                    selectedInterestIds = selectedInterestIds.substring(0, selectedInterestIds.length() - 1);

                    Log.i("TAG", "onClickallSpecialIds: " + selectedSpecialIds);

                    subscribeInterests(selectedSpecialIds, selectedInterestIds);
                } else
                    ToastUtil.showToast("至少需要关注一个兴趣");
            }
        });

        // Both pull gestures are disabled; the refresh listener is empty, and the load-more
        // listener forwards to loadMoreInterests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {

                loadMoreInterests();
            }
        });
    }

    /**
     * 加载兴趣
     */
    private void loadInterests() {

        try {
            // This is the only request that fills the fixed views; its page and size parameters
            // are zero, unlike the paged request in loadMoreInterests.
            HttpUtils.getWithAuth("http://ballapp.example/app/api/interest/list?page=0&&size=0&&state=1", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.i("TAG", "onSuccess:initInterestList "+response);
                    int code = response.optInt("code");

                    // Success is decided by the body's code field, not by the HTTP status; only
                    // code 200 replaces the list.
                    if (200 == code) {
                        // Clearing before adding keeps a repeated load from duplicating entries,
                        // and page returns to 1 so that loadMoreInterests next asks for page 2.
                        page = 1;
                        if (interests.size() != 0) {
                            interests.clear();
                        }

                        // data.list is read as a JSON string and parsed into Interest objects by
                        // the inherited gson.
                        interests.addAll((List<Interest>) gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Interest>>() {
                        }.getType()));

                        // showInterestLabels reads indices 0 to 12 without checks, so it runs only
                        // when at least thirteen interests arrived; with fewer, the fixed views
                        // keep their layout text.
                        if (interests.size()>=13)
                            showInterestLabels();

                        Log.i("TAG", "onSuccess:initInterestList "+interests.size());

                        // finishRefresh is called on success, on a non-200 code, on failure and in
                        // the catch, so the indicator is stopped on every shown path.
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                    throwable.printStackTrace();
                    refreshLayout.finishRefresh();

                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {

            // Covers exceptions thrown from the getWithAuth call itself.
            refreshLayout.finishRefresh();
            e.printStackTrace();
        }
    }

    /**
     * 关注兴趣
     */
    private void subscribeInterests(String specialIds, String interestIds) {

        try {
            // Sent as multipart fields: specialId and interestId hold the comma strings from the
            // confirm button, and subscribe is true.
            RequestParams params = new RequestParams();
            params.put("specialId", specialIds);
            params.put("interestId", interestIds);
            Log.i("TAG", "subscribeSpecial:specialId " + specialIds);
            Log.i("TAG", "subscribeSpecial:interestId " + interestIds);
            params.put("subscribe", true);

            HttpUtils.postMultipart("http://ballapp.example/app/api/user/subscribeSpecial", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.i("TAG", "onSuccess: " + response);
                    int code = response.optInt("code");

                    // On code 200 the user session is refreshed before MainActivity starts; any
                    // other code leaves the user on this screen without a message.
                    if (200 == code) {
                        UserSession.getInstance().refresh();
                        startActivity(new Intent(currentActivity, MainActivity.class));
                    }
                }

                // The three onFailure overloads cover JSON object, JSON array and plain-text error
                // bodies, and each one shows the same toast.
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
     * 加载更多兴趣
     */
    private void loadMoreInterests() {

        try {
            // With page at 1 this requests page 2 with size 20; page advances only after a 200
            // code, so a failed call retries the same page.
            HttpUtils.getWithAuth("http://ballapp.example/app/api/interest/list?page=" + (page + 1) + "&&size=" + pageSize, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    int code = response.optInt("code");

                    if (200 == code) {
                        page++;
                        interests.addAll((List<Interest>) gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<Interest>>() {
                        }.getType()));
                        // New items are appended to the same list the fixed views index, so
                        // positions 0 to 12 keep their interests.
                        interestAdapter.notifyDataSetChanged();

                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                    throwable.printStackTrace();
                    refreshLayout.finishLoadmore();

                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {

            refreshLayout.finishLoadmore();
            e.printStackTrace();
        }
    }

    /**
     * 显示兴趣label
     */
    private void showInterestLabels() {
        // Callers guarantee at least thirteen interests, so indices 0 to 12 exist; index 13 is
        // read only when more than thirteen are present.
        interest0Text.setText(interests.get(0).getName());
        interest1Text.setText(interests.get(1).getName());
        interest2Text.setText(interests.get(2).getName());
        interest3Text.setText(interests.get(3).getName());
        interest4Text.setText(interests.get(4).getName());
        interest5Text.setText(interests.get(5).getName());
        interest6Text.setText(interests.get(6).getName());
        interest7Text.setText(interests.get(7).getName());
        interest8Text.setText(interests.get(8).getName());
        interest9Text.setText(interests.get(9).getName());
        interest10Text.setText(interests.get(10).getName());
        interest11Text.setText(interests.get(11).getName());
        interest12Text.setText(interests.get(12).getName());
        if (interests.size() > 13)
            interest13Text.setText(interests.get(13).getName());

        // Each interest from index 13 on is copied to labelInterests; with 20 interests that is
        // indices 13 to 19, seven labels, and index 13 also appears in interest13Text.
        if (interests.size()>=13) {
            for (int i = 0; i < interests.size(); i++) {
                if (i >= 13) {
                    labelInterests.add(interests.get(i));
                }
            }
        }
        // Each label shows its interest's name.
        interestLabels.setLabels(labelInterests, new LabelsInterestView.LabelTextProvider<Interest>() {
            @Override
            public CharSequence getLabelText(android.widget.TextView label, int position, Interest data) {
                return data.getName();
            }

        });
        interestLabels.setOnLabelClickListener(new LabelsInterestView.OnLabelClickListener() {

            @Override
            public void onLabelClick(android.widget.TextView label, Object data, final int position) {
                // Each label child is a RelativeLayout whose child 0 is the text and whose child 1
                // is the check image.
                selectedLabelImage = (ImageView) ((RelativeLayout) interestLabels.getChildAt(position)).getChildAt(1);
                selectedLabelText = (TextView) ((RelativeLayout) interestLabels.getChildAt(position)).getChildAt(0);

                Interest interest = labelInterests.get(position);
                // A selected label is cleared at once without a dialog, and its special ids are
                // emptied so that confirm adds nothing for it.
                if (interest.isSelect()) {
                    interest.setSelect(false);
                    interest.setSpecialIds("");
                    selectedLabelImage.setVisibility(View.GONE);
                    selectedLabelText.setSelected(false);
                    // Integer.valueOf makes this call remove(Object), which removes the id value;
                    // a bare int would be taken as a list index.
                    selectedInterestIdList.remove(Integer.valueOf(interest.getId()));
                } else {
                    // The label is marked selected before the dialog answers; the callback reverts
                    // this when the returned selection is empty.
                    interest.setSelect(true);
                    interestDialog = new ChooseAlbumDialog(currentActivity);
                    interestDialog.showForInterest(interest.getId());
                    interestDialog.setCompleteListener(new ChooseAlbumDialog.AlbumSelectListener() {

                        @Override
                        public void onAlbumsConfirmed(String specialIds, String interestIds) {

                            if (specialIds.length() != 0) {
                                interest.setSpecialIds(specialIds);
                                Log.i("TAG", "onCompletechooseInterest: " + specialIds);

                                selectedLabelImage.setVisibility(View.VISIBLE);
                                selectedLabelText.setSelected(true);

                                // Unlike toggleInterest, the id is added here without a contains
                                // check.
                                selectedInterestIdList.add(interest.getId());
                            } else {
                                interest.setSelect(false);
                                selectedLabelImage.setVisibility(View.GONE);
                                selectedLabelText.setSelected(false);

                                selectedInterestIdList.remove(Integer.valueOf(interest.getId()));
                            }

                            interestDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // View ids map to positions 0 to 12 and their matching images; a click on interest13Text
        // matches no case.
        switch (v.getId()) {
            case R.id.tv_interest0: {
                toggleInterest(0, interest0Image, interest0Text);
                break;
            }
            case R.id.tv_interest1: {
                toggleInterest(1, interest1Image, interest1Text);
                break;
            }
            case R.id.tv_interest2: {
                toggleInterest(2, interest2Image, interest2Text);
                break;
            }
            case R.id.tv_interest3: {
                toggleInterest(3, interest3Image, interest3Text);
                break;
            }
            case R.id.tv_interest4: {
                toggleInterest(4, interest4Image, interest4Text);
                break;
            }
            case R.id.tv_interest5: {
                toggleInterest(5, interest5Image, interest5Text);
                break;
            }
            case R.id.tv_interest6: {
                toggleInterest(6, interest6Image, interest6Text);
                break;
            }
            case R.id.tv_interest7: {
                toggleInterest(7, interest7Image, interest7Text);
                break;
            }
            case R.id.tv_interest8: {
                toggleInterest(8, interest8Image, interest8Text);
                break;
            }
            case R.id.tv_interest9: {
                toggleInterest(9, interest9Image, interest9Text);
                break;
            }
            case R.id.tv_interest10: {
                toggleInterest(10, interest10Image, interest10Text);
                break;
            }
            case R.id.tv_interest11: {
                toggleInterest(11, interest11Image, interest11Text);
                break;
            }
            case R.id.tv_interest12: {
                toggleInterest(12, interest12Image, interest12Text);
                break;
            }
        }
    }


    /**
     * Opens the special-selection dialog for the interest at position and, on confirm, syncs the
     * paired image, the text's selected state and selectedInterestIdList.
     */
    private void toggleInterest(int position, ImageView image, TextView text) {
        // Taps made before the list loads, or on positions past its end, are ignored.
        if (position >= interests.size()) return;

        final Interest interest = interests.get(position);

        // A new dialog opens on every tap, whether or not this interest was chosen before, so a
        // tap re-edits the existing selection.
        interestDialog = new ChooseAlbumDialog(currentActivity);
        interestDialog.showForInterest(interest.getId());
        interestDialog.setCompleteListener(new ChooseAlbumDialog.AlbumSelectListener() {

            @Override
            public void onAlbumsConfirmed(String specialIds, String interestIds) {

                if (specialIds.length() != 0) {
                    interest.setSpecialIds(specialIds);
                    Log.i("TAG", "onCompletechooseInterest: " + specialIds);

                    image.setVisibility(View.VISIBLE);
                    text.setSelected(true);

                    // The contains check keeps one entry per id when an interest is chosen again.
                    if (!selectedInterestIdList.contains(interest.getId()))
                        selectedInterestIdList.add(interest.getId());
                } else {
                    image.setVisibility(View.GONE);
                    text.setSelected(false);

                    // indexOf returns an int, so this call removes by index; the contains check
                    // guarantees that the index is not -1.
                    if (selectedInterestIdList.contains(interest.getId()))
                        selectedInterestIdList.remove(selectedInterestIdList.indexOf(interest.getId()));
                }
                // The dialog is dismissed after either branch.
                interestDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // After the base teardown, the static album cache for interests is emptied so that its
        // contents do not carry over to a later screen.
        AlbumCache.interestAlbums.clear();
    }
}
