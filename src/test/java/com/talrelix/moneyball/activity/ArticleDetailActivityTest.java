package com.talrelix.moneyball.activity;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.bean.Article;
import com.talrelix.moneyball.activity.publish.ChooseAlbumActivity;
import com.talrelix.moneyball.activity.publish.Publishing;
import com.talrelix.moneyball.bean.CommentsBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import unnamed.SessionPrefs;
import unnamed.UserSession;

/** The article page as a new user meets it; authors and readers are fresh accounts 1391200xxxx. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    @Test
    public void opensFromTheFeedWithContentCommentsAndTheReadingReward() throws Exception {
        String author = TestSupport.register("13912000001", "文章作者12a");
        String id = publish(author, "{\"title\":\"周末前瞻12a\",\"freeContent\":\"主队近况不错。\"}");
        api(author, "article/comment", "articleId=" + id + "&content=" + URLEncoder.encode("作者自评12a", "UTF-8"));
        SessionPrefs.setToken(TestSupport.register("13912000002", "新读者12a"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.recycler_view);
        waitUntil(() -> row(feed, id) >= 0);
        feed.scrollToPosition(row(feed, id));
        waitUntil(() -> feed.findViewHolderForAdapterPosition(row(feed, id)) != null);
        feed.findViewHolderForAdapterPosition(row(feed, id)).itemView.performClick();
        final ArticleDetailActivity page = TestSupport.startedActivity();
        waitUntil(() -> text(page.findViewById(R.id.recycler_view)).contains("作者自评12a"));
        assertEquals("周末前瞻12a", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(text(page.findViewById(R.id.ll_content)).contains("主队近况不错。"));
        // The day's first article: MainActivity shows the reward panel.
        waitUntil(() -> main.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE);
        assertEquals("金豆 +1", ((TextView) main.findViewById(R.id.ll_sign_in).findViewById(R.id.tv_virtual_money)).getText().toString());
    }

    @Test
    public void aCommentShowsInTheListAndTheCommentDetailAndNotifiesTheAuthor() throws Exception {
        String author = TestSupport.register("13912000003", "文章作者12b");
        String id = publish(author, "{\"title\":\"评论测试12b\",\"freeContent\":\"正文。\"}");
        SessionPrefs.setToken(TestSupport.register("13912000004", "新读者12b"));
        final ArticleDetailActivity page = open(id);
        page.findViewById(R.id.tv_comment).performClick();
        ((EditText) page.findViewById(R.id.et_comment)).setText("第一条评论12b");
        page.findViewById(R.id.tv_send).performClick();
        final View list = page.findViewById(R.id.recycler_view);
        waitUntil(() -> text(list).contains("第一条评论12b"));
        CommentsBean bean = null; // the row's bean, which its "N 条回复" row hands to CommentDetailActivity
        for (Object item : comments(page)) {
            if (item instanceof CommentsBean && "第一条评论12b".equals(((CommentsBean) item).getContent())) {
                bean = (CommentsBean) item;
            }
        }
        final CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent(page, CommentDetailActivity.class).putExtra("COMMENT_BEAN", bean)).setup().get();
        waitUntil(() -> "第一条评论12b".equals(((TextView) detail.findViewById(R.id.tv_text)).getText().toString()));
        assertEquals("新读者12b", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The author is told in the notices (NotifyAdapter reads the comment from Msg.comment).
        JSONObject notice = api(author, "notify/list", "type=1&page=0&size=10").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("第一条评论12b", notice.getJSONObject("comment").getString("content"));
    }

    @Test
    public void aLikeCountsOnce() throws Exception {
        String author = TestSupport.register("13912000005", "文章作者12c");
        String id = publish(author, "{\"title\":\"点赞测试12c\",\"freeContent\":\"正文。\"}");
        SessionPrefs.setToken(TestSupport.register("13912000006", "新读者12c"));
        final ArticleDetailActivity page = open(id);
        final TextView count = (TextView) page.findViewById(R.id.tv_praise_count);
        page.findViewById(R.id.ll_praise).performClick();
        waitUntil(() -> "1".equals(count.getText().toString()));
        page.findViewById(R.id.ll_praise).performClick();
        waitUntil(() -> "重复点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api(author, "article/getArticle", "id=" + id).getJSONObject("data").getInt("favoriteCount"));
    }

    @Test
    public void paidContentOpensOnlyWithEnoughGoldBeans() throws Exception {
        String author = TestSupport.register("13912000007", "文章作者12d");
        String dear = publish(author, "{\"title\":\"贵的12d\",\"freeContent\":\"免费部分。\",\"free\":false,\"price\":0.02,\"payContent\":\"付费推荐A\"}");
        String cheap = publish(author, "{\"title\":\"便宜的12d\",\"freeContent\":\"免费部分。\",\"free\":false,\"price\":0.01,\"payContent\":\"付费推荐B\"}");
        SessionPrefs.setToken(TestSupport.register("13912000008", "新读者12d"));
        // The day's first article gives 1 gold bean: too few for 2, enough for 1.
        final ArticleDetailActivity page = open(dear);
        Dialog pay = payDialog(page, "剩余 1 个金豆");
        pay.findViewById(R.id.tv_confirm_pay).performClick(); // WeChat Pay, the preselected row: unpaid
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.rl_jin_pay).performClick();
        assertEquals("您的金豆不够购买当前文章,请使用其他支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_pay).getVisibility());
        assertFalse(text(page.findViewById(R.id.ll_pay_content)).contains("付费推荐A"));

        final ArticleDetailActivity other = open(cheap);
        pay = payDialog(other, "剩余 1 个金豆");
        pay.findViewById(R.id.rl_jin_pay).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        waitUntil(() -> text(other.findViewById(R.id.ll_pay_content)).contains("付费推荐B"));
        assertEquals(View.GONE, other.findViewById(R.id.ll_pay).getVisibility());
        assertEquals(0, api(SessionPrefs.getToken(), "userInfo", "").getJSONObject("data").getInt("virtualMoney"));
    }

    @Test
    public void theAuthorDeliversToAnAlbumAndLeavesThePageAsItReloads() throws Exception {
        String author = TestSupport.register("13912000009", "文章作者12e");
        String id = publish(author, "{\"title\":\"投递测试12e\",\"freeContent\":\"{{$img:http://image.example/12e.png}}\"}");
        api(author, "user/subscribeSpecial", "specialId=116&subscribe=true");
        SessionPrefs.setToken(author);
        UserSession.getInstance().refresh(); // as after logging in
        waitUntil(() -> GoldenBallApplication.userInfo != null && "文章作者12e".equals(GoldenBallApplication.userInfo.getNickName()));
        final ActivityController<ArticleDetailActivity> page = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", id)).setup();
        waitUntil(() -> page.get().findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        page.get().findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_shot_to_album).performClick();
        page.pause().stop();
        ChooseAlbumActivity albums = TestSupport.startedActivity();
        final RecyclerView list = (RecyclerView) albums.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        Publishing.tapRow(list, R.id.tv_name, "篮球技巧");
        albums.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> "投递成功".equals(ShadowToast.getTextOfLatestToast()));
        page.restart().resume().pause().stop().destroy(); // back on the page, and off it before its reload answers
        final java.lang.reflect.Field article = ArticleDetailActivity.class.getDeclaredField("article");
        article.setAccessible(true);
        final Object shown = article.get(page.get());
        waitUntil(() -> article.get(page.get()) != shown);
    }

    // ---- helpers ----

    private static ArticleDetailActivity open(String id) throws Exception {
        TestSupport.startServer();
        final ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", id)).setup().get();
        waitUntil(() -> page.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return page;
    }

    private static Dialog payDialog(ArticleDetailActivity page, final String balance) throws Exception {
        page.findViewById(R.id.tv_buy).performClick();
        final Dialog pay = ShadowDialog.getLatestDialog();
        waitUntil(() -> balance.equals(((TextView) pay.findViewById(R.id.tv_money)).getText().toString()));
        return pay;
    }

    private static List comments(ArticleDetailActivity page) throws Exception {
        java.lang.reflect.Field f = ArticleDetailActivity.class.getDeclaredField("comments");
        f.setAccessible(true);
        return (List) f.get(page);
    }

    private static int row(RecyclerView feed, String id) throws Exception {
        java.lang.reflect.Field f = feed.getAdapter().getClass().getDeclaredField("items");
        f.setAccessible(true);
        List items = (List) f.get(feed.getAdapter());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Article && id.equals(((Article) items.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** All the text a view tree shows. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static String publish(String token, String content) throws Exception {
        return api(token, "article/publish", "content=" + URLEncoder.encode(content, "UTF-8")).getJSONObject("data").getString("id");
    }

    private static JSONObject api(String token, String route, String form) throws Exception {
        return TestSupport.call(route, token, form);
    }
}
