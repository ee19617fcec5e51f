/*
 * Creates a new article or edits an existing one, with title and body fields, emoji insertion,
 * album and team tags, a free or paid setting, and embedded images or videos. When an article
 * arrives in the launching intent, its body text is fetched from the server and filled into the
 * form. Picked or captured media is uploaded first and then written into the body as a placeholder
 * token that carries the uploaded file's key. Tags come back from picker screens as broadcasts and
 * pay settings as an activity result. The release button collects all of this into one request
 * object, serializes it to JSON and posts it to the update endpoint or the publish endpoint.
 */
package com.talrelix.moneyball.activity.publish;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.EmojiAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.ArticleDetail;
import com.talrelix.moneyball.bean.ReleaseArticle;
import com.talrelix.moneyball.bean.ReleaseInside;
import com.talrelix.moneyball.bean.Team;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.DiscardDialog;
import unnamed.EmoticonPanel;
import unnamed.FileUploader;
import unnamed.HttpUtils;
import unnamed.LoadCallback;
import unnamed.DateUtil;
import unnamed.ToastUtil;
import unnamed.LoadingDialogFactory;
import unnamed.ActivityUtils;

/**
 * Acts as its own click listener for the back button, the release button and the picker rows. The
 * shared state below is written by click handlers, broadcasts and activity results, and
 * submitArticle reads it all together when the release button is tapped.
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout emojiPanelLayout;
    private EmoticonPanel emoticonPanel;
    private List<String> emojis;
    /**
     * Tracks whether the body field has focus and is set by the focus listener in
     * bindClickListeners. The emoji click handler uses it to insert into the body or, otherwise,
     * into the title.
     */
    private boolean contentFocused;
    private Vibrator vibrator;
    private ImageView setFreeImage;
    private TextView setFreeText;
    private TextView titlePlaceholder;
    private com.rey.material.widget.LinearLayout freeLayout;
    private RelativeLayout emojiLayout;
    /**
     * Request sent on release. onCreate sets its type to 2 and turns pay-back off. fillArticle or
     * the pay-settings result fills its pay fields, and submitArticle sets the rest just before
     * serializing it.
     */
    private ReleaseArticle releaseArticle = new ReleaseArticle();
    private EditText contentEdit;
    private EditText titleEdit;
    private com.rey.material.widget.ImageView backButton;
    private RecyclerView emojiRecycler;

    private TextView themeCount;
    private android.widget.RelativeLayout themeLayout;
    private android.widget.RelativeLayout teamLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout takePhotoLayout;
    private RelativeLayout videoLayout;
    private com.rey.material.widget.TextView releaseButton;
    private ImageView teamIcon;
    private TextView teamLabel;
    private TextView deliverText;
    private ImageView deliverIcon;
    /**
     * Duration in milliseconds of the last video that insertVideo probed.
     */
    private long videoDuration;
    private TextView teamCount;
    /**
     * Progress dialog shown while a file uploads and dismissed by either upload callback.
     */
    private Dialog uploadDialog;
    ArrayList<Media> selectedMedia;

    /**
     * Article being edited, or null for a new one. When it is non-null, onCreate loads the body
     * text and submitArticle calls the update endpoint instead of publish.
     */
    private ArticleDetail article;
    /**
     * teamId keeps its empty start value in this class, so the team value sent always comes from
     * teamIds. releaseJson holds the last payload built.
     */
    private String teamId = "", releaseJson;

    /**
     * Selected album and team IDs. fillArticle seeds them, broadcasts replace them, and they are
     * passed to the picker screens to show the current selection.
     */
    private ArrayList<String> specialIds = new ArrayList<>();
    private ArrayList<String> teamIds = new ArrayList<>();
    private int mediaMode = 1;
    /**
     * Reused buffers that submitArticle empties and refills to join the ID lists with commas.
     */
    private StringBuilder specialIdsBuilder = new StringBuilder();
    private StringBuilder teamIdsBuilder = new StringBuilder();
    /**
     * Single player that insertVideo reuses only to read a file's duration; onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        releaseArticle.setType(2);
        releaseArticle.setPayBack(false);
        // initData must run before initViews because the emoji adapter is built from the list it
        // loads. It must also run before the article check below, which reads the article it sets.
        initData();
        initViews();

        // The fetch is asynchronous, and its response fills views that initViews has already
        // bound.
        if (article != null){
            loadArticle();
        }

        bindClickListeners();
        // Created before any media can be picked, because insertVideo uses it without a null
        // check.
        mediaPlayer = new MediaPlayer();
        registerReceivers();
    }

    private void initData() {
        // Null when the screen is opened to write a new article.
        this.article = (ArticleDetail) getIntent().getSerializableExtra("ARTICLE_INFO");
        this.emojis = Arrays.asList(getResources().getStringArray(R.array.emoji));
    }

    private void initViews(){
        // Built once here and shown by insertImage and insertVideo while an upload runs.
        uploadDialog = LoadingDialogFactory.createLoadingDialog(this,"上传中...");
        titlePlaceholder = (TextView) findViewById(R.id.tv_et_title);
        freeLayout = (com.rey.material.widget.LinearLayout) findViewById(R.id.ll_set_free);
        // Users whose role is below 3 don't see the pay toggle, and INVISIBLE keeps its space in
        // the layout. When no user info is loaded, the toggle stays visible.
        if (GoldenBallApplication.userInfo != null){
            if (GoldenBallApplication.userInfo.getRole() < 3){
                freeLayout.setVisibility(View.INVISIBLE);
            }
        }
        setFreeImage = (ImageView) findViewById(R.id.img_set_free);
        setFreeText = (TextView) findViewById(R.id.tv_set_free);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.img_back);
        titleEdit = (EditText) findViewById(R.id.et_title);

        contentEdit = (EditText) findViewById(R.id.et_text);
        deliverText = (TextView) findViewById(R.id.tv_deliver);
        deliverIcon = (ImageView) findViewById(R.id.img_deliver);
        themeCount = (TextView) findViewById(R.id.tv_deliver_theme);
        themeLayout = (android.widget.RelativeLayout) findViewById(R.id.rl_deliver_theme);
        teamLabel = (TextView) findViewById(R.id.tv_team);
        teamIcon = (ImageView) findViewById(R.id.img_team);
        teamCount = (TextView) findViewById(R.id.tv_choose_team);
        teamLayout = (android.widget.RelativeLayout) findViewById(R.id.rl_choose_team);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_choose_img);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.rl_choose_take);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_choose_video);
        releaseButton = (com.rey.material.widget.TextView) findViewById(R.id.tv_release);
        emojiLayout = (RelativeLayout) findViewById(R.id.rl_emoji);
        emojiRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        // The emoji grid shows six emojis per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,6);
        emojiRecycler.setLayoutManager(gridLayoutManager);
        EmojiAdapter emojiAdapter = new EmojiAdapter(emojis,this);
        emojiRecycler.setAdapter(emojiAdapter);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        emojiPanelLayout = (LinearLayout) findViewById(R.id.ll_rootEmojiPanel);
        // The panel helper gets both text fields and the surrounding layouts so it can switch
        // between the soft keyboard and the emoji panel. The listener only logs.
        emoticonPanel = new EmoticonPanel(this,contentEdit,titleEdit,emojiPanelLayout,emojiLayout,contentLayout);
        emoticonPanel.setEmoticonPanelVisibilityChangeListener(new EmoticonPanel.EmoticonVisibilityListener() {
            @Override
            public void onShowEmojiPanel() {
                Log.e("TAG", "onShowEmojiPanel");
            }

            @Override
            public void onHideEmojiPanel() {
                Log.e("TAG", "onHideEmojiPanel");
            }
        });

        emojiAdapter.setListener(new EmojiAdapter.EmojiClickListener() {
            @Override
            public void onItemClick(int position) {
                // Inserts at the cursor instead of appending. For example, a title "Goal" with the
                // cursor at 2 becomes "Go", then the emoji, then "al".
                if (contentFocused){
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(),emojis.get(position));
                }else {
                    titleEdit.getEditableText().insert(titleEdit.getSelectionStart(),emojis.get(position));
                }
            }
        });
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift with an empty title, the title field collapses into its
                // placeholder and focus moves to the body, so typing goes there.
                if (event.getAction() == MotionEvent.ACTION_UP && titleEdit.getText().toString().length() == 0){
                    titleEdit.clearFocus();
                    contentEdit.requestFocus();
                    titleEdit.setVisibility(View.GONE);
                    titlePlaceholder.setVisibility(View.VISIBLE);
                }
                // Any touch on the body shows the bottom media bar. Returning false lets the
                // EditText still handle the touch and place its cursor.
                bottomLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
        titlePlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the body touch handler: it shows the title field, focuses it and hides
                // the media bar, which only serves the body.
                titlePlaceholder.setVisibility(View.GONE);
                titleEdit.setVisibility(View.VISIBLE);
                contentEdit.clearFocus();
                titleEdit.requestFocus();
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, for example after returning from a picker, so the panel doesn't
        // stay open.
        emojiPanelLayout.setVisibility(View.GONE);
    }

    private void loadArticle(){
        try{
            // Authenticated GET for the stored article. Only the two body text parts come from
            // this response; title, tags and pay state come from the intent's article inside
            // fillArticle.
            HttpUtils.getWithAuth("http://app.example/moneyball/api/article/getArticle?id=" + article.getId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getArticle " + response);
                    // On any other code nothing is filled, and title, tags and pay state stay
                    // blank as well, since fillArticle sets them too.
                    if (200 == response.optInt("code")){
                        fillArticle(response.optJSONObject("data").optString("freeContentTag"), response.optJSONObject("data").optString("payContentTag"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    // After a network failure the form stays blank and only a toast is shown.
                    ToastUtil.showToast("Network problem");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindClickListeners(){
        // Each of these views routes to onClick, which switches on the view ID.
        releaseButton.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps contentFocused current for choosing the emoji insertion target.
                contentFocused = hasFocus;
            }
        });
    }

    /**
     * Handles picker results sent as broadcasts. Each ID list is replaced, not merged. The label
     * shows the count in the selected style, or "未选择" (not selected) in the plain style when the
     * list is empty.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A team broadcast without the team_id extra is ignored, and the previous selection
            // stays.
            if (action.equals("team")){
                if (intent.getStringArrayListExtra("team_id") != null){
                    if (teamIds.size() != 0){
                        teamIds.clear();
                    }
                    teamIds.addAll(intent.getStringArrayListExtra("team_id"));
                    if (teamIds.size() != 0){
                        // Count text, label and icon change selected state together. For example,
                        // three IDs show "3" in the highlighted style.
                        teamCount.setText(""+ teamIds.size());
                        teamCount.setSelected(true);
                        teamLabel.setSelected(true);
                        teamIcon.setSelected(true);
                    }else{
                        teamCount.setText("未选择");
                        teamCount.setSelected(false);
                        teamLabel.setSelected(false);
                        teamIcon.setSelected(false);
                    }
                }
            }else if (action.equals("ALBUM_KEY_RELEASE")){
                if (specialIds.size() != 0){
                    specialIds.clear();
                }
                // Album results are read from the SPECIAL_IDS extra.
                specialIds.addAll( intent.getStringArrayListExtra("SPECIAL_IDS"));
                if (specialIds.size() != 0){
                    themeCount.setText("" + specialIds.size());
                    themeCount.setSelected(true);
                    deliverIcon.setSelected(true);
                    deliverText.setSelected(true);
                }else {
                    themeCount.setText("未选择");
                    themeCount.setSelected(false);
                    deliverIcon.setSelected(false);
                    deliverText.setSelected(false);
                }
            }else if (action.equals("pic_screenshot")){
                // Screenshot and video actions go into the same upload paths as picked media.
                String uri = intent.getStringExtra("pic_screenshot");
                insertImage(uri);
            }else if (action.equals("videO")){
                String videoUri = intent.getStringExtra("video_uri");
                insertVideo(videoUri);
            }
        }
    };

    /**
     * Pay settings exchanged with ArticleSetFreeActivity. They are sent when the pay row is
     * clicked and replaced by that screen's result.
     */
    private ReleaseInside insideInfo = new ReleaseInside();

    public void registerReceivers(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("team");
        intentFilter.addAction("ALBUM_KEY_RELEASE");
        // The filter holds only the team and album actions. It is registered through ActivityUtils
        // and unregistered in onDestroy.
        ActivityUtils.registerPrivateReceiver(this, actionReceiver, intentFilter);
    }

    private void fillArticle(String freeContent,String payContent) {
        // Called from loadArticle's success handler with the free and paid body parts. A paid
        // article shows its paid part in the editor and keeps the free part in insideInfo and
        // releaseArticle, so it is sent again unless the pay screen replaces it. A free article
        // shows its free part. A null part becomes empty text.
        if (!article.isFree()){
            contentEdit.setText(payContent == null ? "" : payContent);
            insideInfo.setFreeContent(freeContent);
            insideInfo.setPayBack(article.isPayBack());
            insideInfo.setPrice(article.getPrice());
            insideInfo.setFree(article.isFree());
            releaseArticle.setFree(false);
            releaseArticle.setFreeContent(freeContent);
            releaseArticle.setPayBack(article.isPayBack());
            releaseArticle.setPrice(article.getPrice());
            // submitArticle later reads this selected pay row to send the body as paid content.
            freeLayout.setSelected(!article.isFree());
            if (!article.isFree()){
                setFreeText.setText("收费");
            }

        }else{
            contentEdit.setText(freeContent == null ? "" : freeContent);
        }
        titleEdit.setText(article.getTitle());
        // Moves the cursor to the end of the restored title.
        titleEdit.setSelection(article.getTitle().length());
        // Album IDs are cleared and then seeded from the article's albums. The count label changes
        // only when the article has albums.
        if (specialIds.size() != 0){
            specialIds.clear();
        }
        List<Album> specials = article.getSpecials();
        if (specials.size() != 0){
            for (Album special : specials) {
                specialIds.add(special.getId());
            }
            themeCount.setText("" + specials.size());
        }

        // Team IDs are added from the article's teams. The count label is set only when the
        // article has teams.
        List<Team> teams = article.getTeams();
        if (teams.size() != 0){
            for (Team team : teams) {
                teamIds.add(team.getId());
            }
            teamCount.setText("" + teams.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. The player is released and set to null
        // so its native resources are freed.
        unregisterReceiver(actionReceiver);
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                // Same rule as the hardware back key: the screen closes directly only when the
                // title and body are both blank; otherwise a discard dialog is shown.
                if (DateUtil.isBlank(titleEdit.getText().toString()) && DateUtil.isBlank(contentEdit.getText().toString())){
                    finish();
                }else {
                    DiscardDialog.showDiscardDialog(this);
                }
                break;
            case R.id.ll_set_free:
                // The result returns to onActivityResult as request 801 with result code 802.
                startActivityForResult(new Intent(this,ArticleSetFreeActivity.class).putExtra("inside",insideInfo),801);
                break;
            case R.id.rl_deliver_theme:
                // The album picker is started without a result request. Its choice comes back as
                // an ALBUM_KEY_RELEASE broadcast to actionReceiver.
                startActivity(new Intent(this, ChooseAlbumActivity.class).putStringArrayListExtra("SPECIAL_IDS", specialIds));
                break;
            case R.id.rl_choose_team:
                // The team picker gets the current team IDs under the SPECIAL_IDS key, and its
                // choice comes back as a team broadcast.
                startActivity(new Intent(this, ChooseTeamActivity.class).putStringArrayListExtra("SPECIAL_IDS",teamIds));
                break;
            case R.id.rl_choose_img:
                pickMedia(0);
                break;
            case R.id.rl_choose_take:
                // The camera result returns as request 1. Result 201 carries an image path and 202
                // a video path.
                startActivityForResult(new Intent(this, TakeCameraActivity.class),1);
                break;
            case R.id.rl_choose_video:
                pickMedia(1);
                break;
            case R.id.tv_release:
                // Returns early when ClickGuard reports a fast click, so quick repeat taps don't
                // submit again.
                if (ClickGuard.isFastClick()){
                    return;
                }
                // Only the body is required; an empty title still submits.
                if (DateUtil.isBlank(contentEdit.getText().toString())){
                    ToastUtil.showToast(getString(R.string.input_content));
                    return;
                }
                // A 30 ms vibration confirms the submit.
                vibrator.vibrate(30);
                submitArticle();
                GoldenBallApplication.analyticsAgent.endTiming("发布提交");
                break;
        }
    }

    // 0: pick an image, 1: pick a video
    private void pickMedia(int mediaType) {
        // Both modes allow one item, and the result returns as request 200. Any other mediaType
        // sets only the size limit.
        Intent intent = new Intent(this, PickerActivity.class);
        if (mediaType == 0){
            intent.putExtra("select_mode",100);//设置选择类型
            intent.putExtra("max_select_count",1);  //最大选择数量
        }else if (mediaType == 1){
            intent.putExtra("select_mode",102);//设置选择类型
            intent.putExtra("max_select_count",1);  //最大选择数量
        }
        intent.putExtra("max_select_size",188743680L);  //最大文件大小
        startActivityForResult(intent, 200);
    }

    private void submitArticle() {
        // The title is trimmed here, but the body is sent untrimmed.
        releaseArticle.setTitle(titleEdit.getText().toString().trim());
        releaseArticle.setPayContent("");
        releaseArticle.setMatchId("");

        // teamId stays empty, so this value is replaced below by the joined team list.
        if (teamId != null && teamId.length() != 0){
            releaseArticle.setTeamId(teamId);
        }else {
            releaseArticle.setTeamId("");
        }

        // The builders are reused across taps, so they are emptied before joining.
        if (teamIdsBuilder.toString().length() != 0){
            teamIdsBuilder.delete(0,teamIdsBuilder.toString().length());
        }

        for (int i = 0; i < teamIds.size(); i++) {
            teamIdsBuilder.append(teamIds.get(i) + ",");
        }
        String listTeam = teamIdsBuilder.toString();
        // A non-empty join is at least two characters (an ID plus a comma), so this cuts the
        // trailing comma. For example, ["3","7"] gives "3,7," and then "3,7". An empty list sends
        // "" unchanged.
        if (listTeam.length() > 1){
            releaseArticle.setTeamId(teamIdsBuilder.toString().substring(0,listTeam.length() - 1));

        }else {
            releaseArticle.setTeamId(teamIdsBuilder.toString());
        }

        if (specialIdsBuilder.toString().length() != 0){
            specialIdsBuilder.delete(0,specialIdsBuilder.toString().length());
        }

        for (int i = 0; i < specialIds.size(); i++) {
            specialIdsBuilder.append(specialIds.get(i) + ",");
        }
        String listSpecial = specialIdsBuilder.toString();
        // Same join and trailing-comma cut, applied to the album IDs.
        if (listSpecial.length() > 1){
            releaseArticle.setSpecialIds(specialIdsBuilder.toString().substring(0,listSpecial.length() - 1));
        }else {
            releaseArticle.setSpecialIds(specialIdsBuilder.toString());
        }
        // A selected pay row means paid: the body goes out as payContent, and free part, price and
        // pay-back stay as fillArticle or the pay screen set them.
        if (freeLayout.isSelected()){
            releaseArticle.setPayContent(contentEdit.getText().toString());
        }else {
            // An unselected row forces a free article: the body becomes freeContent, pay-back is
            // off and the paid part is empty. The price keeps whatever value was set earlier.
            releaseArticle.setFree(true);
            releaseArticle.setPayBack(false);
            releaseArticle.setFreeContent(contentEdit.getText().toString());
            releaseArticle.setPayContent("");
        }
        // An existing article's ID makes this an update; otherwise it is a new publish. Both send
        // the same JSON payload.
        if (article != null){
            releaseArticle.setId(article.getId());
            releaseJson = gson.toJson(releaseArticle);
            updateArticle(releaseJson);
        }else {
            releaseJson = gson.toJson(releaseArticle);
            publishArticle(releaseJson);
        }
        Log.i("TAG", "release: " + releaseJson);
    }

    private void updateArticle(String json){
        try{
            RequestParams params = new RequestParams();
            params.put("content",json);
            // Multipart POST with the serialized article in the content field.
            HttpUtils.postMultipart("http://app.example/moneyball/api/article/updateApp", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:publish " + response);
                    // Code 200 closes the screen. A data status of 0 shows a toast that the edit
                    // awaits review; any other status, or no data object, shows a success toast.
                    if (200 == response.optInt("code")){
                        if (response.optJSONObject("data") != null){
                            if (response.optJSONObject("data").optInt("status") == 0){
                                ToastUtil.showToast("修改成功，请等待审核");
                            }else {
                                ToastUtil.showToast("发布成功");
                            }
                        }else{
                            ToastUtil.showToast("发布成功");
                        }
                        finish();
                    }else if (1022 == response.optInt("code")){
                        ToastUtil.showToast("文章超过20分钟后不能编辑");
                        finish();
                    }else if (1034 == response.optInt("code")){
                        ToastUtil.showToast("红牌限制使用");
                    }else {
                        ToastUtil.showToast("更新失败");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Each failure overload only shows a toast, and the screen stays open with the
                    // form intact.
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
            },true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void publishArticle(String json){
        try{
            RequestParams params = new RequestParams();
            params.put("content",json);
            // Same request shape as updateArticle, but sent to the publish endpoint.
            HttpUtils.postMultipart("http://app.example/moneyball/api/article/publish", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:publish " + response);
                    if (200 == response.optInt("code")){
                        // Status 0 shows a toast that the post awaits review before it appears;
                        // any other status shows a success toast. Both outcomes close the screen.
                        if (response.optJSONObject("data").optInt("status") == 0){
                            ToastUtil.showToast("正在等待审核,审核通过后显示");
                            finish();
                        }else {
                            ToastUtil.showToast("发布成功");
                            finish();
                        }
                    }else if (1022 == response.optInt("code")){
                        // Codes 1022 and 1034 are handled as in updateArticle, with the
                        // edit-window toast worded for posts.
                        ToastUtil.showToast("动态发布超过20分钟后不能编辑");
                        finish();
                    }else if (1034 == response.optInt("code")){
                        ToastUtil.showToast("红牌限制使用");
                    }else {
                        ToastUtil.showToast("发布失败");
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
            },true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: request 200 from pickMedia together with the picker's success result
        // code.
        if (requestCode == 200 && resultCode == 19901026) { //如果是图片选择返回
             selectedMedia = data.getParcelableArrayListExtra("select_result");
            Log.i("select", "select.size" + selectedMedia.size());
            // Each path is sorted by a substring test over the whole path. A path containing png,
            // jpg, gif or jpeg is embedded as an image and anything else as a video; for example,
            // "/DCIM/clip.mp4" goes to insertVideo.
            for (Media select : selectedMedia) {
                if (mediaMode == 1){
                    if (select.path.contains("png") || select.path.contains("jpg")|| select.path.contains("gif")|| select.path.contains("jpeg")){
                        insertImage(select.path);
                    }else {
                        insertVideo(select.path);
                    }
                }else {
                    if (select.path.contains("png") || select.path.contains("jpg")|| select.path.contains("gif")|| select.path.contains("jpeg")){
                        insertImage(select.path);
                    }else {
                        insertVideo(select.path);
                    }
                }
            }
        }else if (requestCode == 801 && resultCode == 802){
            // The pay screen returns a whole ReleaseInside, which replaces the one sent to it.
            insideInfo = (ReleaseInside) data.getSerializableExtra("inside");

            // Paid: the pay row is highlighted, which submitArticle reads, and free part, pay-back
            // and price are copied into the request.
            if (!insideInfo.isFree()){
                freeLayout.setSelected(true);
                setFreeText.setSelected(true);
                setFreeText.setText("付费");
                setFreeImage.setSelected(true);

                releaseArticle.setFree(false);
                releaseArticle.setFreeContent(insideInfo.getFreeContent());
                releaseArticle.setPayBack(insideInfo.isPayBack());
                releaseArticle.setPrice(insideInfo.getPrice());
            }else {
                // Free: the row is cleared and the pay fields are reset, with the price set to
                // 0.0.
                freeLayout.setSelected(false);
                setFreeText.setSelected(false);
                setFreeText.setText("免费");
                setFreeImage.setSelected(false);
                releaseArticle.setFree(true);
                releaseArticle.setPayContent("");
                releaseArticle.setPayBack(false);
                releaseArticle.setPrice(0.0);
            }
        }else if (requestCode == 1 && resultCode == 201){
            // Camera results: 201 carries an image path and 202 a video path, under the same
            // extras the broadcasts use.
            insertImage(data.getStringExtra("pic_screenshot"));
        }else if (requestCode == 1 && resultCode == 202)
            insertVideo(data.getStringExtra("video_uri"));
    }

    /**
     * @param path 上传图片
     */
    private void insertImage(String path){
        // The upload key is a yyyyMMdd folder plus a generated request ID with a .png name,
        // whatever the source format. The dialog stays up until one of the two callbacks fires.
        uploadDialog.show();
        FileUploader.uploadFile(path, DateFormat.format("yyyyMMdd", System.currentTimeMillis())+"/"+DateUtil.generateRequestId()+".png"
                , new LoadCallback() {
                    @Override
                    public void onFinish(String key) {
                        // An empty body gets the token appended without a leading newline.
                        // Otherwise a cursor inside the trimmed text inserts the token on its own
                        // line at the cursor, and a cursor at or past the trimmed length appends
                        // it. For example, body "abc  " (trimmed length 3) with the cursor at 4
                        // appends, and the cursor at 1 inserts.
                        if (contentEdit.getText().toString().trim().length() == 0){
                            contentEdit.getEditableText().append("{{$img:http://image.example/" + key + "}}\n");
                        }else {
                            if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length()){
                                contentEdit.getEditableText().insert(contentEdit.getSelectionStart(),"\n" + "{{$img:http://image.example/" + key + "}}\n");
                            }else{
                                contentEdit.getEditableText().append("\n" + "{{$img:http://image.example/" + key + "}}\n");
                            }
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        // This callback dismisses the dialog and shows an upload-failed toast.
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                },"image");
    }

    private void insertVideo(String path){
        try {
            // reset lets the single player take a new data source on each call. prepare is
            // synchronous, so the duration is ready right after it.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            videoDuration = mediaPlayer.getDuration();
            // The limit is 15 × 60 × 1000 = 900000 ms. A video of exactly 15 minutes passes; a
            // longer one is refused before upload.
            if (videoDuration > 15 * 60 * 1000L){
                ToastUtil.showToast("视频时长不能超过 15 分钟");
                return;
            }
        } catch (IOException e) {
            // If probing fails, the exception is only logged and the upload continues without the
            // length check.
            e.printStackTrace();
        }
        uploadDialog.show();
        // Same key scheme as insertImage, but with a .mp4 name.
        FileUploader.uploadFile(path, DateFormat.format("yyyyMMdd", System.currentTimeMillis())+"/"+DateUtil.generateRequestId()+".mp4"
                , new LoadCallback() {
                    @Override
                    public void onFinish(String key) {
                        // Same insertion rule as insertImage, using a video token.
                        if (contentEdit.getText().toString().trim().length() == 0){
                            contentEdit.getEditableText().append("{{$video:http://video.example/" + key + "}}\n");
                        }else {
                            if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length()){
                                contentEdit.getEditableText().insert(contentEdit.getSelectionStart(),"\n" + "{{$video:http://video.example/" + key + "}}\n");
                            }else{
                                contentEdit.getEditableText().append("\n" + "{{$video:http://video.example/" + key + "}}\n");
                            }
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        // As in insertImage, this callback dismisses the dialog and shows an
                        // upload-failed toast.
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                },"video");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back button. Returning true consumes it, so
        // the system doesn't also close the screen while the discard dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (DateUtil.isBlank(titleEdit.getText().toString()) && DateUtil.isBlank(contentEdit.getText().toString())){
                finish();
            }else {
                DiscardDialog.showDiscardDialog(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
