/*
 * Lets a user write a new analysis article or edit an existing one, then sends it to the server as
 * one JSON string. When an ArticleDetail extra is present, onCreate fetches the stored text and
 * fillArticle copies it into the fields. The match and album choices come back as broadcasts to
 * receiver. Pricing, picked media and camera captures come back through onActivityResult, and
 * uploaded media is written into the body as {{$img:…}} or {{$video:…}} placeholders.
 * articleRequest, insideContent, specialIds and matchId are filled along the way, and
 * submitArticle turns them into the update or publish request.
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
import com.talrelix.moneyball.bean.Match;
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

import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.DiscardDialog;
import unnamed.EmoticonPanel;
import unnamed.FileUploader;
import unnamed.HttpUtils;
import unnamed.LoadCallback;
import unnamed.LoadingDialogFactory;
import unnamed.ToastUtil;
import unnamed.ActivityUtils;

/**
 * 发布分析
 */
public class EditAnalyseActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit, contentEdit;
    private TextView titleHint;
    private TextView deliverText, matchText, setFreeText;
    private com.rey.material.widget.TextView releaseText;
    private TextView themeText;
    private TextView matchNameText;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Length in milliseconds from MediaPlayer.getDuration of the last video probed in uploadVideo;
     * it is used only for the 15-minute check there.
     */
    private long videoDuration;
    private RelativeLayout chooseImgLayout, takeCameraLayout, chooseVideoLayout, emojiLayout;
    private android.widget.LinearLayout bottomLayout;

    private android.widget.RelativeLayout chooseMatchLayout;
    private android.widget.RelativeLayout themeLayout;
    private LinearLayout setFreeLayout;
    private com.rey.material.widget.ImageView backButton;
    private ImageView deliverImage, matchImage, setFreeImage;

    private int mediaMode = 1;
    ArrayList<Media> selectedMedia;
    /**
     * Album ids for the article. They are filled from the loaded article or from the
     * ALBUM_KEY_RELEASE broadcast, handed to ChooseAlbumActivity so it can show the current
     * choice, and joined with commas in submitArticle.
     */
    private ArrayList<String> specialIds = new ArrayList<>();
    private Dialog progressDialog;
    private RecyclerView emojiRecyclerView;
    private List<String> list;
    private EmoticonPanel emoticonPanel;
    private android.widget.LinearLayout contentLayout;
    private android.widget.LinearLayout rootEmojiPanel;

    /**
     * Request body built up over the screen's lifetime by the edit fill, the pricing result and
     * submitArticle, then serialized with gson; onCreate gives it type 1 and payBack false before
     * anything else can change it.
     */
    private ReleaseArticle articleRequest = new ReleaseArticle();
    /**
     * Pricing settings (free flag, free part, price, payback) sent to ArticleSetFreeActivity under
     * the "inside" extra; the object that comes back replaces this one whole.
     */
    private ReleaseInside insideContent = new ReleaseInside();
    /**
     * Non-null means edit mode, which triggers loadArticle at start and makes submitArticle call
     * updateArticle instead of publishArticle.
     */
    private ArticleDetail article;
    /**
     * Kept current by the content field's focus listener so an emoji tap knows whether to insert
     * into the body or the title.
     */
    private boolean contentFocused;
    private String releaseJson;
    /**
     * An empty string means no match; submitArticle sends "" in that case.
     */
    private String matchId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initArguments must fill the emoji list before initViews builds the
        // adapter, and loadArticle must run after initViews because its async result writes into
        // the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_analyse);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        articleRequest.setType(1);
        articleRequest.setPayBack(false);

        initArguments();
        initViews();
        mediaPlayer = new MediaPlayer();
        // The fetch is asynchronous, so the fields stay empty until the response arrives and
        // fillArticle runs.
        if (article != null)
            loadArticle();
        bindListeners();
        // Registered last and removed in onDestroy; it has to be live before ChooseMatchActivity
        // or ChooseAlbumActivity broadcast their choices.
        registerActionReceiver();
    }

    private void initArguments() {
        article = (ArticleDetail) getIntent().getSerializableExtra("ARTICLE_INFO");
        // The emoji strings in resource order. The adapter is built from this list, and the click
        // handler indexes the same list, so positions line up.
        list = Arrays.asList(getResources().getStringArray(R.array.emoji));
    }

    private void initViews() {

        // One dialog is shared by image and video uploads: it is shown before each upload and
        // dismissed in the callback.
        progressDialog = LoadingDialogFactory.createLoadingDialog(this, "上传中...");
        titleHint = findViewById(R.id.tv_et_title);

        // The pricing toggle. Its selected state is what submitArticle reads to choose a paid or a
        // free request. When userInfo is null it stays visible, and INVISIBLE keeps its space in
        // the layout.
        setFreeLayout = findViewById(R.id.ll_set_free);
        // 角色低于 3 时隐藏
        if (GoldenBallApplication.userInfo != null && GoldenBallApplication.userInfo.getRole() < 3)
            setFreeLayout.setVisibility(View.INVISIBLE);
        setFreeImage = findViewById(R.id.img_set_free);
        setFreeText = findViewById(R.id.tv_set_free);

        backButton = findViewById(R.id.img_back);
        titleEdit = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_text);
        deliverText = findViewById(R.id.tv_deliver);
        deliverImage = findViewById(R.id.img_deliver);
        themeText = findViewById(R.id.tv_deliver_theme);
        themeLayout = findViewById(R.id.rl_deliver_theme);
        matchNameText = findViewById(R.id.tv_choose_match);
        matchText = findViewById(R.id.tv_match);
        matchImage = findViewById(R.id.img_match);
        chooseMatchLayout = findViewById(R.id.rl_choose_match);
        chooseImgLayout = findViewById(R.id.rl_choose_img);
        chooseVideoLayout = findViewById(R.id.rl_choose_video);
        takeCameraLayout = findViewById(R.id.rl_choose_take);
        emojiLayout = findViewById(R.id.rl_emoji);
        releaseText = findViewById(R.id.tv_release);


        emojiRecyclerView = findViewById(R.id.recycler_view);
        // Six emoji per row.
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        emojiRecyclerView.setLayoutManager(manager);
        final EmojiAdapter adapter = new EmojiAdapter(list, this);
        emojiRecyclerView.setAdapter(adapter);


        contentLayout = findViewById(R.id.ll_content);
        rootEmojiPanel = findViewById(R.id.ll_rootEmojiPanel);
        emoticonPanel = new EmoticonPanel(this, contentEdit, titleEdit, rootEmojiPanel, emojiLayout, contentLayout);
        // The listener only logs; showing and hiding the panel itself is left to EmoticonPanel.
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
                // 内容获取焦点，插入，否则插入标题
                if (contentFocused)
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), list.get(position));
                else
                    titleEdit.getEditableText().insert(titleEdit.getSelectionStart(), list.get(position));
            }
        });

        bottomLayout = findViewById(R.id.ll_bottom);

        // Returning false lets the EditText still handle the touch itself, so focus and cursor
        // placement work as usual. On ACTION_UP with an empty title, the title field is swapped
        // for its hint so the body gets the space. The bottom bar is shown on every touch event,
        // not only on release.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 仅在标题为空时才会切
                if (event.getAction() == MotionEvent.ACTION_UP && titleEdit.getText().toString().length() == 0) {
                    titleEdit.clearFocus();
                    contentEdit.requestFocus();
                    titleEdit.setVisibility(View.GONE);
                    titleHint.setVisibility(View.VISIBLE);
                }
                // 显示底部栏
                bottomLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // 标题
        titleHint.setOnClickListener(new View.OnClickListener() {
            // Reverses the touch listener's swap. The bottom bar stays hidden until the next touch
            // on the body field shows it again.
            @Override
            public void onClick(View v) {
                titleHint.setVisibility(View.GONE);
                titleEdit.setVisibility(View.VISIBLE);
                contentEdit.clearFocus();
                titleEdit.requestFocus();

                // 标题编辑页隐藏底部
                bottomLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches the stored article by id, and on code 200 passes data.freeContentTag and
     * data.payContentTag to fillArticle. Any other code is ignored without a message, and a
     * transport failure shows a toast. The catch covers exceptions thrown while the request is
     * being set up.
     */
    private void loadArticle() {
        try {
            HttpUtils.getWithAuth("http://app.example/moneyball/api/article/getArticle?id=" + article.getId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code"))
                        fillArticle(response.optJSONObject("data").optString("freeContentTag"), response.optJSONObject("data").optString("payContentTag"));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    super.onFailure(statusCode, headers, responseBody, e);
                    e.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every click goes through this activity's onClick switch by view id.
     */
    private void bindListeners() {
        releaseText.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        chooseMatchLayout.setOnClickListener(this);
        chooseImgLayout.setOnClickListener(this);
        takeCameraLayout.setOnClickListener(this);
        chooseVideoLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setFreeLayout.setOnClickListener(this);

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on both gain and loss of focus, so the flag also turns false when focus
                // moves to the title.
                contentFocused = b;
            }
        });
    }

    /**
     * Listens for the four action strings as written; only "match" and "ALBUM_KEY_RELEASE" have
     * branches in receiver.
     */
    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("match");
        filter.addAction("ALBUM_KEY_RELEASE");
        filter.addAction("pic_screenshot");
        filter.addAction("videO");
        ActivityUtils.registerPrivateReceiver(this, receiver, filter);
    }

    /**
     * For a paid article, the body field shows the paid part. The free part, payback and price are
     * kept in both insideContent and articleRequest, so the pricing screen and submitArticle still
     * carry them. For a free article, the free part goes into the body. Either way the title is
     * restored with the cursor at its end.
     */
    private void fillArticle(String freeContent, String payContent) {
        // 设置内容
        if (!article.isFree()) {
            contentEdit.setText(payContent == null ? "" : payContent);
            insideContent.setFreeContent(freeContent);
            insideContent.setPayBack(article.isPayBack());
            insideContent.setPrice(article.getPrice());
            insideContent.setFree(article.isFree());
            articleRequest.setFree(false);
            articleRequest.setFreeContent(freeContent);
            articleRequest.setPayBack(article.isPayBack());
            articleRequest.setPrice(article.getPrice());

            // Selecting the pricing toggle here is what makes submitArticle treat the edit as paid
            // again.
            setFreeLayout.setSelected(!article.isFree());
            if (!article.isFree())
                setFreeText.setText("收费");
        } else
            contentEdit.setText(freeContent == null ? "" : freeContent);

        titleEdit.setText(this.article.getTitle());
        titleEdit.setSelection(this.article.getTitle().length());
        // The ids are replaced, not added to, so a second fill cannot leave duplicates.
        if (specialIds.size() != 0)
            specialIds.clear();
        List<Album> specials = this.article.getSpecials();

        if (specials.size() != 0) {
            for (Album special : specials)
                specialIds.add(special.getId());
            // Shows the count, e.g. two albums → "2". Unlike the broadcast path, the theme views
            // are not marked selected here.
            themeText.setText("" + specials.size());
        }

        List<Match> matches = this.article.getMatches();
        // A match is restored only when the article has exactly one. With zero or several, matchId
        // stays "" and the label keeps its default text.
        if (matches.size() == 1)
            for (Match match : matches) {
                this.matchId = match.getId();
                matchNameText.setText(match.getHomeTeamName() + " VS " + match.getGuestTeamName());
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The emoji panel is hidden each time the activity returns to the foreground, for example
        // after the picker or the camera closes.
        rootEmojiPanel.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver); //销毁时取消接收器
        // The player was created in onCreate for duration probes; it is released here and set to
        // null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A match broadcast is applied only when it carries a "match" name. The name is shown,
            // match_id becomes the match sent on submit, and the label, text and icon are
            // highlighted.
            if (action.equals("match")) {
                if (intent.getStringExtra("match") != null) {
                    matchNameText.setText(intent.getStringExtra("match"));
                    matchNameText.setSelected(true);
                    matchId = intent.getStringExtra("match_id");
                    matchText.setSelected(true);
                    matchImage.setSelected(true);
                }
            } else if (action.equals("ALBUM_KEY_RELEASE")) {
                ArrayList<String> receivedIds = intent.getStringArrayListExtra("SPECIAL_IDS");
                // A broadcast without SPECIAL_IDS is ignored, so the previous choice stays.
                if (receivedIds == null)
                    return;
                // Replaces the whole selection, e.g. ["7","9"] → label "2" with highlights on,
                // while an empty list resets the label to "未选择" and removes the highlights.
                if (specialIds.size() != 0)
                    specialIds.clear();
                specialIds.addAll(receivedIds);
                if (specialIds.size() != 0) {
                    themeText.setText("" + specialIds.size());
                    themeText.setSelected(true);
                    deliverImage.setSelected(true);
                    deliverText.setSelected(true);
                } else {
                    themeText.setText("未选择");
                    themeText.setSelected(false);
                    deliverImage.setSelected(false);
                    deliverText.setSelected(false);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 选择图片或视频
        if (requestCode == 200 && resultCode == 19901026) {
            selectedMedia = intent.getParcelableArrayListExtra("select_result");
            Log.i("select", "select.size" + selectedMedia.size());
            // Each picked item goes by a substring test on its path: a path containing an image
            // extension is uploaded as an image, anything else as a video, e.g. "/sdcard/clip.mp4"
            // → uploadVideo.
            for (Media s : selectedMedia) {
                Log.i("media", s.path);
                if (mediaMode == 1) {
                    if (s.path.contains("png") || s.path.contains("jpg") || s.path.contains("jpeg") || s.path.contains("gif"))
                        uploadImage(s.path);
                    else
                        uploadVideo(s.path);
                } else {
                    if (s.path.contains("png") || s.path.contains("jpg") || s.path.contains("jpg") || s.path.contains("gif"))
                        uploadImage(s.path);
                    else
                        uploadVideo(s.path);
                }
                Log.e("media", "s:" + s.size);
            }
        } else if (requestCode == 801 && resultCode == 802) {
            // The returned settings replace insideContent and drive both the toggle's look and
            // articleRequest.
            insideContent = (ReleaseInside) intent.getSerializableExtra("inside");
            // 非免费 付费
            if (!insideContent.isFree()) {
                setFreeLayout.setSelected(true);
                setFreeText.setSelected(true);
                setFreeText.setText("付费");
                setFreeImage.setSelected(true);

                // Paid: copies the free part, payback and price into the request; the paid part
                // itself is taken from the body field in submitArticle.
                articleRequest.setFree(false);
                articleRequest.setFreeContent(insideContent.getFreeContent());
                articleRequest.setPayBack(insideContent.isPayBack());
                articleRequest.setPrice(insideContent.getPrice());
            } else {
                setFreeLayout.setSelected(false);
                setFreeText.setSelected(false);
                setFreeText.setText("免费");
                setFreeImage.setSelected(false);

                // Free: clears the paid part, turns payback off and resets the price to 0.0, so no
                // stale paid values go to the server.
                articleRequest.setFree(true);
                articleRequest.setPayContent("");
                articleRequest.setPayBack(false);
                articleRequest.setPrice(0.0);
            }
        }
        // 实时拍摄
        else if (requestCode == 1 && resultCode == 201) {
            // The camera returns a path string under "pic_screenshot", which goes through the same
            // upload and insert path as a picked image.
            String pic_screenshot = intent.getStringExtra("pic_screenshot");
            Log.i("TAG", "onActivityResult: " + pic_screenshot);
            uploadImage(pic_screenshot);
        } else if (requestCode == 1 && resultCode == 202) {
            String video_uri = intent.getStringExtra("video_uri");
            Log.i("TAG", "onActivityResult: " + video_uri);
            uploadVideo(video_uri);
        }
    }

    // 正文插入图片
    private void uploadImage(String path) {
        // The key is a yyyyMMdd date folder, a slash, a generated request id and ".png". onFinish
        // gets the stored key back and writes it into the body as an image placeholder.
        progressDialog.show();
        FileUploader.uploadFile(path, DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".png", new LoadCallback() {
            @Override
            public void onFinish(String key) {
                // 如果内容为空
                if (contentEdit.getText().toString().trim().length() == 0)
                    contentEdit.getEditableText().append("{{$img:" + "http://image.app.example/" + key + "}}\n");
                else if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length())
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), "\n{{$img:" + "http://image.app.example/" + key + "}}\n");
                else
                    contentEdit.getEditableText().append("\n" + "{{$img:" + "http://image.app.example/" + key + "}}\n");

                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                progressDialog.dismiss();
                ToastUtil.showToast("上传失败");
            }
        }, "image");
    }

    // 正文插入视频
    private void uploadVideo(String path) {
        try {
            // Probes the file before uploading. reset must come first so the player can take a new
            // data source on every call.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // The limit is 15 × 60 × 1000 = 900000 ms, so a 901000 ms clip is refused with a toast
            // before the dialog is shown. If the probe throws IOException, it is printed and the
            // upload goes ahead.
            videoDuration = mediaPlayer.getDuration();
            // 15分钟
            if (videoDuration > 15 * 60 * 1000L) {
                ToastUtil.showToast("视频时长不能超过 " + 15 + " 分钟");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        progressDialog.show();
        // Same key scheme as images but with ".mp4", and the same three placement rules, with a
        // video placeholder.
        FileUploader.uploadFile(path, DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".mp4", new LoadCallback() {
            @Override
            public void onFinish(String key) {
                if (contentEdit.getText().toString().trim().length() == 0)
                    contentEdit.getEditableText().append("{{$video:" + "http://video.app.example/" + key + "}}\n");
                else if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length())
                    contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), "\n{{$video:" + "http://video.app.example/" + key + "}}\n");
                else
                    contentEdit.getEditableText().append("\n" + "{{$video:" + "http://video.app.example/" + key + "}}\n");
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                progressDialog.dismiss();
                ToastUtil.showToast("上传失败");
            }
        }, "video");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Back leaves at once only when both title and body are blank after
                // DateUtil.isBlank; otherwise the discard dialog decides. onKeyDown repeats this
                // for the hardware key.
                if ((DateUtil.isBlank(titleEdit.getText().toString()) && DateUtil.isBlank(contentEdit.getText().toString())))
                    finish();
                else
                    DiscardDialog.showDiscardDialog(this);
                break;
            case R.id.rl_choose_match:
                // Started without a result request; the choice comes back as the "match"
                // broadcast.
                startActivity(new Intent(EditAnalyseActivity.this, ChooseMatchActivity.class));
                break;
            case R.id.rl_choose_img:
                openPicker(0);
                break;
            case R.id.rl_choose_take:
                startActivityForResult(new Intent(this, TakeCameraActivity.class), RESULT_FIRST_USER);
                break;
            case R.id.rl_choose_video:
                openPicker(1);
                break;
            case R.id.rl_deliver_theme:
                // Also without a result request; the current ids go along, and the new ones come
                // back as ALBUM_KEY_RELEASE.
                startActivity(new Intent(EditAnalyseActivity.this, ChooseAlbumActivity.class)
                        .putStringArrayListExtra("SPECIAL_IDS", this.specialIds));
                break;
            case R.id.ll_set_free:
                // 价格，回报，付费内容
                Log.i("TAG", "onClick: " + insideContent.isFree());
                // The current pricing settings are passed in so the screen opens with them; the
                // result comes back under request code 801.
                startActivityForResult(new Intent(this, ArticleSetFreeActivity.class)
                        .putExtra("inside", insideContent), 801);
                break;
            case R.id.tv_release:
                // Fast repeated taps are dropped so one article is not sent twice. Only the body
                // is required; a blank title still submits.
                if (ClickGuard.isFastClick()) return;
                if (DateUtil.isBlank(contentEdit.getText().toString()))
                    ToastUtil.showToast(getString(R.string.input_content));
                else {
                    Log.i("TAG", "onClick: " + mediaMode);
                    // A 30 ms vibration acknowledges the tap, and the "发布提交" analytics timing ends
                    // before the request is built.
                    vibrator.vibrate(30L);
                    GoldenBallApplication.analyticsAgent.endTiming("发布提交");
                    submitArticle();
                }
                break;
        }
    }

    /**
     * @param mode 0 图片    1 视频
     */
    private void openPicker(int mode) {
        // Mode 0 asks the picker for select_mode 100 and mode 1 for 102, each with at most one
        // item. Any other mode leaves select_mode unset. The request code 200 is the one
        // onActivityResult matches.
        Intent intent = new Intent(EditAnalyseActivity.this, PickerActivity.class);
        if (mode == 0) {
            intent.putExtra("select_mode", 100);
            intent.putExtra("max_select_count", 1);
        } else if (mode == 1) {
            intent.putExtra("select_mode", 102);
            intent.putExtra("max_select_count", 1);
        }
        intent.putExtra("max_select_size", 188743680L);
        startActivityForResult(intent, 200);
    }

    /**
     * Reused across submits and emptied at the start of each one, so ids from a failed earlier
     * attempt do not pile up.
     */
    private StringBuilder specialIdsBuilder = new StringBuilder();

    private void submitArticle() {

        articleRequest.setTitle(titleEdit.getText().toString().trim());
        // The team is always sent as "", and a null or empty matchId is normalised to "".
        articleRequest.setTeamId("");
        if (matchId == null || matchId.length() == 0)
            articleRequest.setMatchId("");
        else
            articleRequest.setMatchId(matchId);
        // 专辑
        if (specialIdsBuilder.toString().length() != 0)
            specialIdsBuilder.delete(0, specialIdsBuilder.toString().length());
        // Joins the ids with a trailing comma and then removes it, e.g. ["7","9"] → "7,9," →
        // "7,9". With no ids the string stays "", and "" is sent.
        for (int i = 0; i < specialIds.size(); i++)
            specialIdsBuilder.append(specialIds.get(i) + ",");
        String temp = specialIdsBuilder.toString();
        // 去除最后的逗号
        if (temp.length() > 1)
            articleRequest.setSpecialIds(specialIdsBuilder.toString().substring(0, temp.length() - 1));
        else
            articleRequest.setSpecialIds(specialIdsBuilder.toString());

        // A selected toggle means paid: the body becomes the paid part, and the free part, price
        // and payback keep the values from fillArticle or the pricing screen. Otherwise the body
        // becomes the free part and payback and the paid part are cleared, while the price is left
        // as it was.
        if (setFreeLayout.isSelected()) // 收费
            articleRequest.setPayContent(contentEdit.getText().toString());
        else {
            articleRequest.setFree(true);
            articleRequest.setPayBack(false);
            articleRequest.setFreeContent(contentEdit.getText().toString());
            articleRequest.setPayContent("");
        }

        // Setting the id is what makes this an edit of the existing article. Both paths send the
        // same gson JSON to different endpoints.
        if (article != null) { // 编辑
            articleRequest.setId(article.getId());
            releaseJson = gson.toJson(articleRequest);
            updateArticle(releaseJson);
        } else { // 发布
            releaseJson = gson.toJson(articleRequest);
            publishArticle(releaseJson);
        }
        Log.i("TAG", "release: " + releaseJson);
    }

    private void updateArticle(String content) {
        try {
            RequestParams params = new RequestParams();
            // The whole article JSON travels as one multipart field named "content".
            params.put("content", content);
            HttpUtils.postMultipart("http://app.example/moneyball/api/article/updateApp", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:updateArticle " + response);
                    // Code 200 closes the screen with a message that depends on data.status (0
                    // means waiting for review). Code 1022 means the edit window has passed, and
                    // the screen closes too. Code 1034 and any other code leave the screen open so
                    // the text is not lost.
                    if (200 == response.optInt("code")) {
                        // 审核状态：0：待审核
                        if (response.optJSONObject("data") != null && response.optJSONObject("data").optInt("status") == 0)
                            ToastUtil.showToast("修改成功，请等待审核");
                        else
                            ToastUtil.showToast("发布成功");
                        finish();
                    } else if (1022 == response.optInt("code")) {
                        ToastUtil.showToast("文章超过20分钟后不能编辑");
                        finish();
                    } else if (1034 == response.optInt("code")) {
                        ToastUtil.showToast("红牌限制使用");
                    } else
                        ToastUtil.showToast("更新失败");

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // The three onFailure overloads cover JSON object, JSON array and plain-text
                    // error bodies, and all three show the same toast.
                    super.onFailure(statusCode, headers, e, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, e, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    super.onFailure(statusCode, headers, responseBody, e);
                    e.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void publishArticle(String content) {
        try {
            RequestParams params = new RequestParams();
            params.put("content", content);
            // Same request shape as updateArticle, but without an id, sent to the publish
            // endpoint.
            HttpUtils.postMultipart("http://app.example/moneyball/api/article/publish", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:publish " + response);
                    // Code 200 always closes the screen; data.status 0 only switches the toast to
                    // the waiting-for-review text. Code 1022 also closes it, while 1034 and any
                    // other code keep the draft open.
                    if (200 == response.optInt("code")) {
                        // 审核状态：0：待审核
                        if (response.optJSONObject("data").optInt("status") == 0) {
                            ToastUtil.showToast("正在等待审核,审核通过后显示");
                            finish();
                        } else {
                            ToastUtil.showToast("发布成功");
                            finish();
                        }
                    } else if (1034 == response.optInt("code")) {
                        ToastUtil.showToast("红牌限制使用");
                    } else if (1022 == response.optInt("code")) {
                        ToastUtil.showToast("动态发布超过20分钟后不能编辑");
                        finish();
                    } else
                        ToastUtil.showToast("发布失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // As in updateArticle, every failure overload ends in the same toast and the
                    // screen stays open.
                    super.onFailure(statusCode, headers, e, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, e, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    super.onFailure(statusCode, headers, responseBody, e);
                    e.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }

            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the on-screen back button: close at once only when title and body are both
        // blank, otherwise ask through the discard dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((DateUtil.isBlank(titleEdit.getText().toString()) && DateUtil.isBlank(contentEdit.getText().toString())))
                finish();
            else
                DiscardDialog.showDiscardDialog(this);

            // Consuming the key stops the default back handling from closing the activity behind
            // the discard dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
