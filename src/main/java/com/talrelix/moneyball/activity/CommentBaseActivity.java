/*
 * Subclasses call initCommentBox after setContentView. After that, openCommentBox stores the reply
 * target in replyParentId and replayUserId, and sendComment posts them with articleId. Every
 * server action (send, delete, like, report) goes through post. On code 200, post closes the box
 * for a send, confirms by toast or vibration, and calls the subclass's onCommentsChanged except
 * after a report. The broadcast receiver is registered in each onResume and unregistered in each
 * onPause, so these two calls must stay paired.
 */
package com.talrelix.moneyball.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.EmojiAdapter;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.CommentDeleteDialog;
import unnamed.CommentPopupWindow;
import unnamed.EmoticonPanelHelper;
import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.KeyboardUtils;
import unnamed.ToastUtil;
import unnamed.VibratorUtil;
import unnamed.ActivityUtils;

/**
 * What ArticleDetailActivity and CommentDetailActivity share: the reply box (layout comment_box) with its emoji
 * panel, and the comment actions their adapters start (reply, like, delete, report), also through the broadcasts
 * "COMMENT_ACTION", "COMMENT_DELETE" and "Against" of ReCommentAdapter. Those are received only while the screen is
 * in front, so the article page under a comment page does not answer them too.
 */
public abstract class CommentBaseActivity extends BaseActivity {

    /**
     * Set by the subclass before the first send; sendComment posts it unchanged.
     */
    protected String articleId;
    private View commentBox, emojiPanel;
    private EditText commentEdit;
    private int replyParentId;//0: a comment on the article, else the comment whose thread gets the reply
    private String replayUserId = "";//the user answered inside the thread
    /**
     * Kept in a field so that onDelete can dismiss the dialog it belongs to; each showDeleteDialog
     * call replaces it with a new dialog.
     */
    private CommentDeleteDialog deleteDialog;
    /**
     * Created once on first use and reused; its listener is replaced on every long press, so copy
     * and report act on that press's anchor and commentId.
     */
    private CommentPopupWindow popupWindow;

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "id" is the comment whose thread holds the tapped reply, "commentId" the reply itself.
            if ("COMMENT_ACTION".equals(intent.getAction())) {
                // "REPLAY_ID" may be missing; openCommentBox stores null as "". A null "NAME"
                // gives the plain article hint.
                openCommentBox(intent.getIntExtra("id", 0), intent.getStringExtra("REPLAY_ID"), intent.getStringExtra("NAME"));
            } else if ("COMMENT_DELETE".equals(intent.getAction())) {
                // The thread id and the reply id are passed separately, so the dialog's reply goes
                // to the thread and its delete goes to the reply.
                showDeleteDialog(intent.getIntExtra("id", 0), intent.getIntExtra("commentId", 0));
            } else if ("Against".equals(intent.getAction())) {
                against("commentId", intent.getIntExtra("commentId", 0) + "");
            }
        }
    };

    /**
     * 评论有变化（发表、点赞、删除）后重新加载
     */
    protected abstract void onCommentsChanged();

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("COMMENT_ACTION");
        filter.addAction("COMMENT_DELETE");
        filter.addAction("Against");
        // Registration happens on every resume and is undone in onPause. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two calls must stay
        // balanced.
        ActivityUtils.registerPrivateReceiver(this, commentReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(commentReceiver);
    }

    /**
     * 初始化评论框和表情面板，在setContentView之后调用
     */
    protected void initCommentBox() {
        commentBox = findViewById(R.id.ll_comment_box);
        emojiPanel = findViewById(R.id.recycler_emoji);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        // The adapter's click position indexes this same list, so the inserted emoji is the tapped
        // one.
        final List<String> emojis = Arrays.asList(getResources().getStringArray(R.array.emoji));
        RecyclerView emojiRecycler = (RecyclerView) emojiPanel;
        emojiRecycler.setLayoutManager(new GridLayoutManager(this, 6));
        EmojiAdapter adapter = new EmojiAdapter(emojis, this);
        adapter.setListener(new EmojiAdapter.EmojiClickListener() {
            @Override
            public void onItemClick(int position) {
                // Inserts at the cursor (selection start), not at the end of the text.
                commentEdit.getEditableText().insert(commentEdit.getSelectionStart(), emojis.get(position));
            }
        });
        emojiRecycler.setAdapter(adapter);
        // The box opens through openCommentBox, so the helper's own keyboard button is a spare view. A touch on the
        // dimmed area above the input closes the box and drops the text.
        new EmoticonPanelHelper(commentBox, this, commentEdit, new View(this), emojiPanel, findViewById(R.id.tv_emoji), findViewById(R.id.view_dismiss));
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    /**
     * 打开评论框：parentId为0时评论文章，否则回复该评论（replayUserId为被回复的人，可为空）
     */
    protected void openCommentBox(int parentId, String replayUserId, String nickName) {
        replyParentId = parentId;
        // A null id is stored as "" so that sendComment can post it as a parameter.
        this.replayUserId = replayUserId == null ? "" : replayUserId;
        commentEdit.setHint(nickName == null ? "写评论..." : "回复 " + nickName);
        commentBox.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        KeyboardUtils.showKeyboard(commentEdit, this);
    }

    private void closeCommentBox() {
        // The text is cleared as the box closes, so a later openCommentBox never starts with an
        // old draft.
        commentEdit.setText("");
        emojiPanel.setVisibility(View.GONE);
        commentBox.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(this);
    }

    private void sendComment() {
        String content = commentEdit.getText().toString().trim();
        // Text of only whitespace is trimmed to length 0 and rejected like empty text.
        if (content.length() == 0) {
            ToastUtil.showToast("请输入评论内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("articleId", articleId);
        params.put("content", content);
        // A parent id of 0 means a comment on the article itself, so the thread and reply-user
        // parameters are left out.
        if (replyParentId != 0) {
            params.put("parentCommentId", replyParentId);
            params.put("replayUserId", replayUserId);
        }
        post("http://app.example/moneyball/api/article/comment", params, "评论成功");
    }

    /**
     * 点击评论：自己的评论可回复或删除，别人的评论直接回复
     */
    protected void onCommentClick(String userId, int commentId, String nickName) {
        if (isMe(userId)) {
            // An own comment is passed as both the thread to reply to and the comment to delete.
            showDeleteDialog(commentId, commentId);
        } else {
            // Replying to someone else's comment makes that comment the thread, with no reply
            // user.
            openCommentBox(commentId, "", nickName);
        }
    }

    /**
     * 长按评论：自己的评论可回复或删除，别人的评论弹出复制/举报
     */
    protected void onCommentLongClick(final View anchor, String userId, final int commentId) {
        if (isMe(userId)) {
            showDeleteDialog(commentId, commentId);
            return;
        }
        VibratorUtil.vibrate(this);
        if (popupWindow == null) {
            popupWindow = new CommentPopupWindow(this);
        }
        popupWindow.setActionListener(new CommentPopupWindow.CommentActionListener() {
            @Override
            public void onCopy(int postionOfComment) {
                ToastUtil.showToast("评论内容已复制到剪贴板");
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(((TextView) anchor).getText().toString());
            }

            @Override
            public void onShare(int postionOfComment) {

            }

            @Override
            public void onAgainst(int postionOfComment) {
                // commentId is captured from this long press, not read from the popup's position
                // argument.
                against("commentId", commentId + "");
            }
        });
        popupWindow.showAbove(anchor);
    }

    protected boolean isMe(String userId) {
        // With no logged-in user this returns false, so every comment is treated as someone
        // else's.
        return GoldenBallApplication.userInfo != null && GoldenBallApplication.userInfo.getId().equals(userId);
    }

    /**
     * 自己的评论或回复：回复该评论所在的楼（threadId），或删除它（commentId）
     */
    private void showDeleteDialog(final int threadId, final int commentId) {
        deleteDialog = new CommentDeleteDialog(this, new CommentDeleteDialog.DeleteListener() {
            @Override
            public void onDelete(int position) {
                // The dialog is closed before the request starts; the result is reported only by
                // post's toast.
                deleteDialog.dismiss();
                RequestParams params = new RequestParams();
                params.put("commentId", commentId);
                post("http://app.example/moneyball/api/article/deleteComment", params, "删除成功");
            }

            @Override
            public void onRollback(int position) {
                // The reply box opens for the thread with no name, so the hint reads as a new
                // comment.
                openCommentBox(threadId, "", null);
            }
        });
        deleteDialog.show();
    }

    /**
     * 评论点赞，重复点赞时服务器返回1023
     */
    protected void praiseComment(int commentId) {
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        // A null done text makes post vibrate instead of showing a toast.
        post("http://app.example/moneyball/api/article/favoriteComment", params, null);
    }

    /**
     * 举报文章（key为articleId）或评论（key为commentId）
     */
    protected void against(String key, String id) {
        RequestParams params = new RequestParams();
        // The key decides whether the id names an article or a comment.
        params.put(key, id);
        post("http://app.example/moneyball/api/article/against", params, "举报成功");
    }

    /**
     * The comment actions: on code 200 the text is shown (a like vibrates instead) and the comments reload. Other
     * codes show their ErrorMessages text (1023: a second like).
     */
    private void post(final String url, RequestParams params, final String doneText) {
        try {
            HttpUtils.postMultipart(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // Only the send endpoint ends in "/comment" ("deleteComment" and
                        // "favoriteComment" have no slash before "comment"), so only a send closes
                        // the box.
                        if (url.endsWith("/comment")) {
                            closeCommentBox();
                        }
                        if (doneText == null) {
                            VibratorUtil.vibrate(currentActivity);
                        } else {
                            ToastUtil.showToast(doneText);
                        }
                        // Reports skip the reload; sends, deletes and likes refresh the comments
                        // through onCommentsChanged.
                        if (!url.endsWith("/against")) {
                            onCommentsChanged();
                        }
                    } else {
                        // Other codes map to ErrorMessages text; 1023, for example, comes back for
                        // a second like of the same comment.
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                    }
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
}
