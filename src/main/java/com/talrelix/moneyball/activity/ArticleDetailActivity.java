/*
 * Shows one article, its buyers, matches, albums and comments, and runs the author's and the
 * readers' actions on it. loadArticle fetches the article and its buyers and hands them to
 * showArticle. On success it then calls loadComments, so comments load only after the article has
 * loaded. Every action posted through postArticle ends the same way on success: a like is shown at
 * once, a delete closes the page, and any other action reloads the article. The album lists,
 * buyers and comments are lists owned by this activity and bound to their adapters once. Each load
 * clears and refills them in place, then notifies the adapter. The album pickers answer later by
 * broadcast; choosingAlbums makes sure this page accepts exactly one answer, and only after it
 * opened a picker.
 */
package com.talrelix.moneyball.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
import com.talrelix.moneyball.activity.publish.ChooseAlbumActivity;
import com.talrelix.moneyball.activity.publish.EditAnalyseActivity;
import com.talrelix.moneyball.activity.publish.EditIdeaActivity;
import com.talrelix.moneyball.activity.publish.EditInfoActivity;
import com.talrelix.moneyball.adapter.AlbumArticleDetailAdapter;
import com.talrelix.moneyball.adapter.BuyArticleHeadAdapter;
import com.talrelix.moneyball.adapter.CommentAdapter;
import com.talrelix.moneyball.bean.Album;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.bean.ArticleDetail;
import com.talrelix.moneyball.bean.CommentsBean;
import com.talrelix.moneyball.bean.Match;
import com.talrelix.moneyball.bean.User;
import com.talrelix.moneyball.view.imagewatcher.DecorationLayout;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcherHelper;
import com.talrelix.moneyball.view.loadingCircle.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ActionSheetDialog;
import unnamed.AuthorAlbumDialog;
import unnamed.DateUtil;
import unnamed.ErrorMessages;
import unnamed.HttpUtils;
import unnamed.ImageWatcherImageLoader;
import unnamed.LoadingViewProvider;
import unnamed.OtherActionSheetDialog;
import unnamed.PaymentDialog;
import unnamed.ToastUtil;
import unnamed.UserSession;
import unnamed.VibratorUtil;
import unnamed.ActivityUtils;

/**
 * The article page for the "id" extra ("NAME": the author's nickname, shown until it loads). Shows the title, the
 * author, the content with its pictures and videos, the paid part once bought (PaymentDialog), its buyers, matches
 * and albums, and the comments (CommentAdapter). "smooth" scrolls to the comments, "COMMENT_ID" marks one comment.
 * The author edits, sets free, delivers, includes or deletes the article (ActionSheetDialog); others report it or
 * include it in their albums (OtherActionSheetDialog). The first article of a day sends "REWARD" to MainActivity.
 */
public class ArticleDetailActivity extends CommentBaseActivity implements View.OnClickListener {

    /** The content markup: lines of text with {{$img:url}} and {{$video:url}} tags. */
    private static final Pattern TAG = Pattern.compile("\\{\\{\\$(img|video):([^}]*)\\}\\}");

    private TextView barTitleText, titleText, nameText, timeText, priceText, payBackText, buyCountText, albumTitleText,
            commentCountText, praiseCountText;
    private com.rey.material.widget.TextView attentionView;
    private CircleImageView avatarImage;
    private ImageView praiseImage;
    private LinearLayout contentLayout, payLayout, payContentLayout, matchLayout;
    private RecyclerView commentRecycler;
    private NestedScrollView scrollView;
    private SpinKitView loadingView;
    private ImageWatcherHelper iwHelper;
    private CommentAdapter commentAdapter;
    private AlbumArticleDetailAdapter albumAdapter;
    private BuyArticleHeadAdapter buyersAdapter;
    private PaymentDialog paymentDialog;
    private ActionSheetDialog actionDialog;
    private OtherActionSheetDialog otherActionDialog;

    /**
     * The last parsed getArticle data. It is null until the first load succeeds, which is why
     * onClick checks it before any action that needs the article.
     */
    private ArticleDetail article;
    /** Titles (String), comments (CommentsBean) and the closing row, as CommentAdapter shows them. */
    private List comments = new CopyOnWriteArrayList();
    /**
     * The adapters get these list objects once, in initViews. Each reload clears and refills the
     * same objects, so the adapters keep pointing at live data.
     */
    private List<Album> albums = new ArrayList<>();
    private List<User> buyers = new ArrayList<>();
    /**
     * pictureUris and pictureViews grow together in fillContent: the picture at index i of
     * pictureUris has its ImageView stored under key i. This numbering runs across the free
     * content and then the paid content.
     */
    private List<Uri> pictureUris = new ArrayList<>();
    private SparseArray<ImageView> pictureViews = new SparseArray<>();
    /**
     * The comment id from COMMENT_ID, or -1 when the extra is absent. It is handed to
     * CommentAdapter, which reports that comment's position back through onCommentHighlighted.
     */
    private int highlightId;
    /**
     * smooth is used up by the first comment load. highlighted limits the highlight scroll to one.
     * attended mirrors the follow button, so the next tap sends the opposite request.
     */
    private boolean smooth, highlighted, attended;
    /** Set while ChooseAlbumActivity or IncludeMyAlbumActivity is open from this page, so only it takes the answer. */
    private boolean choosingAlbums;

    /**
     * Registered in onCreate for ALBUM_KEY_DELIVER and ALBUM_KEY_INCLUDE. It turns the picker's
     * answer into a deliver or include request for this article.
     */
    private BroadcastReceiver albumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other pages can send the same broadcasts. Without this check, this page would post
            // albums that were chosen somewhere else.
            if (!choosingAlbums) {
                return;
            }
            // The flag is cleared before posting, so a repeated broadcast of the same choice does
            // not post a second time.
            choosingAlbums = false;
            RequestParams params = new RequestParams();
            // articleId is the value that onCreate read from the "id" extra.
            params.put("articleId", articleId);
            if ("ALBUM_KEY_DELIVER".equals(intent.getAction())) {
                // A deliver answer carries a list of ids, which are joined with commas; for
                // example ["3","7"] becomes "3,7". An include answer already carries joined
                // strings, plus the ids to exclude.
                params.put("specialIds", TextUtils.join(",", intent.getStringArrayListExtra("SPECIAL_IDS")));
                postArticle("http://app.example/moneyball/api/article/deliver", params, "投递成功");
            } else {
                params.put("specialIds", intent.getStringExtra("SPECIAL_IDS"));
                params.put("excludeSpecialIds", intent.getStringExtra("EXCLUDE_SPECIAL_IDS"));
                postArticle("http://app.example/moneyball/api/article/include", params, "收录成功");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // articleId is set here, before the receiver is registered and before loadArticle, because
        // both of them use it.
        articleId = getIntent().getStringExtra("id");
        smooth = "smooth".equals(getIntent().getStringExtra("smooth"));
        // highlightId must be read before initViews, because CommentAdapter is built with it.
        highlightId = getIntent().getIntExtra("COMMENT_ID", -1);
        initViews();
        initCommentBox();
        IntentFilter filter = new IntentFilter("ALBUM_KEY_DELIVER");
        filter.addAction("ALBUM_KEY_INCLUDE");
        // This registration is undone in onDestroy with unregisterReceiver.
        ActivityUtils.registerPrivateReceiver(this, albumReceiver, filter);
        loadArticle();
    }

    @Override
    protected void onRestart() {
        // onRestart does not run on the first start, so onCreate makes the first load itself.
        super.onRestart();
        // Back from the editor, the comment page or a home page: the article, its buyers and comments may have changed.
        loadArticle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so the destroyed page no longer gets album answers.
        unregisterReceiver(albumReceiver);
    }

    private void initViews() {
        barTitleText = (TextView) findViewById(R.id.tv_bar_title);
        // The nickname passed in by the caller fills the bar until showArticle sets the loaded
        // one.
        barTitleText.setText(getIntent().getStringExtra("NAME"));
        titleText = (TextView) findViewById(R.id.tv_title);
        nameText = (TextView) findViewById(R.id.tv_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        avatarImage = (CircleImageView) findViewById(R.id.img_avatar);
        attentionView = (com.rey.material.widget.TextView) findViewById(R.id.tv_attention);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        payLayout = (LinearLayout) findViewById(R.id.ll_pay);
        priceText = (TextView) findViewById(R.id.tv_price);
        payBackText = (TextView) findViewById(R.id.tv_pay_back);
        payContentLayout = (LinearLayout) findViewById(R.id.ll_pay_content);
        buyCountText = (TextView) findViewById(R.id.tv_buy_count);
        matchLayout = (LinearLayout) findViewById(R.id.ll_match);
        albumTitleText = (TextView) findViewById(R.id.tv_album_title);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        praiseCountText = (TextView) findViewById(R.id.tv_praise_count);
        praiseImage = (ImageView) findViewById(R.id.img_praise);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        loadingView = (SpinKitView) findViewById(R.id.spin_kit);

        RecyclerView buyersRecycler = (RecyclerView) findViewById(R.id.recycler_head);
        // Buyer avatars are shown eight to a row.
        buyersRecycler.setLayoutManager(new GridLayoutManager(this, 8));
        // Each list sits inside the NestedScrollView, so the page scrolls as one block instead of
        // the lists scrolling on their own.
        buyersRecycler.setNestedScrollingEnabled(false);
        buyersAdapter = new BuyArticleHeadAdapter(buyers, this, true);
        buyersRecycler.setAdapter(buyersAdapter);

        RecyclerView albumRecycler = (RecyclerView) findViewById(R.id.recycler_album);
        albumRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        albumRecycler.setNestedScrollingEnabled(false);
        albumAdapter = new AlbumArticleDetailAdapter(albums, this);
        albumAdapter.setOnAttentionListener(new AlbumArticleDetailAdapter.OnAttentionListener() {
            @Override
            public void onAttentionToggled(int position, String albumId, boolean attention) {
                // The listener reports the album's current state, so the request asks for the
                // opposite: an album that is followed gets unsubscribed.
                subscribeSpecial(position, albumId, !attention);
            }
        });
        albumRecycler.setAdapter(albumAdapter);

        commentRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setNestedScrollingEnabled(false);
        commentAdapter = new CommentAdapter(comments, this, highlightId);
        commentAdapter.setActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onPraiseClick(int position, int id, CommentsBean commentsBean) {
                praiseComment(id);
            }

            @Override
            public void onReplyClick(com.rey.material.widget.TextView view, String userId, int parentCommentId, String nickName) {
                onCommentClick(userId, parentCommentId, nickName);
            }

            @Override
            public void onReplyLongClick(com.rey.material.widget.TextView view, String userId, int parentCommentId, String nickName) {
                onCommentLongClick(view, userId, parentCommentId);
            }

            @Override
            public void onCommentHighlighted(final int position) {
                // Scrolls once to the comment named by COMMENT_ID, after the list is laid out.
                if (highlighted) {
                    return;
                }
                highlighted = true;
                // post runs the scroll after the list has been laid out. If the row has no view at
                // that point, no scroll happens, and because highlighted is already set, it is not
                // tried again.
                commentRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        View row = commentRecycler.getLayoutManager().findViewByPosition(position);
                        if (row != null) {
                            // The target is the list's top inside the scroll content plus the
                            // row's top inside the list; for example, 1200 + 340 scrolls to 1540.
                            scrollView.smoothScrollTo(0, commentRecycler.getTop() + row.getTop());
                        }
                    }
                });
            }
        });
        commentRecycler.setAdapter(commentAdapter);

        DecorationLayout decorationLayout = new DecorationLayout(this);
        // The image viewer draws DecorationLayout over the pictures and tells it when the page
        // changes. The loader, error picture and loading view come from the helper classes named
        // here.
        iwHelper = ImageWatcherHelper.with(this, new ImageWatcherImageLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOtherView(decorationLayout)
                .addOnPageChangeListener(decorationLayout)
                .setLoadingUIProvider(new LoadingViewProvider());
        decorationLayout.attachImageWatcher(iwHelper);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_more).setOnClickListener(this);
        findViewById(R.id.tv_buy).setOnClickListener(this);
        findViewById(R.id.tv_comment).setOnClickListener(this);
        findViewById(R.id.ll_comment_count).setOnClickListener(this);
        findViewById(R.id.ll_praise).setOnClickListener(this);
        attentionView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    private void loadArticle() {
        try {
            // A GET request with the login sent along, and the article id added to the query
            // string.
            HttpUtils.getWithAuth("http://app.example/moneyball/api/article/getArticle?id=" + articleId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:getArticle " + response);
                    // Success is decided by the "code" field in the JSON body, not by the HTTP
                    // status.
                    if (200 == response.optInt("code")) {
                        JSONObject data = response.optJSONObject("data");
                        article = gson.fromJson(data.toString(), ArticleDetail.class);
                        // The buyer list is refilled here and shown by showArticle, which also
                        // notifies buyersAdapter.
                        buyers.clear();
                        buyers.addAll(gson.<List<User>>fromJson(data.optString("buyUsers"), new TypeToken<List<User>>() {
                        }.getType()));
                        // showArticle runs before loadComments, so the comment count and scroll
                        // work on a laid-out page.
                        showArticle();
                        // The day's reward for reading: MainActivity shows it with a recommended article.
                        if (data.optInt("rewardMoney") > 0) {
                            sendBroadcast(new Intent("REWARD")
                                    .putExtra("article", gson.fromJson(data.optString("rewardArticle"), Article.class))
                                    .putExtra("rewardMoney", data.optInt("rewardMoney")));
                        }
                        loadComments();
                    } else if (1000 == response.optInt("code")) {
                        startActivity(new Intent(currentActivity, LoginActivity.class));
                        UserSession.getInstance().logout();
                        finish();
                    } else {
                        // 1020: the article does not exist (any more).
                        ToastUtil.showToast(ErrorMessages.getErrorMessage(response.optInt("code")));
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A network failure only shows a toast. The page stays as it is, and the next
                    // onRestart tries the load again.
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showArticle() {
        // A reload answered after the page was left: Glide cannot load for a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        User author = article.getUser();
        barTitleText.setText(author.getNickName());
        titleText.setText(article.getTitle());
        // An empty title hides its row instead of leaving an empty gap.
        titleText.setVisibility(article.getTitle().length() == 0 ? View.GONE : View.VISIBLE);
        nameText.setText(author.getNickName());
        timeText.setText(DateUtil.formatFeedTime(article.getPublishTime()));
        if (author.getHeadImgUrl().length() != 0) {
            Glide.with(currentActivity)
                    .load(author.getHeadImgUrl().startsWith("http") ? author.getHeadImgUrl() : "http://image.example/" + author.getHeadImgUrl())
                    .into(avatarImage);
        }
        // No follow button on my own article, nor on a WeChat article (no author id).
        if (isMe(author.getId()) || author.getId().length() == 0) {
            attentionView.setVisibility(View.GONE);
        } else {
            updateAttentionView(author.isAttention());
        }

        // Both are cleared before the two fillContent calls, so picture numbering starts at 0 on
        // every load. For example, two free pictures get keys 0 and 1, and the first paid picture
        // gets key 2.
        pictureUris.clear();
        pictureViews.clear();
        fillContent(contentLayout, article.getFreeContentTag());
        fillContent(payContentLayout, article.getPayContentTag());
        // The paid part is sent only to its author and buyers; everyone else gets the price and the buy button.
        payLayout.setVisibility(article.isFree() || article.isPaid() ? View.GONE : View.VISIBLE);
        priceText.setText("¥ " + article.getPrice());
        payBackText.setVisibility(article.isPayBack() ? View.VISIBLE : View.GONE);
        // The count row is hidden when there are no buyers. Otherwise it reads, for example, "3
        // 人已购买".
        buyCountText.setVisibility(buyers.size() == 0 ? View.GONE : View.VISIBLE);
        buyCountText.setText(buyers.size() + " 人已购买");
        buyersAdapter.notifyDataSetChanged();

        // Match rows are rebuilt from scratch on each load, so a reload does not add duplicate
        // rows.
        matchLayout.removeAllViews();
        for (final Match match : article.getMatches()) {
            TextView matchText = (TextView) getLayoutInflater().inflate(R.layout.article_text_item, matchLayout, false);
            matchText.setTextIsSelectable(false);
            matchText.setTextColor(getResources().getColor(R.color.color_comment_user));
            matchText.setText("关联比赛：" + match.getName() + "  " + match.getHomeTeamName() + " vs " + match.getGuestTeamName());
            matchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the match page with the Match object passed in as an extra.
                    startActivity(new Intent(currentActivity, MatchDetailActivity.class).putExtra("match", match));
                }
            });
            matchLayout.addView(matchText);
        }

        // The album rows follow the albums the article belongs to. The section title is hidden
        // when there are none.
        albums.clear();
        albums.addAll(article.getSpecials());
        albumTitleText.setVisibility(albums.size() == 0 ? View.GONE : View.VISIBLE);
        albumAdapter.notifyDataSetChanged();

        // The like button shows the server's like state and count from this load.
        praiseImage.setSelected(article.isFavorite());
        praiseCountText.setText("" + article.getFavoriteCount());
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Fills layout from content markup: text between the tags as text rows, {{$img:url}} as pictures that open the
     * image viewer (all pictures of the page in one row of the viewer), {{$video:url}} as the video's first frame
     * that opens VideoPlayActivity.
     */
    private void fillContent(LinearLayout layout, String tagged) {
        // Old rows are removed first, so a reload replaces the content instead of adding to it.
        layout.removeAllViews();
        Matcher matcher = TAG.matcher(tagged);
        // start is the index just past the last tag handled, which is where the next run of text
        // begins.
        int start = 0;
        while (true) {
            boolean found = matcher.find();
            // The text before the next tag, or after the last tag, is trimmed, and it becomes a
            // row only if something is left. For example, "Hi {{$img:u}} ok" gives the row "Hi",
            // then picture u, then the row "ok".
            String text = tagged.substring(start, found ? matcher.start() : tagged.length()).trim();
            if (text.length() != 0) {
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.article_text_item, layout, false);
                textView.setText(text);
                layout.addView(textView);
            }
            // Once no tag is left, the trailing text has already been added, so the loop ends
            // here.
            if (!found) {
                break;
            }
            start = matcher.end();
            // Group 1 holds the kind (img or video) and group 2 holds the URL between the colon
            // and the closing braces.
            final String url = matcher.group(2);
            View item = getLayoutInflater().inflate(R.layout.article_media_item, layout, false);
            ImageView picture = (ImageView) item.findViewById(R.id.img_picture);
            if ("img".equals(matcher.group(1))) {
                Glide.with(currentActivity).load(url).apply(RequestOptions.placeholderOf(R.mipmap.article_place_holder)).into(picture);
                // The key is the list size before the add, so a picture's key always equals its
                // index in pictureUris.
                pictureViews.put(pictureUris.size(), picture);
                pictureUris.add(Uri.parse(url));
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets the tapped view together with every picture on the page,
                        // so it can open at this picture and page through the others.
                        iwHelper.show((ImageView) v, pictureViews, pictureUris);
                    }
                });
            } else {
                Glide.with(currentActivity).load(url + "?vframe/jpg/offset/0").apply(RequestOptions.placeholderOf(R.mipmap.article_place_holder)).into(picture);
                // A video row shows the play icon, and a tap opens the player with the plain URL.
                item.findViewById(R.id.img_play).setVisibility(View.VISIBLE);
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(currentActivity, VideoPlayActivity.class).putExtra("url", url));
                    }
                });
            }
            // Media rows are added after the text that came before them, so the layout keeps the
            // order of the markup.
            layout.addView(item);
        }
    }

    /**
     * Comments: the most liked ("热门评论") and all of them, newest first, then the closing row.
     */
    private void loadComments() {
        try {
            HttpUtils.getWithAuth("http://app.example/moneyball/api/article/listComment?articleId=" + articleId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        List<CommentsBean> hot = gson.fromJson(response.optJSONObject("data").optString("hot"), new TypeToken<List<CommentsBean>>() {
                        }.getType());
                        List<CommentsBean> list = gson.fromJson(response.optJSONObject("data").optString("list"), new TypeToken<List<CommentsBean>>() {
                        }.getType());
                        int count = 0;
                        comments.clear();
                        // The "热门评论" header and its comments appear only when there are hot
                        // comments. The "全部评论" header is always added, even when the list is
                        // empty.
                        if (hot.size() != 0) {
                            comments.add("热门评论");
                            comments.addAll(hot);
                        }
                        comments.add("全部评论");
                        comments.addAll(list);
                        // The closing row is a plain Object, neither a String nor a CommentsBean;
                        // this is how the adapter's third kind of row is marked.
                        comments.add(new Object());
                        for (Object item : comments) {
                            if (item instanceof CommentsBean) {
                                // Marked once: a reload does not mark the comment again.
                                ((CommentsBean) item).setHeightLight(highlighted);
                            }
                        }
                        // Only the full list is counted: each comment counts as one, plus its
                        // replies. For example, three comments with 0, 2 and 1 replies give 3 + 3
                        // = 6.
                        for (CommentsBean bean : list) {
                            count += 1 + bean.getChildrenNum();
                        }
                        commentCountText.setText("" + count);
                        commentAdapter.notifyDataSetChanged();
                        // smooth is cleared before scrolling, so a reload after onRestart does not
                        // jump to the comments again.
                        if (smooth) {
                            smooth = false;
                            scrollToComments();
                        }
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

    @Override
    protected void onCommentsChanged() {
        // Reloads the whole comment list from the server instead of changing the list on the
        // device.
        loadComments();
    }

    private void scrollToComments() {
        // post waits for layout, so that getTop gives the list's real position inside the scroll
        // view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, commentRecycler.getTop());
            }
        });
    }

    private void updateAttentionView(boolean attended) {
        // The field keeps track of the button's state for the next tap.
        this.attended = attended;
        attentionView.setVisibility(View.VISIBLE);
        attentionView.setSelected(attended);
        attentionView.setText(attended ? "已关注" : "+ 关注");
    }

    @Override
    public void onClick(View v) {
        // The first switch handles actions that work before the article has loaded. Their ids do
        // not match any case in the second switch, so they run only once.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                animateExitBack();
                break;
            case R.id.tv_comment:
                openCommentBox(0, "", null);
                break;
            case R.id.ll_comment_count:
                scrollToComments();
                break;
        }
        // The rest needs the loaded article.
        if (article == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_praise:
                praiseArticle();
                break;
            case R.id.tv_attention:
                // attended is the state set by the last load or the last successful toggle.
                subscribeMedia(!attended);
                break;
            case R.id.img_avatar:
                // An author with no id has no home page, so a tap on the avatar does nothing. Your
                // own id opens your own home page.
                if (article.getUser().getId().length() != 0) {
                    startActivity(new Intent(currentActivity, isMe(article.getUser().getId()) ? MyHomePageActivity.class : PersonalHomePageActivity.class)
                            .putExtra("id", article.getUser().getId()));
                }
                break;
            case R.id.tv_buy:
                // The dialog is kept in a field so postArticle can dismiss it after a successful
                // purchase.
                paymentDialog = new PaymentDialog(currentActivity, new PaymentDialog.OnPaymentConfirmListener() {
                    @Override
                    public void onPay(int payType, boolean isChecked) {
                        buyArticle(payType);
                    }
                }, article.getPrice());
                paymentDialog.show();
                break;
            case R.id.img_more:
                // The author gets the author actions; any other reader gets report, include and
                // share.
                if (isMe(article.getUser().getId())) {
                    showActionDialog();
                } else {
                    otherActionDialog = new OtherActionSheetDialog(currentActivity, new OtherActionSheetDialog.OnOtherActionSelectedListener() {
                        @Override
                        public void saveToAlbum() {
                            otherActionDialog.dismiss();
                            includeInAlbums();
                        }

                        @Override
                        public void against() {
                            otherActionDialog.dismiss();
                            // The report goes to CommentBaseActivity's against method with the
                            // field name "articleId".
                            ArticleDetailActivity.this.against("articleId", articleId);
                        }

                        @Override
                        public void share() {
                            otherActionDialog.dismiss();
                            shareArticle();
                        }
                    });
                    otherActionDialog.show();
                }
                break;
        }
    }

    /**
     * 作者的操作：设为免费、编辑、收录、投递、分享、删除
     */
    private void showActionDialog() {
        // The sheet is kept in a field because each callback dismisses it. The field is set before
        // show, so it is never null inside a callback.
        actionDialog = new ActionSheetDialog(currentActivity, new ActionSheetDialog.OnActionSelectedListener() {
            @Override
            public void setFree() {
                actionDialog.dismiss();
                RequestParams params = new RequestParams();
                params.put("id", articleId);
                postArticle("http://app.example/moneyball/api/article/setFree", params, "已设为免费");
            }

            @Override
            public void editArticle() {
                actionDialog.dismiss();
                // Editing is refused once DateUtil reports that the publish time is more than
                // twenty minutes old.
                if (DateUtil.isOverTwentyMinutes(article.getPublishTime())) {
                    ToastUtil.showToast("文章超过20分钟后不能编辑");
                    return;
                }
                // The editor of the type: 1 analysis, 2 information, 3 idea (ReleaseArticle.type in each).
                Class<?> editor = article.getType() == 1 ? EditAnalyseActivity.class
                        : article.getType() == 2 ? EditInfoActivity.class : EditIdeaActivity.class;
                startActivity(new Intent(currentActivity, editor).putExtra("ARTICLE_INFO", article));
            }

            @Override
            public void saveToAlbum() {
                actionDialog.dismiss();
                includeInAlbums();
            }

            @Override
            public void shotToAlbum() {
                actionDialog.dismiss();
                // The flag is set before the picker starts, so its broadcast answer will be
                // accepted.
                choosingAlbums = true;
                startActivity(new Intent(currentActivity, ChooseAlbumActivity.class)
                        .putExtra("ARTICLE_DETAIL_DELIVER", "ARTICLE_DETAIL_DELIVER")
                        .putExtra("ARTICLE_ID", Integer.parseInt(articleId))
                        .putStringArrayListExtra("SPECIAL_IDS", specialIds()));
            }

            @Override
            public void share() {
                actionDialog.dismiss();
                shareArticle();
            }

            @Override
            public void deleteArticle() {
                actionDialog.dismiss();
                RequestParams params = new RequestParams();
                params.put("id", articleId);
                postArticle("http://app.example/moneyball/api/article/delete", params, "删除成功");
            }
        }, article.isFree());
        actionDialog.show();
    }

    private ArrayList<String> specialIds() {
        // Ids are listed in the order of the album rows. The list is empty when the article is in
        // no album.
        ArrayList<String> ids = new ArrayList<>();
        for (Album album : albums) {
            ids.add(album.getId());
        }
        return ids;
    }

    /**
     * 收录到我的专辑，结果由ALBUM_KEY_INCLUDE广播返回
     */
    private void includeInAlbums() {
        // As with delivering, the flag is set before the page opens, so its ALBUM_KEY_INCLUDE
        // answer is accepted.
        choosingAlbums = true;
        startActivity(new Intent(currentActivity, IncludeMyAlbumActivity.class).putStringArrayListExtra("SPECIAL_IDS", specialIds()));
    }

    private void shareArticle() {
        // Without a title, the free content is used with every img and video tag removed, then
        // trimmed. For example, "Hi {{$img:u}} ok" becomes "Hi  ok". The author's nickname and "："
        // go in front.
        String text = article.getTitle().length() != 0 ? article.getTitle() : TAG.matcher(article.getFreeContentTag()).replaceAll("").trim();
        // Sends plain text through the system chooser, so the user picks the app to share with.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, article.getUser().getNickName() + "：" + text), "分享"));
    }

    /**
     * 文章点赞，重复点赞时服务器返回1023
     */
    private void praiseArticle() {
        RequestParams params = new RequestParams();
        params.put("articleId", articleId);
        // A null doneText is how postArticle recognizes a like.
        postArticle("http://app.example/moneyball/api/article/favorite", params, null);
    }

    /**
     * payType: 0 WeChat Pay, 1 Alipay, 2 gold beans. Only beans are charged; the others answer unpaid.
     */
    private void buyArticle(int payType) {
        RequestParams params = new RequestParams();
        params.put("articleId", articleId);
        // The payType chosen in PaymentDialog is passed on to the server as it is.
        params.put("payType", payType);
        postArticle("http://app.example/moneyball/api/article/buy", params, "购买成功");
    }

    /**
     * The article actions. On code 200: a like is shown at once, a delete closes the page (and "delete" reloads the
     * home feed), the others reload the article. Other codes show their ErrorMessages text, or for a purchase the
     * server's message (1040 unpaid, 1041 not enough gold beans).
     */
    private void postArticle(final String url, RequestParams params, final String doneText) {
        try {
            HttpUtils.postMultipart(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess: " + url + " " + response);
                    if (200 == response.optInt("code")) {
                        // A like updates the page directly without a reload; for example, a count
                        // of 5 becomes 6, and the phone vibrates.
                        if (doneText == null) {
                            article.setFavorite(true);
                            article.setFavoriteCount(article.getFavoriteCount() + 1);
                            praiseImage.setSelected(true);
                            praiseCountText.setText("" + article.getFavoriteCount());
                            VibratorUtil.vibrate(currentActivity);
                            return;
                        }
                        ToastUtil.showToast(doneText);
                        // The action is told apart by the URL ending. A delete broadcasts "delete"
                        // and closes the page, so no reload is made for an article that is gone.
                        if (url.endsWith("/delete")) {
                            sendBroadcast(new Intent("delete"));
                            finish();
                            return;
                        }
                        // After a purchase the dialog closes. The reload that follows sends the
                        // paid content and hides the buy panel.
                        if (url.endsWith("/buy")) {
                            paymentDialog.dismiss();
                        }
                        // Every other success reloads the article, and that reload also refreshes
                        // the comments.
                        loadArticle();
                    } else if (url.endsWith("/buy")) {
                        ToastUtil.showToast(response.optString("message"));
                    } else {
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

    /**
     * 关注/取消关注作者；关注后可同时订阅作者的专辑
     */
    private void subscribeMedia(final boolean subscribe) {
        try {
            RequestParams params = new RequestParams();
            // The follow request goes to the article's author.
            params.put("mediaUserId", article.getUser().getId());
            params.put("subscribe", subscribe);
            HttpUtils.postMultipart("http://app.example/moneyball/api/user/subscribeMedia", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // The button changes only on code 200. Any other code leaves it unchanged
                        // and shows nothing.
                        updateAttentionView(subscribe);
                        VibratorUtil.vibrate(currentActivity);
                        if (subscribe) {
                            // Only a new follow offers the author's albums. The dialog gets the
                            // author's sex and id.
                            new AuthorAlbumDialog(currentActivity, article.getUser().getSex()).showForUser(article.getUser().getId());
                        }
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

    /**
     * 订阅/取消订阅文章所在的专辑，成功后只刷新该行
     */
    private void subscribeSpecial(final int position, String id, final boolean subscribe) {
        try {
            RequestParams params = new RequestParams();
            params.put("specialId", id);
            params.put("subscribe", subscribe);
            HttpUtils.postMultipart("http://app.example/moneyball/api/user/subscribeSpecial", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (200 == response.optInt("code")) {
                        // setAttention's return value replaces the row at the position that was
                        // tapped.
                        albums.set(position, albums.get(position).setAttention(subscribe));
                        // The "payload" argument asks the adapter to update the row in place
                        // instead of binding it fully again.
                        albumAdapter.notifyItemChanged(position, "payload");
                        VibratorUtil.vibrate(currentActivity);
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
