/*
 * Provides the screen for writing a new article or editing an existing one. The form has a title,
 * a main text box, a list of extra text and image blocks, video tags inside the main text, topics,
 * one match and a paid/free setting. onCreate reads an optional ArticleDetail from the intent.
 * When one is present, loadArticle fetches its content and showArticleContent fills the form, and
 * submitting then updates that article instead of publishing a new one. Picked or captured media
 * come back through onActivityResult and are uploaded. Topic and match choices arrive by
 * broadcast, and submitRelease merges all of this state into releaseArticle and posts it as JSON.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.Log;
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
import com.talrelix.moneyball.adapter.EditAdapter;
import com.talrelix.moneyball.adapter.EmojiAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.ArticleDetail;
import com.talrelix.moneyball.bean.Edit;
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
import unnamed.EmoticonPanel;
import unnamed.FileUploader;
import unnamed.HttpUtils;
import unnamed.KeyboardUtils;
import unnamed.LoadCallback;
import unnamed.LoadingDialogFactory;
import unnamed.ToastUtil;
import unnamed.ActivityUtils;

/**
 * Implements View.OnClickListener so that one onClick switch handles every toolbar and option view
 * that bindListeners registers with this.
 */
public class EditAnalyseNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Paid/free settings sent to ArticleSetFreeActivity and replaced by its result. When editing,
     * showArticleContent seeds it from the loaded article.
     */
    private ReleaseInside insideInfo;
    /**
     * Request body built up across the screen's lifetime. submitRelease fills in title, match,
     * topics and content just before it is serialised.
     */
    private ReleaseArticle releaseArticle;
    private String releaseJson;
    /**
     * The article being edited, taken from the intent. It is null for a new article, and that null
     * decides both whether content is loaded and whether submit calls update or publish.
     */
    private ArticleDetail article;
    private EditText titleEdit;
    private EditText contentEdit;
    private com.rey.material.widget.ImageView backButton;
    private RelativeLayout imgLayout;
    private RelativeLayout takeCameraLayout;
    private LinearLayout freeLayout;
    private ImageView freeIcon;
    private TextView freeText;
    private RelativeLayout videoLayout;
    private com.rey.material.widget.TextView releaseButton;
    private RecyclerView emojiRecyclerView;
    private RecyclerView contentRecyclerView;
    private List<String> emojis;
    /**
     * Content blocks shown below the main text box. Index 0 is the empty text block added in
     * initViews, and image blocks hold the uploaded file key instead of text.
     */
    private List<Edit> edits;
    private EditAdapter editAdapter;
    private MediaPlayer mediaPlayer;
    private long videoDuration;
    private RelativeLayout emojiLayout;
    private android.widget.LinearLayout contentLayout;
    private android.widget.LinearLayout emojiPanelLayout;
    /**
     * Tracks focus of the main text box only. The emoji click handler reads it to choose between
     * the focused content block and the title.
     */
    private boolean contentFocused;
    /**
     * Last content block that gained focus, set through EditAdapter's onItemFocused. Image uploads
     * use its cursor to split the block.
     */
    private EditText focusedEditText;
    private TextView titleHint;
    private boolean isImage;
    private Dialog uploadDialog;
    private EmoticonPanel emoticonPanel;
    /**
     * Position in edits of focusedEditText. It stays -1 until any block has been focused, and
     * uploadImage treats -1 and 0 alike.
     */
    private int focusedIndex = -1;
    /**
     * Reused between submits. submitRelease empties it before joining the topic ids.
     */
    private StringBuilder specialIdsBuilder = new StringBuilder();
    ArrayList<Media> selectedMedia;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_analyse_new);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // initData must run before initViews, because initViews reads edits and emojis.
        initData();
        initViews();
        mediaPlayer = new MediaPlayer();
        // A null article means a new post, so no server content is fetched.
        if (article != null) {
            loadArticle();
        }
        // Listeners are bound only after initViews has looked up every view they attach to.
        bindListeners();
        registerActionReceiver();
    }

    private void initData() {
        releaseArticle = new ReleaseArticle();
        // Type 1 and payBack false are defaults. A loaded article or the paid-settings result may
        // later change payBack.
        releaseArticle.setType(1);
        releaseArticle.setPayBack(false);
        insideInfo = new ReleaseInside();
        article = (ArticleDetail) getIntent().getSerializableExtra("ARTICLE_INFO");
        edits = new ArrayList<>();
        // The emoji resource array becomes a fixed-size list. The grid adapter and the click
        // handler both index into it by position.
        String[] es = getResources().getStringArray(R.array.emoji);
        emojis = Arrays.asList(es);
    }

    private void initViews() {
        uploadDialog = LoadingDialogFactory.createLoadingDialog(this, "上传中...");
        // Seeds edits with one empty, non-image block so the list always starts with a text block
        // at index 0. uploadImage relies on this when it inserts at indexes 1 and 2.
        edits.add(new Edit("", false));
        contentRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        contentRecyclerView.setLayoutManager(layoutManager);
        editAdapter = new EditAdapter(edits, this);
        contentRecyclerView.setAdapter(editAdapter);

        titleHint = (TextView) findViewById(R.id.tv_et_title);
        freeLayout = (LinearLayout) findViewById(R.id.ll_set_free);
        // Users whose role is below 3 get the paid/free toggle hidden. INVISIBLE keeps its layout
        // space, and nothing is hidden when userInfo is null.
        if (GoldenBallApplication.userInfo != null) {
            if (GoldenBallApplication.userInfo.getRole() < 3) {
                freeLayout.setVisibility(View.INVISIBLE);
            }
        }
        freeIcon = (ImageView) findViewById(R.id.img_set_free);
        freeText = (TextView) findViewById(R.id.tv_set_free);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.img_back);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_text);
        themeCountText = (TextView) findViewById(R.id.tv_deliver_theme);
        themeLayout = (android.widget.RelativeLayout) findViewById(R.id.rl_deliver_theme);
        matchText = (TextView) findViewById(R.id.tv_choose_match);
        matchLayout = (android.widget.RelativeLayout) findViewById(R.id.rl_choose_match);
        imgLayout = (RelativeLayout) findViewById(R.id.rl_choose_img);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_choose_video);
        takeCameraLayout = (RelativeLayout) findViewById(R.id.rl_choose_take);
        emojiLayout = (RelativeLayout) findViewById(R.id.rl_emoji);

        releaseButton = (com.rey.material.widget.TextView) findViewById(R.id.tv_release);
        emojiRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Six emoji per row.
        GridLayoutManager gManager = new GridLayoutManager(this, 6);
        //设置布局管理器
        emojiRecyclerView.setLayoutManager(gManager);
        EmojiAdapter adapter = new EmojiAdapter(emojis, this);
        emojiRecyclerView.setAdapter(adapter);

        contentLayout = (android.widget.LinearLayout) findViewById(R.id.ll_content);
        emojiPanelLayout = (android.widget.LinearLayout) findViewById(R.id.ll_rootEmojiPanel);
        adapter.setListener(new EmojiAdapter.EmojiClickListener() {
            @Override
            public void onItemClick(int i) {
                // Inserts at the current cursor of either the focused content block or the title,
                // depending on the last focus event of the main text box.
                if (contentFocused) {
                    focusedEditText.getEditableText().insert(focusedEditText.getSelectionStart(), emojis.get(i));
                } else {
                    titleEdit.getEditableText().insert(titleEdit.getSelectionStart(), emojis.get(i));
                }
            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View headView, MotionEvent motionEvent) {
                // When the main text box is tapped while the title is empty, the title field is
                // swapped out for its hint view. Returning false lets the EditText still handle
                // the touch, so cursor placement works as usual.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (titleEdit.getText().toString().length() == 0) {
                        titleEdit.clearFocus();
                        contentEdit.requestFocus();
                        titleEdit.setVisibility(View.GONE);
                        titleHint.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        titleHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View headView) {
                // Reverses the swap made by the content touch listener: it shows the title field
                // again and moves focus to it.
                titleHint.setVisibility(View.GONE);
                titleEdit.setVisibility(View.VISIBLE);
                contentEdit.clearFocus();
                titleEdit.requestFocus();
            }
        });
    }

    private void loadArticle() {
        try {
            // Authenticated GET for the article's stored content. Only a body with code 200 fills
            // the form; other codes are ignored silently.
            HttpUtils.getWithAuth("http://app.example/api/article/getArticle?id=" + article.getId(),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (200 == response.optInt("code")) {
                                // Passes the free and paid parts of the stored text, which
                                // showArticleContent places according to whether the article is
                                // free.
                                showArticleContent(response.optJSONObject("data").optString("freeContentTag"),
                                        response.optJSONObject("data").optString("payContentTag"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Transport failure only logs and toasts, leaving the form empty for
                            // editing.
                            throwable.printStackTrace();
                            ToastUtil.showToast("Network problem");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        releaseButton.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        matchLayout.setOnClickListener(this);
        imgLayout.setOnClickListener(this);
        takeCameraLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        // Only the main text box reports focus here. Content blocks report theirs through the
        // adapter's onItemFocused.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentFocused = hasFocus;
            }
        });

        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the soft keyboard as soon as the user starts dragging the block list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(EditAnalyseNewActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        editAdapter.setEditListener(new EditAdapter.EditActionListener() {
            @Override
            public void onItemDeleted(int position) {
                // Called for an image block. It joins the text blocks on either side with a
                // newline, then drops the image and the following text. Example: ["", "ab", img,
                // "cd"] with position 2 gives ["", "ab\ncd"]. It needs a block on both sides of
                // position, or get throws.
                Edit cameFrom = edits.get(position - 1);
                Edit comeTo = edits.get(position + 1);
                edits.set(position - 1, cameFrom.setContent(cameFrom.getContent() + "\n" + comeTo.getContent()));
                editAdapter.notifyItemChanged(position - 1, "payload");
                // After the first removal the next text block shifts into the same index, so
                // removing position twice deletes the image and then the following text. The two
                // notifyItemRemoved calls at that index mirror this.
                edits.remove(position);
                edits.remove(position);
                editAdapter.notifyItemRemoved(position);
                editAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemFocused(EditText focusedText, int position) {
                focusedEditText = focusedText;
                focusedIndex = position;
                // 监听键盘和表情板的切换 控制表情面板显示
                emoticonPanel = new EmoticonPanel(EditAnalyseNewActivity.this, focusedEditText, titleEdit, emojiPanelLayout, emojiLayout, contentLayout);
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
            }

            @Override
            public void onItemTextChanged(Editable editable, int position) {
                // Keeps edits in step with each block's text. submitRelease reads content from
                // edits, not from the views.
                edits.set(position, edits.get(position).setContent(editable.toString()));
            }
        });
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A "match" broadcast changes the match only when it carries a non-null name. The id
            // is then taken from "match_id".
            if (action.equals("match")) {
                if (intent.getStringExtra("match") != null) {
                    matchText.setText(intent.getStringExtra("match"));
                    matchId = intent.getStringExtra("match_id");
                }
            } else if (action.equals("ALBUM_KEY_RELEASE")) {
                // A topic broadcast replaces the whole selection rather than adding to it. The
                // count shows the number of ids, or the "not selected" text when the list is
                // empty.
                if (specialIds.size() != 0) {
                    specialIds.clear();
                }
                specialIds.addAll(intent.getStringArrayListExtra("SPECIAL_IDS"));
                if (specialIds.size() != 0) {
                    themeCountText.setText(specialIds.size() + "");
                } else {
                    themeCountText.setText("未选择");
                }
            }
        }
    };

    public void registerActionReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("match");
        mFilter.addAction("ALBUM_KEY_RELEASE");
        mFilter.addAction("pic_screenshot");
        mFilter.addAction("videO");
        // Registration goes through ActivityUtils; onDestroy later unregisters the same receiver.
        ActivityUtils.registerPrivateReceiver(this, receiver, mFilter);
    }

    private void showArticleContent(String freeContentTag, String payContentTag) {
        // For a paid article, the paid part goes into the main editor while the free part is
        // stored in insideInfo and releaseArticle. Price and payBack are copied into both so that
        // the settings screen and the submit see the same values.
        if (!article.isFree()) {
            contentEdit.setText(payContentTag == null ? "" : payContentTag);
            insideInfo.setFreeContent(freeContentTag);
            insideInfo.setPayBack(article.isPayBack());
            insideInfo.setPrice(article.getPrice());
            insideInfo.setFree(article.isFree());
            releaseArticle.setFree(false);
            releaseArticle.setFreeContent(freeContentTag);
            releaseArticle.setPayBack(article.isPayBack());
            releaseArticle.setPrice(article.getPrice());
            freeLayout.setSelected(!article.isFree());
            if (!article.isFree()) freeText.setText("收费");
        } else {
            // A free article shows its free part in the main editor, and the paid settings keep
            // their defaults.
            contentEdit.setText(freeContentTag == null ? "" : freeContentTag);
        }
        titleEdit.setText(article.getTitle());
        // Places the cursor at the end of the loaded title.
        titleEdit.setSelection(article.getTitle().length());

        if (specialIds.size() != 0) {
            specialIds.clear();
        }
        List<Album> albumList = article.getSpecials();
        // Topic ids are replaced by the article's own. When it has none, the count text keeps its
        // layout value.
        if (albumList.size() != 0) {
            for (Album album : albumList) {
                specialIds.add(album.getId());
            }
            themeCountText.setText(albumList.size() + "");
        }
        List<Match> articleMatches = article.getMatches();
        // A match is restored only when the article has exactly one. With zero or several, matchId
        // stays as it was.
        if (articleMatches.size() == 1) {
            for (Match match : articleMatches) {
                matchId = match.getId();
                matchText.setText(match.getHomeTeamName() + " VS " + match.getGuestTeamName());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts with the emoji panel closed.
        emojiPanelLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Frees the player that uploadVideo reuses to read durations.
        mediaPlayer.release();
    }

    /**
     * Set to 1 here and used by onActivityResult to pick a branch. Both branches sort by file
     * extension the same way.
     */
    private int mediaMode = 1;
    private ArrayList<String> specialIds = new ArrayList<>();
    private Vibrator vibrator;
    private TextView themeCountText;
    private android.widget.RelativeLayout themeLayout;
    private TextView matchText;
    private android.widget.RelativeLayout matchLayout;
    /**
     * Empty string means no match selected, and submitRelease sends it as "".
     */
    private String matchId = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of PickerActivity, opened by openPicker with request code 200.
        if (requestCode == 200 && resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            Log.i("select", "select.size" + selectedMedia.size());

            for (Media media : selectedMedia) {
                Log.i("media", media.path);
                if (mediaMode == 1) {
                    // Sorting is by substring, so any path containing "png", "jpg", "jpeg" or
                    // "gif" anywhere is uploaded as an image. Every other path is uploaded as a
                    // video.
                    if (media.path.contains("png") || media.path.contains("jpg") || media.path.contains("jpeg") || media.path.contains("gif")) {
                        uploadImage(media.path);
                    } else {
                        uploadVideo(media.path);
                    }
                } else {
                    if (media.path.contains("png") || media.path.contains("jpg") || media.path.contains("jpg") || media.path.contains("gif")) {
                        uploadImage(media.path);
                    } else {
                        uploadVideo(media.path);
                    }
                }
                Log.e("media", "s:" + media.size);
            }
        } else if (requestCode == 801 && resultCode == 802) {
            insideInfo = (ReleaseInside) data.getSerializableExtra("inside");
            // Paid: copies the free preview, payBack and price into the request. Free: clears the
            // paid part, sets payBack false and sets price 0.0.
            if (!insideInfo.isFree()) {
                freeLayout.setSelected(true);
                freeText.setSelected(true);
                freeText.setText("付费");
                freeIcon.setSelected(true);
                releaseArticle.setFree(false);
                releaseArticle.setFreeContent(insideInfo.getFreeContent());
                releaseArticle.setPayBack(insideInfo.isPayBack());
                releaseArticle.setPrice(insideInfo.getPrice());
            } else {
                freeLayout.setSelected(false);
                freeText.setSelected(false);
                freeText.setText("免费");
                freeIcon.setSelected(false);
                releaseArticle.setFree(true);
                releaseArticle.setPayContent("");
                releaseArticle.setPayBack(false);
                releaseArticle.setPrice(0.0);
            }
        } else if (requestCode == 1 && resultCode == 201) {
            String urlPic = data.getStringExtra("pic_screenshot");
            Log.i("TAG", "onActivityResult: " + urlPic);
            uploadImage(urlPic);
        } else if (requestCode == 1 && resultCode == 202) {
            String urlPic = data.getStringExtra("video_uri");
            Log.i("TAG", "onActivityResult: " + urlPic);
            uploadVideo(urlPic);
        }
    }

    private void uploadImage(String filePath) {
        uploadDialog.show();
        // Stored under a folder named by today's date as yyyyMMdd plus a generated request id,
        // always with a .png suffix whatever the source type.
        FileUploader.uploadFile(filePath, DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".png",
                new LoadCallback() {
                    @Override
                    public void onFinish(String url) {
                        // If the focused block's trimmed text is longer than the cursor index, the
                        // block is split at the cursor. Example: "abcdef" with the cursor at 2
                        // becomes "ab", then the image, then "cdef".
                        if (focusedEditText != null) {
                            int index = focusedEditText.getSelectionStart();
                            String commentStr = focusedEditText.getText().toString().trim();
                            if (focusedEditText.getText().toString().trim().length() > index) {
                                Log.i("TAG", "onFocusChange: " + commentStr.substring(0, index));// 左边的
                                Log.i("TAG", "onFocusChange: " + commentStr.substring(index, commentStr.length()));// 右边的
                                edits.set(focusedIndex, edits.get(focusedIndex).setContent(commentStr.substring(0, index)));
                                edits.add(focusedIndex + 1, new Edit(url, true));
                                edits.add(focusedIndex + 2, new Edit(commentStr.substring(index, commentStr.length()), false));
                                editAdapter.notifyDataSetChanged();
                                uploadDialog.dismiss();
                                return;
                            }
                        }
                        // With no block split, the position depends on focusedIndex. If a block
                        // after the focused one exists, an image block is inserted after it,
                        // followed by an empty text block only when the focused block is an image.
                        // If the focused block is last, the image and an empty text block are
                        // appended.
                        if (focusedIndex != -1 && focusedIndex != 0) {
                            if (edits.size() > focusedIndex + 1) {
                                Edit edit = edits.get(focusedIndex);
                                isImage = edit.isImage();
                                if (isImage) {
                                    edits.add(focusedIndex + 1, new Edit(url, true));
                                    edits.add(focusedIndex + 2, new Edit("", false));
                                } else {
                                    edits.add(focusedIndex + 1, new Edit(url, true));
                                }
                            } else {
                                edits.add(new Edit(url, true));
                                edits.add(new Edit("", false));
                            }
                        } else {
                            // No focus yet, or the first block focused: the image goes right after
                            // block 0, followed by an empty text block for typing after it.
                            edits.add(1, new Edit(url, true));
                            edits.add(2, new Edit("", false));
                        }
                        editAdapter.notifyDataSetChanged();
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                },
                "image");
    }

    private void uploadVideo(String filePath) {
        try {
            // Reuses one MediaPlayer and resets it first, so a previous data source does not block
            // setDataSource.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            videoDuration = mediaPlayer.getDuration();
            // Rejects videos longer than 15 minutes, which is 900000 ms.
            if (videoDuration > 15 * 60 * 1000L) {
                ToastUtil.showToast("视频时长不能超过 15 分钟");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        uploadDialog.show();
        FileUploader.uploadFile(filePath, DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".mp4",
                new LoadCallback() {
                    @Override
                    public void onFinish(String url) {
                        // The uploaded video becomes a tag in the main text box. An empty box gets
                        // the tag followed by a newline. A cursor inside the trimmed text gets the
                        // tag inserted there between newlines. Otherwise the tag is appended after
                        // a newline.
                        if (contentEdit.getText().toString().trim().length() == 0) {
                            contentEdit.getEditableText().append("{{$video:http://video.app.example/" + url + "}}\n");
                        } else if (contentEdit.getSelectionStart() >= 0 && contentEdit.getSelectionStart() < contentEdit.getText().toString().trim().length()) {
                            contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), "\n{{$video:http://video.app.example/" + url + "}}\n");
                        } else {
                            contentEdit.getEditableText().append("\n{{$video:http://video.app.example/" + url + "}}\n");
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                },
                "video");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_choose_video:
                // The argument selects the picker mode: 1 from the video option and 0 from the
                // image option.
                openPicker(1);
                break;
            case R.id.rl_choose_img:
                openPicker(0);
                break;
            case R.id.rl_choose_take:
                // The camera screen answers through onActivityResult with request code 1.
                startActivityForResult(new Intent(EditAnalyseNewActivity.this, TakeCameraActivity.class), 1);
                break;
            case R.id.tv_release:
                // Ignores a rapid second tap, so one press cannot submit twice.
                if (ClickGuard.isFastClick()) { // 防止快速点击
                    return;
                }
                // Only the main text box is checked for blank input; the blocks in edits are not.
                if (DateUtil.isBlank(contentEdit.getText().toString())) {
                    ToastUtil.showToast(getString(R.string.input_content));
                    return;
                }
                Log.i("TAG", "onClick: " + mediaMode);
                vibrator.vibrate(30);
                GoldenBallApplication.analyticsAgent.endTiming("发布提交");
                submitRelease();
                break;
            case R.id.rl_deliver_theme:
                Intent intentToTheme = new Intent(this, ChooseAlbumActivity.class);
                // Passes the current topic ids to the chooser. Its selection returns by the
                // ALBUM_KEY_RELEASE broadcast, not as an activity result.
                intentToTheme.putStringArrayListExtra("SPECIAL_IDS", specialIds);
                startActivity(intentToTheme);
                break;
            case R.id.rl_choose_match:
                Intent intent1 = new Intent(this, ChooseMatchActivity.class);
                // The chosen match also returns by broadcast, handled in receiver.
                startActivity(intent1);
                break;
            case R.id.ll_set_free:
                Log.i("TAG", "onClick: " + insideInfo.isFree());
                // Sends the current paid settings so the screen opens with them. The reply is
                // handled under request code 801.
                Intent intent = new Intent(this, ArticleSetFreeActivity.class).putExtra("inside", insideInfo);
                startActivityForResult(intent, 801);
                break;
        }
    }

    private void openPicker(int i) {
        Intent intent = new Intent(this, PickerActivity.class);
        // Both modes cap selection to one item. The size limit of 188743680 bytes equals 180 ×
        // 1048576 bytes.
        if (i == 0) {
            intent.putExtra("select_mode", 100);
            intent.putExtra("max_select_count", 1);
        } else if (i == 1) {
            intent.putExtra("select_mode", 102);
            intent.putExtra("max_select_count", 1);
        }
        intent.putExtra("max_select_size", 188743680L);
        startActivityForResult(intent, 200);
    }

    private void submitRelease() {
        releaseArticle.setTitle(titleEdit.getText().toString().trim());
        releaseArticle.setTeamId("");
        // A null or empty matchId is sent as "".
        if (matchId == null || matchId.length() == 0) {
            releaseArticle.setMatchId("");
        } else releaseArticle.setMatchId(matchId);

        if (specialIdsBuilder.toString().length() != 0) {
            specialIdsBuilder.delete(0, specialIdsBuilder.toString().length());
        }
        // Joins the ids with trailing commas and then cuts the last character. Example: ["3", "7"]
        // gives "3,7," and then "3,7", while an empty list gives "".
        for (int i = 0; i < specialIds.size(); i++) {
            specialIdsBuilder.append(specialIds.get(i) + ",");
        }
        String string = specialIdsBuilder.toString();
        if (string.length() > 1) {
            releaseArticle.setSpecialIds(specialIdsBuilder.toString().substring(0, string.length() - 1));
        } else {
            releaseArticle.setSpecialIds(specialIdsBuilder.toString());
        }

        // the blocks below the first text box: image keys as image tags, text as it is
        String content = contentEdit.getText().toString();
        for (Edit edit : edits)
            content += edit.isImage() ? "\n{{$img:http://media.example/" + edit.getContent() + "}}\n" : edit.getContent();
        // With the paid toggle selected, the whole merged text is sent as the paid part, and the
        // free preview keeps whatever the settings set. Otherwise it becomes the free part and any
        // paid settings are cleared.
        if (freeLayout.isSelected()) {
            releaseArticle.setPayContent(content);
        } else {
            releaseArticle.setFree(true);
            releaseArticle.setPayBack(false);
            releaseArticle.setFreeContent(content);
            releaseArticle.setPayContent("");
        }

        // Editing reuses the loaded article's id and calls update; a new article goes to publish.
        if (article != null) {
            releaseArticle.setId(article.getId());
            releaseJson = gson.toJson(releaseArticle);
            updateArticle(releaseJson);
        } else {
            releaseJson = gson.toJson(releaseArticle);
            publishArticle(releaseJson);
        }
        Log.i("TAG", "release: " + releaseJson);
    }

    private void updateArticle(String releaseJson) {
        try {
            RequestParams params = new RequestParams();
            // The JSON is sent as a single "content" form field in a multipart POST.
            params.put("content", releaseJson);
            HttpUtils.postMultipart("http://app.example/api/article/updateApp", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("TAG", "onSuccess:updateArticle " + response);
                            // Code 200 and code 1022 both close the screen, and 1022 shows the
                            // too-late-to-edit toast. Any other code keeps the screen open so the
                            // user can retry.
                            if (200 == response.optInt("code")) {
                                ToastUtil.showToast("更新成功");
                                EditAnalyseNewActivity.this.finish();
                            } else if (1022 == response.optInt("code")) {
                                ToastUtil.showToast("文章超过20分钟后不能编辑");
                                EditAnalyseNewActivity.this.finish();
                            } else {
                                ToastUtil.showToast("更新失败");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            throwable.printStackTrace();
                            ToastUtil.showToast("Network problem");
                        }
                    },
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void publishArticle(String releaseJson) {
        try {
            RequestParams params = new RequestParams();
            params.put("content", releaseJson);
            HttpUtils.postMultipart("http://app.example/api/article/publish", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("TAG", "onSuccess:publish " + response);
                            if (200 == response.optInt("code")) {
                                // With code 200, a data status of 0 shows the awaiting-review
                                // toast; any other status shows the published toast. Both close
                                // the screen.
                                if (response.optJSONObject("data").optInt("status") == 0) {
                                    ToastUtil.showToast("正在等待审核,审核通过后显示");
                                    EditAnalyseNewActivity.this.finish();
                                } else {
                                    ToastUtil.showToast("发布成功");
                                    EditAnalyseNewActivity.this.finish();
                                }
                            } else if (1022 == response.optInt("code")) {
                                ToastUtil.showToast("文章发布超过20分钟后不能编辑");
                                EditAnalyseNewActivity.this.finish();
                            } else {
                                ToastUtil.showToast("发布失败");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showToast("Network problem");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            throwable.printStackTrace();
                            ToastUtil.showToast("Network problem");
                        }
                    },
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
