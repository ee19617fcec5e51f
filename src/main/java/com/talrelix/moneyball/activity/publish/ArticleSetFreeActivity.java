/*
 * Lets the user choose how an article is released (free and public, or one of two paid options)
 * and write its free text with emojis, images and videos embedded. A ReleaseInside arrives in the
 * "inside" extra, and refreshPublishState mirrors it into the toggles, the price and the text. The
 * three toggles in onClick are kept mutually exclusive and show or hide the charge and bottom
 * panels. Confirm writes the selection back into the same object and returns it. Picked or
 * captured media flow through onActivityResult into uploadImage or uploadVideo, which upload the
 * file and insert a markup tag into the text field; the one MediaPlayer is reused for the video
 * duration check.
 */
package com.talrelix.moneyball.activity.publish;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.EmojiAdapter;
import com.talrelix.moneyball.bean.ReleaseInside;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.EmoticonPanel;
import unnamed.FileUploader;
import unnamed.LoadCallback;
import unnamed.DateUtil;
import unnamed.ToastUtil;
import unnamed.LoadingDialogFactory;

public class ArticleSetFreeActivity extends BaseActivity implements View.OnClickListener {
    private com.rey.material.widget.LinearLayout backLayout;
    private RelativeLayout publicLayout, noBackLayout, noRedBackLayout, chooseImgLayout, chooseVideoLayout, emojiLayout, takeLayout;
    private ImageView publicImage, noBackImage, noRedBackImage;
    private EditText moneyEdit, textEdit;
    private TextView confirmText, backText;
    private LinearLayout chargeLayout, bottomLayout, rootEmojiPanel;
    private RecyclerView recyclerView;

    /**
     * Emoji strings from the R.array.emoji resource, filled in loadIntentExtras before initViews
     * hands them to the adapter, so that call order in onCreate matters.
     */
    private List<String> emojiList;

    private Animation inAnimation;
    /**
     * Replaced in loadIntentExtras by the object from the intent; confirm edits that same object
     * and sends it back as the result.
     */
    private ReleaseInside releaseInfo = new ReleaseInside();
    private boolean isFirst;
    private EmoticonPanel emoticonPanelManager;

    private Dialog uploadDialog;


    //选择上传多媒体文件
    ArrayList<Media> selectedMedia;

    //选择视频时用来获取视频时长
    private MediaPlayer mediaPlayer;
    /**
     * Length in milliseconds of the last video prepared in uploadVideo.
     */
    private int videoDuration;

    /**
     * Order matters: the intent extras must be read before initViews builds the emoji adapter, and
     * the views must exist before refreshPublishState and bindClickListeners touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_set_free);
        loadIntentExtras();
        initViews();

        //用来判断上传的文件时长是否超过十五分钟
        mediaPlayer = new MediaPlayer();

        refreshPublishState();

        bindClickListeners();

        initReceiverFilter();
    }

    /**
     * Expects the caller to put a ReleaseInside under "inside"; refreshPublishState reads it
     * without a null check.
     */
    private void loadIntentExtras() {
        releaseInfo = (ReleaseInside) getIntent().getSerializableExtra("inside");
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        emojiList = Arrays.asList(getResources().getStringArray(R.array.emoji));
    }

    /**
     * Routes broadcasts by action: "pic_screenshot" carries an image path in the extra of the same
     * name, and "videO" carries a video path in "video_uri"; both reuse the same upload paths as
     * picker results.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("pic_screenshot")) {
                String pic_path = intent.getStringExtra("pic_screenshot");
                uploadImage(pic_path);
            } else if (action.equals("videO")) {
                String video_path = intent.getStringExtra("video_uri");
                uploadVideo(video_path);
            }
        }
    };

    public void initReceiverFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pic_screenshot");
        intentFilter.addAction("videO");
    }

    /**
     * Frees the shared MediaPlayer once the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Binds every view, builds the loading dialog shown during uploads, and wires the emoji grid
     * so a tapped emoji goes into the text field.
     */
    private void initViews() {
        backLayout = (com.rey.material.widget.LinearLayout) findViewById(R.id.ll_back);

        uploadDialog = LoadingDialogFactory.createLoadingDialog(this, "上传中...");
        //免费公开
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);

        //不红退
        noBackLayout = (RelativeLayout) findViewById(R.id.rl_no_back);


        //红退
        noRedBackLayout = (RelativeLayout) findViewById(R.id.rl_no_red_back);

        publicImage = (ImageView) findViewById(R.id.img_public);
        noBackImage = (ImageView) findViewById(R.id.img_no_back);
        noRedBackImage = (ImageView) findViewById(R.id.img_no_red_back);

        moneyEdit = (EditText) findViewById(R.id.et_money);
        textEdit = (EditText) findViewById(R.id.et_text);


        confirmText = (TextView) findViewById(R.id.tv_confirm);


        backText = (TextView) findViewById(R.id.tv_back);

        chargeLayout = (LinearLayout) findViewById(R.id.ll_charge);

        chooseImgLayout = (RelativeLayout) findViewById(R.id.rl_choose_img);

        takeLayout = (RelativeLayout) findViewById(R.id.rl_choose_take);

        chooseVideoLayout = (RelativeLayout) findViewById(R.id.rl_choose_video);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        inAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_free_view_in);

        emojiLayout = (RelativeLayout) findViewById(R.id.rl_emoji);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Six emojis per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        final EmojiAdapter adapter = new EmojiAdapter(emojiList, this);
        recyclerView.setAdapter(adapter);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        rootEmojiPanel = (LinearLayout) findViewById(R.id.ll_rootEmojiPanel);
        // The panel helper gets both edit fields, the emoji panel and the content layout to
        // coordinate them; its listener here only logs.
        emoticonPanelManager = new EmoticonPanel(this, textEdit, moneyEdit, rootEmojiPanel, emojiLayout, contentLayout);
        emoticonPanelManager.setEmoticonPanelVisibilityChangeListener(new EmoticonPanel.EmoticonVisibilityListener() {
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
                // Inserts the tapped emoji at the cursor rather than appending it, so text after
                // the cursor is kept.
                textEdit.getEditableText().insert(textEdit.getSelectionStart(), emojiList.get(position));
            }
        });
    }

    /**
     * Hides the emoji panel each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        rootEmojiPanel.setVisibility(View.GONE);

    }

    /**
     * Paid state restores price and text with the cursor at the end of each field, then ticks the
     * refund or no-refund toggle from isPayBack; the free state only ticks the public toggle and
     * hides the bottom panel, leaving the charge panel as laid out.
     */
    private void refreshPublishState() {

        if (!releaseInfo.isFree()) {
            publicImage.setSelected(false);
            moneyEdit.setText("" + releaseInfo.getPrice());
            moneyEdit.setSelection(moneyEdit.getText().toString().length());

            textEdit.setText(releaseInfo.getFreeContent());
            textEdit.setSelection(textEdit.getText().toString().length());

            if (releaseInfo.isPayBack()) {
                noRedBackImage.setSelected(true);
                chargeLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                noBackImage.setSelected(true);
                chargeLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            publicImage.setSelected(true);
            bottomLayout.setVisibility(View.GONE);

        }

    }

    /**
     * All buttons share this activity's onClick, which dispatches on view id.
     */
    private void bindClickListeners() {
        // Lets a scrollable text field keep its own vertical drags inside a scrolling parent.
        textEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_text) {
                    //当 editText 自身的滑动嵌套于其他滑动时，可能会出现不响应对editText滑动的嵌套父级滑动的问题，
                    if (isTextScrollable(textEdit)) {
                        // While the text can scroll, the parent is told not to steal the gesture;
                        // the block is lifted on ACTION_UP so the next gesture can scroll the
                        // parent again.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false leaves the event to the EditText itself, so typing, selection
                // and its own scrolling still work.
                return false;
            }
        });

        confirmText.setOnClickListener(this);
        backText.setOnClickListener(this);

        chooseImgLayout.setOnClickListener(this);
        takeLayout.setOnClickListener(this);
        chooseVideoLayout.setOnClickListener(this);

        publicLayout.setOnClickListener(this);

        noBackLayout.setOnClickListener(this);

        noRedBackLayout.setOnClickListener(this);

        backLayout.setOnClickListener(this);
    }

    /**
     * True when the text is taller than the visible area and can still scroll up or down. Example:
     * height 300 with 20 padding gives 280 visible; content 500 gives bottom 220, and scrollY 0
     * yields 0 < 219, so true. With content 200, bottom is -80 and scrollY 0 gives false.
     */
    private boolean isTextScrollable(EditText editText) {
        int vPadding = editText.getCompoundPaddingTop() + editText.getCompoundPaddingBottom();
        int actualHeight = editText.getHeight() - vPadding;
        int contentHeight = editText.getLayout().getHeight();
        // Zero content height is treated as nothing to scroll.
        if (contentHeight == 0) {
            return false;
        }
        int scrollY = editText.getScrollY();
        int bottom = contentHeight - actualHeight;
        return scrollY > 0 || scrollY < bottom - 1;
    }


    /**
     * The three option rows act as mutually exclusive toggles: choosing one clears the other two,
     * tapping a chosen one clears it, and the price panels are shown only while a paid option is
     * chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                animateExitBack();
                break;
            // Whether it is turned on or off, the public option always hides the price panels.
            case R.id.rl_public:
                if (publicImage.isSelected()) {
                    publicImage.setSelected(false);
                } else {
                    publicImage.setSelected(true);
                    noBackImage.setSelected(false);
                    noRedBackImage.setSelected(false);
                }
                if (chargeLayout.getVisibility() == View.VISIBLE) {
                    chargeLayout.setVisibility(View.GONE);
                }
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            // Turning the no-refund option on shows the panels and plays the slide-in animation
            // only if they were hidden, so switching between the two paid options does not replay
            // it.
            case R.id.rl_no_back:
                if (noBackImage.isSelected()) {
                    noBackImage.setSelected(false);
                    if (chargeLayout.getVisibility() == View.VISIBLE) {
                        chargeLayout.setVisibility(View.GONE);
                    }
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                } else {
                    publicImage.setSelected(false);
                    noBackImage.setSelected(true);
                    noRedBackImage.setSelected(false);
                    if (chargeLayout.getVisibility() != View.VISIBLE) {
                        chargeLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        chargeLayout.setAnimation(inAnimation);
                        inAnimation.start();
                    }
                }
                break;
            case R.id.rl_no_red_back:
                if (noRedBackImage.isSelected()) {
                    noRedBackImage.setSelected(false);
                    if (chargeLayout.getVisibility() == View.VISIBLE) {
                        chargeLayout.setVisibility(View.GONE);
                    }
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                } else {
                    publicImage.setSelected(false);
                    noBackImage.setSelected(false);
                    noRedBackImage.setSelected(true);
                    if (chargeLayout.getVisibility() != View.VISIBLE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        chargeLayout.setVisibility(View.VISIBLE);
                        chargeLayout.setAnimation(inAnimation);
                        inAnimation.start();
                    }
                }
                break;
            // Builds the result from whichever toggle is ticked; a paid option with an empty (or
            // all blank) price shows a toast and keeps the screen open. With nothing ticked the
            // free flag keeps its earlier value.
            case R.id.tv_confirm:
                if (publicImage.isSelected()) {
                    releaseInfo.setFree(true);
                }
                if (noBackImage.isSelected()) {
                    releaseInfo.setFree(false);
                    releaseInfo.setPayBack(false);
                    if (moneyEdit.getText().toString().trim().length() == 0) {
                        ToastUtil.showToast("请设置文章金额");
                        return;
                    }
                }
                if (noRedBackImage.isSelected()) {
                    releaseInfo.setFree(false);
                    releaseInfo.setPayBack(true);
                    if (moneyEdit.getText().toString().trim().length() == 0) {
                        ToastUtil.showToast("请设置文章金额");
                        return;
                    }
                }
                // The price is parsed whenever the field is non-empty, even when the free option
                // is chosen; an amount that is no number keeps the screen open.
                if (moneyEdit.getText().toString().length() != 0) {
                    try {
                        releaseInfo.setPrice(Double.parseDouble(moneyEdit.getText().toString()));
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast("请设置文章金额");
                        return;
                    }
                }
                // The text, including any inserted media tags, is saved as-is.
                releaseInfo.setFreeContent(textEdit.getText().toString());
                // The caller gets result code 802 with the edited object under the same "inside"
                // key it was sent with.
                setResult(802, new Intent().putExtra("inside", releaseInfo));
                finish();
                break;
            case R.id.rl_choose_img:
                openMediaPicker(0);

                break;

            case R.id.rl_choose_take:
                //自定义相机
                startActivityForResult(new Intent(this, TakeCameraActivity.class), 1);
                break;
            case R.id.rl_choose_video:
                openMediaPicker(1);
                break;
        }
    }

    /**
     * Mode 0 and mode 1 each allow one file, passing picker mode 100 or 102; any other value
     * passes neither extra. The size cap is 180 * 2^20 = 188,743,680 bytes, and results come back
     * with request code 200.
     */
    private void openMediaPicker(int select_mode) {
        Intent intent = new Intent(this, PickerActivity.class);

        if (select_mode == 0) {
            //单选模式
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_mode", 100);
        } else if (select_mode == 1) {
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_mode", 102);
        }

        //最大选择的文件大小
        intent.putExtra("max_select_size", (long) 180 * (1 << 20));

        startActivityForResult(intent, 200);
    }

    /**
     * Handles the picker (request 200, result 19901026), where each chosen item is sent to the
     * matching upload, and the custom camera (request 1), where result 201 carries a picture path
     * and 202 a video path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");

            Log.i("select", "select.size" + selectedMedia.size());

            for (Media media : selectedMedia) {
                Log.i("media", media.path);
                // A path containing any of these substrings anywhere is treated as an image; every
                // other path goes to the video upload.
                if (media.path.contains("png") || media.path.contains("jpg") || media.path.contains("gif") || media.path.contains("jpeg")) {
                    uploadImage(media.path);
                } else {
                    uploadVideo(media.path);
                }
                Log.e("media", "s:" + media.size);
            }
        } else if (requestCode == 1 && resultCode == 201) {
            String path = data.getStringExtra("pic_screenshot");
            uploadImage(path);
        } else if (requestCode == 1 && resultCode == 202) {
            String path = data.getStringExtra("video_uri");
            uploadVideo(path);
        }

    }

    /**
     * Shows the loading dialog, uploads to a remote name built from today's date folder and a
     * generated id with ".png", and on finish inserts an image tag for the returned url into the
     * text.
     */
    private void uploadImage(String image) {
        uploadDialog.show();
        FileUploader.uploadFile(image, DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".png"
                , new LoadCallback() {
                    @Override
                    public void onFinish(String url) {
                        // Placement: empty (all blank) text gets the tag with no leading newline.
                        // A cursor inside the trimmed text gets the tag inserted there. Otherwise
                        // it is appended. Example: "abc" with the cursor at 1 inserts at 1; with
                        // the cursor at 3, 3 < 3 fails, so the tag is appended.
                        if (textEdit.getText().toString().trim().length() == 0) {
                            textEdit.getEditableText().append("{{$img:" + "http://video.media-host.example/" + url + "}}\n");
                        } else if (textEdit.getSelectionStart() >= 0 && textEdit.getSelectionStart() < textEdit.getText().toString().trim().length()) {
                            textEdit.getEditableText().insert(textEdit.getSelectionStart(), "\n{{$img:" + "http://video.media-host.example/" + url + "}}\n");
                        } else {
                            textEdit.getEditableText().append("\n{{$img:" + "http://video.media-host.example/" + url + "}}\n");
                        }
                        uploadDialog.dismiss();
                    }

                    // This callback closes the dialog and shows the upload-failed toast.
                    @Override
                    public void onStart() {
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                }, "image");
    }

    /**
     * Checks the length first, then uploads like uploadImage but with ".mp4" and a video tag.
     */
    private void uploadVideo(String video) {
        try {
            // reset returns the reused player to the idle state; setDataSource on a player that
            // was already prepared would throw IllegalStateException.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(video);
            mediaPlayer.prepare();
            videoDuration = mediaPlayer.getDuration();
            // The limit is 15 * 60 * 1000 = 900,000 ms; a 16 minute clip (960,000 ms) is rejected
            // with a toast and no upload starts.
            if (videoDuration > 15 * 60 * 1000L) {
                ToastUtil.showToast("视频时长不能超过 15 分钟");
                return;
            }
        } catch (IOException e) {
            // If the file cannot be prepared, the length check is skipped and the upload below
            // still runs.
            e.printStackTrace();
        }
        uploadDialog.show();
        FileUploader.uploadFile(video, DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".mp4"
                , new LoadCallback() {
                    @Override
                    public void onFinish(String url) {
                        // Same three placement cases as the image tag in uploadImage.
                        if (textEdit.getText().toString().trim().length() == 0) {
                            textEdit.getEditableText().append("{{$video:" + "http://image.media-host.example/" + url + "}}\n");
                        } else if (textEdit.getSelectionStart() >= 0 && textEdit.getSelectionStart() < textEdit.getText().toString().trim().length()) {
                            textEdit.getEditableText().insert(textEdit.getSelectionStart(), "\n{{$video:" + "http://image.media-host.example/" + url + "}}\n");
                        } else {
                            textEdit.getEditableText().append("\n{{$video:" + "http://image.media-host.example/" + url + "}}\n");
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                }, "video");
    }

}
