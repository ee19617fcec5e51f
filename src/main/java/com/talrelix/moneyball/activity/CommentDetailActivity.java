/*
 * onCreate reads the bean, picks the thread id, builds the views, calls initCommentBox and then
 * loadComment. loadComment fetches the thread by threadId, and showComment binds its head comment
 * and a fresh reply adapter. onCommentsChanged repeats the same fetch. So after the thread head is
 * deleted here, the server's error reply finishes the screen. Clicks other than back are ignored
 * until the first load succeeds, and then they go to the base class's reply, delete, like and
 * report helpers.
 */
package com.talrelix.moneyball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.adapter.ReCommentAdapter;
import com.talrelix.moneyball.bean.CommentsBean;
import com.talrelix.moneyball.view.loadingCircle.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.DateUtil;
import unnamed.HttpUtils;
import unnamed.ToastUtil;

/**
 * One comment ("COMMENT_BEAN", a CommentsBean) with all its replies (ReCommentAdapter) and the reply box. A bean that
 * is itself a reply (from a notification) opens the thread of the comment it belongs to.
 */
public class CommentDetailActivity extends CommentBaseActivity implements View.OnClickListener {

    private CircleImageView avatarImage;
    private TextView nameText, timeText, praiseCountText, contentText;
    private View praiseIcon;
    private RelativeLayout avatarLayout;
    private RecyclerView replyRecycler;
    private NestedScrollView scrollView;
    private SpinKitView loadingView;
    private CommentsBean comment;
    /**
     * The thread being shown. A reply whose parentCommentId is "42" and whose id is 57 gives 42; a
     * top comment with an empty parent gives its own id.
     */
    private int threadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        CommentsBean bean = (CommentsBean) getIntent().getSerializableExtra("COMMENT_BEAN");
        // Set before initCommentBox so that every send or reply posts this article id.
        articleId = bean.getArticleId();
        // A non-empty parentCommentId must be numeric, or Integer.parseInt throws
        // NumberFormatException and onCreate fails.
        threadId = bean.getParentCommentId() != null && bean.getParentCommentId().length() != 0
                ? Integer.parseInt(bean.getParentCommentId()) : bean.getId();
        initViews();
        // Must follow setContentView, because initCommentBox looks up the box views.
        initCommentBox();
        loadComment();
    }

    private void initViews() {
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        avatarImage = (CircleImageView) findViewById(R.id.img_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        praiseCountText = (TextView) findViewById(R.id.tv_prise_count);
        praiseIcon = findViewById(R.id.img_prise);
        contentText = (TextView) findViewById(R.id.tv_text);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);
        replyRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        replyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the reply list scrolls with the outer NestedScrollView
        // instead of on its own.
        replyRecycler.setNestedScrollingEnabled(false);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_comment).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press before the first load does nothing.
                if (comment != null) {
                    // contentText is the anchor because the base class copies the text of the
                    // anchor as a TextView.
                    onCommentLongClick(contentText, comment.getUser().getId(), comment.getId());
                }
                // Returning true consumes the long press, so the click listener on the same view
                // does not fire as well.
                return true;
            }
        });
        praiseIcon.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
    }

    private void loadComment() {
        try {
            HttpUtils.getWithAuth("http://app.example/moneyball/api/article/getComment?id=" + threadId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // Each load replaces the whole bean, including its replies.
                        comment = gson.fromJson(response.optString("data"), CommentsBean.class);
                        showComment();
                    } else {
                        // 1021: the comment is gone, e.g. just deleted here.
                        ToastUtil.showToast(response.optString("message"));
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showComment() {
        nameText.setText(comment.getUser().getNickName());
        String avatar = comment.getUser().getHeadImgUrl();
        // An empty avatar path skips loading. A path that does not start with "http" gets the
        // image host prepended.
        if (avatar.length() != 0) {
            Glide.with(currentActivity).load(avatar.startsWith("http") ? avatar : "http://image.example/" + avatar).into(avatarImage);
        }
        // The badge and ring of a self-media author (role 3), as in CommentAdapter.
        int badge = comment.getUser().getRole() != null && comment.getUser().getRole() == 3 ? View.VISIBLE : View.GONE;
        // Children 1 and 2 of the avatar layout are assumed to be the badge and the ring; a change
        // in the layout's child order would toggle other views.
        avatarLayout.getChildAt(1).setVisibility(badge);
        avatarLayout.getChildAt(2).setVisibility(badge);
        timeText.setText(DateUtil.formatRelativeDate(comment.getCreateTime()));
        contentText.setText(comment.getContent());
        praiseIcon.setSelected(comment.isFavorite());
        praiseCountText.setText("" + comment.getFavoritedCount());
        // A new adapter is built on every load, with the thread id and bean that its reply
        // broadcasts use.
        replyRecycler.setAdapter(new ReCommentAdapter(comment.getReComments(), this, comment.getId(), comment));
        // The content replaces the spinner only after the first successful bind.
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCommentsChanged() {
        loadComment();
    }

    @Override
    public void onClick(View v) {
        // Back works even while the comment is still loading.
        if (v.getId() == R.id.img_back) {
            finish();
            animateExitBack();
            return;
        }
        if (comment == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_comment:
                // comment was loaded by threadId, so its id is the thread a new reply joins.
                openCommentBox(comment.getId(), "", comment.getUser().getNickName());
                break;
            case R.id.ll_comment:
                onCommentClick(comment.getUser().getId(), comment.getId(), comment.getUser().getNickName());
                break;
            case R.id.img_prise:
                praiseComment(comment.getId());
                break;
            case R.id.img_avatar:
            case R.id.tv_name:
                // The user's own profile opens MyHomePageActivity; anyone else's opens
                // PersonalHomePageActivity. Both receive the user id as "id".
                startActivity(new Intent(currentActivity, isMe(comment.getUser().getId()) ? MyHomePageActivity.class : PersonalHomePageActivity.class)
                        .putExtra("id", comment.getUser().getId()));
                break;
        }
    }
}
