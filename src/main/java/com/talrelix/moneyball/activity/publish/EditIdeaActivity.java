/*
 * Screen for writing a new article or editing an existing one, with a title, a body, emoji input,
 * attached images or video, album selection and a free or paid setting. Inputs go into a shared
 * ReleaseArticle from several sources: the loaded article, the album broadcast receiver, results
 * from the media picker, camera and fee screens, and the text fields. On release, submitRelease
 * turns that object into JSON and posts it to the update or publish endpoint, depending on whether
 * an article was passed in. Uploads add markup tokens with the hosted URL into the body text, and
 * the server gets that text as-is.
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ClickGuard;
import unnamed.DiscardDialog;
import unnamed.EmoticonPanel;
import unnamed.LoadCallback;
import unnamed.DateUtil;
import unnamed.ToastUtil;
import unnamed.FileUploader;
import unnamed.LoadingDialogFactory;
import unnamed.ActivityUtils;

/**
 * 发布观点页
 */

public class EditIdeaActivity extends BaseActivity implements View.OnClickListener {
    private com.rey.material.widget.ImageView backButton;
    private com.rey.material.widget.TextView releaseButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private RelativeLayout deliverThemeLayout;
    private RelativeLayout chooseImageLayout;
    private RelativeLayout chooseVideoLayout;
    private RelativeLayout takeCameraLayout;
    private TextView deliverThemeText;
    private TextView deliverText;
    private ImageView deliverIcon;
    /**
     * Loading dialog shown while an image or video upload runs; each upload callback path
     * dismisses it.
     */
    private Dialog uploadDialog;

    private RelativeLayout emojiLayout;
    private EmoticonPanel emoticonPanel;
    private android.widget.LinearLayout bottomLayout;
    private android.widget.LinearLayout emojiPanelLayout;
    private TextView titleHint;
    /**
     * Tracks whether the body field has focus, so emoji taps know which field to insert into; set
     * by the focus listener in bindClickListeners.
     */
    private boolean contentFocused;
    private List<String> emojiList;
    private RecyclerView emojiRecyclerView;
    /**
     * Player used only to read a local video's duration before upload; created in onCreate and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private LinearLayout setFreeLayout;
    private TextView setFreeText;
    private ImageView setFreeIcon;

    /**
     * Duration in milliseconds of the last video checked, or 0 if none has been read yet.
     */
    private int videoDuration;
    private Vibrator vibrator;

    /**
     * Selected album ids; filled from the loaded article or from the album broadcast, and sent to
     * the album chooser so it can show the current selection.
     */
    private ArrayList<String> specialIds = new ArrayList<>();
    /**
     * Request body built up over the screen's life; onCreate sets type 3 and free as defaults, and
     * the fee result and submitRelease overwrite fields before it is serialized.
     */
    private ReleaseArticle releaseArticle = new ReleaseArticle();
    /**
     * Reused buffer for joining album ids; submitRelease empties it before each join.
     */
    private StringBuilder specialIdsBuilder = new StringBuilder();
    private String releaseJson;
    /**
     * Article being edited, taken from the "ARTICLE_INFO" extra; when null the screen publishes a
     * new article instead of updating.
     */
    private ArticleDetail article;
    ArrayList<Media> selectedMedia;
    /**
     * Fee settings sent to ArticleSetFreeActivity and replaced by the object it returns with
     * result 802.
     */
    private ReleaseInside releaseInside = new ReleaseInside();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // bindClickListeners and loadArticle, which use the fields it fills.
        setContentView(R.layout.activity_edit_idea);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Defaults for a new article; fillArticleContent or the fee screen result may later switch
        // free to false.
        releaseArticle.setType(3);
        releaseArticle.setFree(true);
        initIntentData();
        initViews();
        bindClickListeners();
        // Only edits fetch server content; the request is asynchronous and fills the fields when
        // it returns.
        if (article != null) {
            loadArticle();
        }
        mediaPlayer = new MediaPlayer();
        registerBroadcastReceiver();
    }

    private void initIntentData() {
        article = (ArticleDetail) getIntent().getSerializableExtra("ARTICLE_INFO");
        emojiList = Arrays.asList(getResources().getStringArray(R.array.emoji));
    }

    private void initViews() {
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.img_back);
        titleEdit = (EditText) findViewById(R.id.et_title);
        titleHint = (TextView) findViewById(R.id.tv_et_title);
        contentEdit = (EditText) findViewById(R.id.et_text);
        deliverText = (TextView) findViewById(R.id.tv_deliver);
        deliverIcon = (ImageView) findViewById(R.id.img_deliver);
        deliverThemeText = (TextView) findViewById(R.id.tv_deliver_theme);
        deliverThemeLayout = (RelativeLayout) findViewById(R.id.rl_deliver_theme);
        chooseImageLayout = (RelativeLayout) findViewById(R.id.rl_choose_img);
        chooseVideoLayout = (RelativeLayout) findViewById(R.id.rl_choose_video);
        takeCameraLayout = (RelativeLayout) findViewById(R.id.rl_choose_take);
        releaseButton = (com.rey.material.widget.TextView) findViewById(R.id.tv_release);
        emojiLayout = (RelativeLayout) findViewById(R.id.rl_emoji);
        setFreeLayout = (LinearLayout) findViewById(R.id.ll_set_free);
        setFreeIcon = (ImageView) findViewById(R.id.img_set_free);
        setFreeText = (TextView) findViewById(R.id.tv_set_free);
        // Users whose role value is below 3 can't open the fee setting; INVISIBLE hides the
        // control but keeps its space in the layout.
        if (GoldenBallApplication.userInfo != null) {
            if (GoldenBallApplication.userInfo.getRole() < 3) {
                setFreeLayout.setVisibility(View.INVISIBLE);
            }
        }

        uploadDialog = LoadingDialogFactory.createLoadingDialog(this, "上传中...");
        emojiRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Emoji grid with six columns.
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        emojiRecyclerView.setLayoutManager(manager);

        // 添加表情
        EmojiAdapter adapter = new EmojiAdapter(emojiList, this);
        emojiRecyclerView.setAdapter(adapter);
        android.widget.LinearLayout rootLayout = (android.widget.LinearLayout) findViewById(R.id.ll_content);
        emojiPanelLayout = (android.widget.LinearLayout) findViewById(R.id.ll_rootEmojiPanel);
        emoticonPanel = new EmoticonPanel(this, contentEdit, titleEdit, emojiPanelLayout, emojiLayout, rootLayout);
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

        adapter.setListener(new EmojiAdapter.EmojiClickListener() {
            @Override
            public void onItemClick(int position) {
                // Inserts at the cursor of whichever field last had focus; if the body has never
                // had focus, the emoji goes into the title.
                if (contentFocused) {
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), emojiList.get(position));
                } else {
                    titleEdit.getEditableText().insert(titleEdit.getSelectionStart(), emojiList.get(position));
                }
            }
        });

        /**
         * 点击内容输入框时，显示底部布局
         */
        bottomLayout = (android.widget.LinearLayout) findViewById(R.id.ll_bottom);
        // On finger-up in the body, an empty title field is swapped for its hint view and focus
        // moves to the body.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (titleEdit.getText().toString().length() == 0) {
                        titleEdit.clearFocus();
                        contentEdit.requestFocus();
                        titleEdit.setVisibility(View.GONE);
                        titleHint.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for every touch event, so the bottom toolbar appears as soon as the body is
                // touched.
                bottomLayout.setVisibility(View.VISIBLE);
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and the keyboard.
                return false;
            }
        });

        // 标题点击事件
        titleHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the body touch handler: shows the title field, moves focus to it and
                // hides the bottom toolbar.
                titleHint.setVisibility(View.GONE);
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
        // The emoji panel always starts hidden whenever the screen comes back to the foreground.
        emojiPanelLayout.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        releaseButton.setOnClickListener(this);
        deliverThemeLayout.setOnClickListener(this);
        chooseImageLayout.setOnClickListener(this);
        takeCameraLayout.setOnClickListener(this);
        chooseVideoLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setFreeLayout.setOnClickListener(this);

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus leaving the body sets this to false, so later emoji taps go to the title.
                contentFocused = hasFocus;
            }
        });
    }

    private void loadArticle() {
        try {
            // Fetches the full article by id; the intent extra lacks the free and paid body text,
            // which comes back as data.freeContentTag and data.payContentTag.
            HttpUtils.getWithAuth("http://api.example/api/article/getArticle?id=" + article.getId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getArticle " + response);
                    // Any code other than 200 leaves the fields empty, with no message.
                    if (200 == response.optInt("code")) {
                        String freeContentTag = response.optJSONObject("data").optString("freeContentTag");
                        String payContentTag = response.optJSONObject("data").optString("payContentTag");
                        fillArticleContent(freeContentTag, payContentTag);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    super.onFailure(statusCode, headers, errorResponse, throwable);
                    throwable.printStackTrace();
                    // Network failures only show a toast, and the screen stays open with empty
                    // fields.
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerBroadcastReceiver() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("match");
        intentFilter.addAction("ALBUM_KEY_RELEASE");
        // Listens for album selection results ("ALBUM_KEY_RELEASE") and "match"; the receiver is
        // unregistered in onDestroy.
        ActivityUtils.registerPrivateReceiver(this, receiver, intentFilter);
    }

    private void fillArticleContent(String freeContent, String payContentTag) {
        // For a paid article the body field shows the paid part, and the free preview text,
        // payback flag and price are copied into both releaseInside and releaseArticle so a
        // resubmit keeps them.
        if (!article.isFree()) {
            contentEdit.setText(payContentTag == null ? "" : payContentTag);
            releaseInside.setFreeContent(freeContent);
            releaseInside.setPayBack(article.isPayBack());
            releaseInside.setPrice(article.getPrice());
            releaseInside.setFree(article.isFree());
            releaseArticle.setFree(false);
            releaseArticle.setFreeContent(freeContent);
            releaseArticle.setPayBack(article.isPayBack());
            releaseArticle.setPrice(article.getPrice());
            // Selecting the fee control is what makes submitRelease treat the body as paid
            // content.
            setFreeLayout.setSelected(!article.isFree());
            if (!article.isFree()) {
                setFreeText.setText("收费");
            }
        } else {
            contentEdit.setText(freeContent == null ? "" : freeContent);
        }
        titleEdit.setText(article.getTitle());
        // Puts the cursor at the end of the title.
        titleEdit.setSelection(article.getTitle().length());
        // Album ids from the article replace any already held, and the theme label shows their
        // count, e.g. two albums show "2".
        if (specialIds.size() != 0) {
            specialIds.clear();
        }
        List<Album> specials = article.getSpecials();
        if (specials.size() != 0) {
            for (Album album : specials) {
                specialIds.add(album.getId());
            }
            deliverThemeText.setText(specials.size() + "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        mediaPlayer.release();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Album chooser result: the list is replaced by the returned ids, and the label and
            // icons show either the count and a selected state, or "未选择" and an unselected state
            // when the list is empty.
            if (action.equals("ALBUM_KEY_RELEASE")) { // 专辑回调
                if (specialIds.size() != 0) {
                    specialIds.clear();
                }
                ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("SPECIAL_IDS");
                specialIds.addAll(stringArrayListExtra);
                if (stringArrayListExtra != null) {
                    if (specialIds.size() != 0) {
                        deliverThemeText.setText(specialIds.size() + "");
                        deliverThemeText.setSelected(true);
                        deliverIcon.setSelected(true);
                        deliverText.setSelected(true);
                    } else {
                        deliverThemeText.setText("未选择");
                        deliverThemeText.setSelected(false);
                        deliverIcon.setSelected(false);
                        deliverText.setSelected(false);
                    }
                }
            } else if (action.equals("pic_screenshot")) { // 图片
                // Same effect as the camera result in onActivityResult: upload the file at the
                // given path and insert it into the body.
                String path = intent.getStringExtra("pic_screenshot");
                uploadImage(path);
            } else if (action.equals("videO")) { // 视频
                String stringExtra = intent.getStringExtra("video_uri");
                uploadVideo(stringExtra);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:
                // Repeated taps in quick succession are dropped so the same article isn't
                // submitted twice.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The title may be blank, but the body must contain non-blank text.
                if (DateUtil.isBlank(contentEdit.getText().toString())) {
                    ToastUtil.showToast(getString(R.string.input_content));
                    return;
                } else {
                    vibrator.vibrate(30);
                    submitRelease();  // 发布/修改文章
                    // Stops the analytics timer named for release submission; it runs right after
                    // the request is sent, not when the server answers.
                    GoldenBallApplication.analyticsAgent.endTiming("发布提交");
                }
                break;
            case R.id.rl_choose_img: // 相册图片
                // 0 picks one image and 1 picks one video; results come back through request code
                // 200.
                pickMedia(0);
                break;
            case R.id.rl_choose_video: // 相册视频
                pickMedia(1);
                break;
            case R.id.rl_choose_take: // 拍摄
                // Camera results come back as request code 1, with result 201 for a photo and 202
                // for a video.
                startActivityForResult(new Intent(this, TakeCameraActivity.class), 1);
                break;
            case R.id.rl_choose_match: // 赛事
                startActivity(new Intent(this, ChooseMatchActivity.class));
                break;
            case R.id.rl_deliver_theme: // 专辑
                Intent intent1 = new Intent(EditIdeaActivity.this, ChooseAlbumActivity.class)
                        .putStringArrayListExtra("SPECIAL_IDS", specialIds);
                startActivity(intent1);
                break;
            case R.id.img_back: // 返回
                // Same discard rule as the hardware back key in onKeyDown: leave at once only when
                // both fields are blank, otherwise ask through the discard dialog.
                if (DateUtil.isBlank(titleEdit.getText().toString())
                        && DateUtil.isBlank(contentEdit.getText().toString())) {
                    finish();
                } else {
                    DiscardDialog.showDiscardDialog(this);
                }
                break;
            case R.id.ll_set_free: // 是否收费
                Log.i("TAG", "onClick: " + releaseInside.isFree());
                // The fee screen edits a copy of releaseInside and returns it with result 802.
                Intent intent = new Intent(this, ArticleSetFreeActivity.class)
                        .putExtra("inside", releaseInside);
                startActivityForResult(intent, 801);
                break;
        }
    }

    private void pickMedia(int type) {
        Intent intent = new Intent(EditIdeaActivity.this, PickerActivity.class);
        if (type == 0) { //图片
            // Mode 100 for images and 102 for video, each limited to one item.
            intent.putExtra("select_mode", 100);
            intent.putExtra("max_select_count", 1);
        } else if (type == 1) { //视频
            intent.putExtra("select_mode", 102);
            intent.putExtra("max_select_count", 1);
        }
        // Size cap of 180 MiB, which is 188,743,680 bytes.
        intent.putExtra("max_select_size", (long) (180 * 1024 * 1024));
        startActivityForResult(intent, 200);
    }

    /**
     * 提交发布请求
     */
    private void submitRelease() {
        // Team and match ids are always sent empty.
        releaseArticle.setTitle(titleEdit.getText().toString().trim());
        releaseArticle.setTeamId("");       // 球队ID为空
        releaseArticle.setMatchId("");      // 赛程ID为空
        if (specialIdsBuilder.toString().length() != 0) {
            specialIdsBuilder.delete(0, specialIdsBuilder.toString().length());
        }
        // Joins ids with a trailing comma and then drops the last character, e.g. ["a","b"] gives
        // "a,b," and then "a,b"; an empty list gives "".
        for (int i = 0; i < specialIds.size(); i++) {
            specialIdsBuilder.append(specialIds.get(i) + ",");
        }
        String specialIdsStr = specialIdsBuilder.toString();
        if (specialIdsStr.length() > 1) {
            releaseArticle.setSpecialIds(specialIdsBuilder.toString().substring(0, specialIdsStr.length() - 1));
        } else {
            releaseArticle.setSpecialIds(specialIdsBuilder.toString());   // 专辑ID集合
        }
        // 是否收费的逻辑判断
        if (setFreeLayout.isSelected()) {
            releaseArticle.setPayContent(contentEdit.getText().toString());
        } else {
            releaseArticle.setFree(true);
            releaseArticle.setPayBack(false);
            releaseArticle.setFreeContent(contentEdit.getText().toString());
            releaseArticle.setPayContent("");
        }
        // 判断是否有文章ID
        if (null != article) {
            releaseArticle.setId(article.getId());
            releaseJson = gson.toJson(releaseArticle);
            updateArticle(releaseJson);
        } else {
            releaseJson = gson.toJson(releaseArticle);
            publishArticle(releaseJson);
        }
        Log.i("TAG", "release: " + releaseJson);
    }

    /**
     * 修改文章
     */
    private void updateArticle(String content) {
        try {
            RequestParams params = new RequestParams();
            // The whole article goes as one JSON string in the "content" form field of a multipart
            // POST.
            params.put("content", content);
            HttpUtils.postMultipart("http://api.example/api/article/updateApp", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:publish " + response);
                    // Code 200 closes the screen, and data.status 0 means the change is waiting
                    // for review. Code 1022 means the article can no longer be edited and also
                    // closes the screen. Any other code shows a failure toast and keeps the screen
                    // open so the user can retry.
                    if (200 == response.optInt("code")) {
                        if (null != response.optJSONObject("data") && response.optJSONObject("data").optInt("status") == 0) {
                            ToastUtil.showToast("修改成功，请等待审核");
                        } else {
                            ToastUtil.showToast("发布成功");
                        }
                        finish();
                    } else if (1022 == response.optInt("code")) {
                        ToastUtil.showToast("文章超过20分钟后不能编辑");
                        finish();
                    } else {
                        ToastUtil.showToast("更新失败");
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
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    super.onFailure(statusCode, headers, errorResponse, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布文章
     */
    private void publishArticle(String content) {
        try {
            RequestParams params = new RequestParams();
            params.put("content", content);
            // Same request form as updateArticle, sent to the publish endpoint.
            HttpUtils.postMultipart("http://api.example/api/article/publish", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:publish " + response);
                    // Code 200 closes the screen, with a message about review when data.status is
                    // 0. Code 1022 also closes it. Any other code keeps the draft open after a
                    // failure toast.
                    if (200 == response.optInt("code")) {
                        if (response.optJSONObject("data").optInt("status") == 0) {
                            ToastUtil.showToast("正在等待审核,审核通过后显示");
                            finish();
                        } else {
                            ToastUtil.showToast("发布成功");
                            finish();
                        }
                    } else if (1022 == response.optInt("code")) {
                        ToastUtil.showToast("动态发布超过20分钟后不能编辑");
                        finish();
                    } else {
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
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    super.onFailure(statusCode, headers, errorResponse, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Media picker result: each returned item is uploaded in turn, and the cursor moves to the
        // end of the body after each one.
        if (requestCode == 200 //选择媒体（图片或者视频）的requestCode
                && resultCode == 19901026) { //选择媒体（图片或者视频）返回的code
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            Log.i("select", "select.size" + selectedMedia.size());
            for (Media media : selectedMedia) {
                Log.i("media", media.path);
                // The type is decided by a substring match anywhere in the path, not only the
                // extension, so any path without these strings goes to the video upload.
                if (media.path.contains("png") || media.path.contains("jpg") || media.path.contains("gif")
                        || media.path.contains("jpeg")) {
                    uploadImage(media.path);
                } else {
                    uploadVideo(media.path);
                }
                contentEdit.setSelection(contentEdit.getText().toString().length());
            }
        } else if (requestCode == 1 && resultCode == 201) {      //照片
            String path = data.getStringExtra("pic_screenshot");
            uploadImage(path);
        } else if (requestCode == 1 && resultCode == 202) {      //视频
            String path = data.getStringExtra("video_uri");
            uploadVideo(path);
        } else if (requestCode == 801 && resultCode == 802) {
            releaseInside = (ReleaseInside) data.getSerializableExtra("inside");
            if (!releaseInside.isFree()) {
                // 付费
                setFreeLayout.setSelected(true);
                setFreeText.setSelected(true);
                setFreeText.setText("付费");
                setFreeIcon.setSelected(true);
                // Paid: the free preview, payback flag and price from the fee screen go into the
                // request.
                releaseArticle.setFree(false);
                releaseArticle.setFreeContent(releaseInside.getFreeContent());
                releaseArticle.setPayBack(releaseInside.isPayBack());
                releaseArticle.setPrice(releaseInside.getPrice());
            } else {
                // 免费
                setFreeLayout.setSelected(false);
                setFreeText.setSelected(false);
                setFreeText.setText("免费");
                setFreeIcon.setSelected(false);
                // Free: the paid text, payback flag and price are cleared, and submitRelease will
                // set the body as free content.
                releaseArticle.setFree(true);
                releaseArticle.setPayContent("");
                releaseArticle.setPayBack(false);
                releaseArticle.setPrice(0d);
            }
        }
    }


    /**
     * 上传图片
     */
    private void uploadImage(String url) {
        // The remote key is a folder named for the current day (yyyyMMdd) plus a generated id with
        // a .png extension.
        uploadDialog.show();
        FileUploader.uploadFile(url, DateFormat.format("yyyyMMdd",
                System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".png", new LoadCallback() {
            @Override
            public void onFinish(String url) {
                // Where the image token goes: an empty body gets it appended with a trailing
                // newline. A cursor inside the trimmed text length gets it inserted with newlines
                // on both sides. Otherwise it is appended with a leading newline. E.g. for "abc  "
                // (trimmed length 3), a cursor at 1 inserts after "a", and a cursor at 4 appends.
                if (contentEdit.getText().toString().trim().length() == 0) {
                    contentEdit.getEditableText().append("{{$img:http://image.example/" + url + "}}\n");
                } else if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length()) {
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), "\n{{$img:http://image.example/" + url + "}}\n");
                } else {
                    contentEdit.getEditableText().append("\n{{$img:http://image.example/" + url + "}}\n");
                }
                uploadDialog.dismiss();
            }

            @Override
            public void onStart() {
                // In this callback onStart is the failure path: it closes the dialog and shows the
                // upload failure toast.
                uploadDialog.dismiss();
                ToastUtil.showToast("上传失败");
            }
        }, "image");
    }

    /**
     * 上传视频
     */
    private void uploadVideo(String url) {
        try {
            // reset must come before setDataSource so the player can be reused for each new video;
            // prepare runs on the calling thread.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            videoDuration = mediaPlayer.getDuration();
            // Limit is 15 minutes, or 900,000 ms. If reading the file throws IOException, the
            // duration check is skipped and the upload still goes ahead.
            if (videoDuration > 15 * 60 * 1000L) {
                ToastUtil.showToast("视频时长不能超过 15 分钟");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        uploadDialog.show();
        // Same naming scheme as images, but with an .mp4 extension.
        FileUploader.uploadFile(url, DateFormat.format("yyyyMMdd",
                System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".mp4", new LoadCallback() {
            @Override
            public void onFinish(String url) {
                // Same cursor placement rules as uploadImage, using the video token.
                if (contentEdit.getText().toString().trim().length() == 0) {
                    contentEdit.getEditableText().append("{{$video:http://video.example/" + url + "}}\n");
                } else if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length()) {
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), "\n{{$video:http://video.example/" + url + "}}\n");
                } else {
                    contentEdit.getEditableText().append("\n{{$video:http://video.example/" + url + "}}\n");
                }
                uploadDialog.dismiss();
            }

            @Override
            public void onStart() {
                // Failure path as in uploadImage: close the dialog and show the upload failure
                // toast.
                uploadDialog.dismiss();
                ToastUtil.showToast("上传失败");
            }
        }, "video");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (returns true), so the system never finishes the screen by
        // itself; closing happens only through finish or the discard dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DateUtil.isBlank(titleEdit.getText().toString())
                    && DateUtil.isBlank(contentEdit.getText().toString())) {
                finish();
            } else {
                DiscardDialog.showDiscardDialog(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
