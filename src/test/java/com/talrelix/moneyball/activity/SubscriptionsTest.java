/*
 * Exercises subscriptions as freshly registered users see them, covering album subscribe and
 * unsubscribe, following authors, push switches and the paid push offer, search, a home-page
 * background, and an album group. Each test registers its users through newUser, which also keeps
 * SessionPrefs and GoldenBallApplication.userInfo on the newest user, so later calls and screens
 * act as that user. Data is set up through call against the server, and screens are built with
 * open. Results are then read back by visible text with find, shows, row, tap and click, and
 * checked again through list on the server. The tall screen qualifier lets lists lay out many
 * rows, because find matches only views that are shown.
 */
package com.talrelix.moneyball.activity;

import static com.talrelix.moneyball.TestSupport.startedActivity;
import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.my.OpenMorePushActivity;
import com.talrelix.moneyball.activity.my.PushActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import unnamed.SessionPrefs;
import unnamed.UserSession;

/** Subscribing to albums and authors as new users try it; the helpers serve WechatPublicActivityTest too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SubscriptionsTest {
    /**
     * Shared counter for unique mobiles and titles; newUser advances it, and tests read it into
     * tags so their data is not confused with other runs.
     */
    private static int next = (int) (System.nanoTime() % 9000);

    @Test
    public void subscribingOnAnAlbumPageListsItInMySubscriptionsUntilUnsubscribed() throws Exception {
        newUser("owner");
        // Read after newUser advanced next, so it differs from the owner's number.
        String title = "sub-album" + next;
        String album = call("special/add", "title", title, "desc", "d").getJSONObject("data").getString("id");
        String me = newUser("reader");
        TextView subscribe = (TextView) open(ThematicDetailsActivity.class, album).findViewById(R.id.tv_attention);
        // Waiting also for the label to be shown makes sure the page has loaded and the button can
        // be clicked.
        waitUntil(() -> "+ 订阅".contentEquals(subscribe.getText()) && subscribe.isShown());
        subscribe.performClick();
        waitUntil(() -> "已订阅".contentEquals(subscribe.getText()));

        View mine = open(SubscribeActivity.class, null).findViewById(R.id.recycler_album);
        waitUntil(() -> shows(mine, title));
        View home = open(MyHomePageActivity.class, me).findViewById(R.id.recycler_view);
        waitUntil(() -> home.findViewById(R.id.tv_attention_special_count) != null);
        // tap walks up from the count text to the view that holds the click listener.
        tap(home.findViewById(R.id.tv_attention_special_count));
        SubAlbumActivity subAlbums = startedActivity();
        waitUntil(() -> shows(subAlbums.findViewById(R.id.recycler_view), title));

        // The detail activity is still alive, so its same button now unsubscribes.
        subscribe.performClick();
        waitUntil(() -> "+ 订阅".contentEquals(subscribe.getText()));
        // A new SubAlbumActivity loads afresh, and its whole window is searched for the empty-list
        // text.
        View after = open(SubAlbumActivity.class, null).getWindow().getDecorView();
        waitUntil(() -> shows(after, "还没有订阅专辑"));
    }

    @Test
    public void followingAnAuthorListsHimInMySubscriptionsUntilUnfollowed() throws Exception {
        String author = newUser("author");
        String nick = GoldenBallApplication.userInfo.getNickName();
        newUser("fan");
        PersonalHomePageActivity page = open(PersonalHomePageActivity.class, author);
        TextView follow = (TextView) page.findViewById(R.id.tv_attention), name = (TextView) page.findViewById(R.id.tv_name);
        // Reading nick right after the author registered keeps the author's name, before fan
        // replaces userInfo.
        waitUntil(() -> nick.contentEquals(name.getText()) && "关注".contentEquals(follow.getText())); // it reads 关注 before the page loads
        follow.performClick();
        waitUntil(() -> "已关注".contentEquals(follow.getText()));

        SubscribeActivity mine = open(SubscribeActivity.class, null);
        // Switches the subscriptions screen to the people list before reading it.
        mine.findViewById(R.id.tv_attention_person).performClick();
        View people = mine.findViewById(R.id.recycler_attention_person);
        waitUntil(() -> shows(people, nick));
        row(people, nick).findViewById(R.id.tv_media_attention).performClick();
        waitUntil(() -> !shows(people, nick));
        // The server now holds no followed media for the fan.
        assertEquals(0, list("user/listSubscribeMedia").length());
    }

    @Test
    public void aPushSwitchIsKeptAndPastTheLimitMorePushIsOffered() throws Exception {
        newUser("owner");
        String[] ids = new String[6];
        String tag = "-" + next;
        // Six albums, each titled with its index and this test's tag.
        for (int i = 0; i < 6; i++) ids[i] = call("special/add", "title", "push" + i + tag).getJSONObject("data").getString("id");
        newUser("pusher");
        // Several ids can be subscribed in one request, joined with commas.
        call("user/subscribeSpecial", "specialId", String.join(",", ids), "subscribe", "true");

        View albums = open(SubscribeActivity.class, null).findViewById(R.id.recycler_album);
        waitUntil(() -> shows(albums, "push0" + tag));
        // Turning on push from the subscriptions list confirms with a toast.
        row(albums, "push0" + tag).findViewById(R.id.tv_open_special_push).performClick();
        waitUntil(() -> "推送已开启".equals(ShadowToast.getTextOfLatestToast()));

        View pushList = open(PushActivity.class, null).findViewById(R.id.recycler_album);
        waitUntil(() -> shows(pushList, "push5" + tag));
        // An album with push on offers to turn it off.
        assertEquals("关闭推送", ((TextView) row(pushList, "push0" + tag).findViewById(R.id.tv_attention)).getText().toString());
        // Turns on push for albums 1 to 4 through the server, so five albums push before the sixth
        // is tapped.
        for (int i = 1; i < 5; i++) call("user/pushSpecial", "specialId", ids[i], "push", "true");
        row(pushList, "push5" + tag).findViewById(R.id.tv_attention).performClick();
        // Tapping the sixth album opens another screen instead of turning its push on.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The sixth album in the server's list stays without push.
        assertFalse(list("special/listSubscribeSpecial").getJSONObject(5).getBoolean("push"));

        OpenMorePushActivity more = startedActivity();
        // Waits until the price has loaded before choosing the monthly plan.
        waitUntil(() -> ((TextView) more.findViewById(R.id.tv_month_price)).length() > 0);
        more.findViewById(R.id.rl_month).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_pay).performClick();
        // No payment completes in the test, so the confirm step ends in this toast.
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twoQuickUnsubscribesRemoveTheTwoAlbumsTapped() throws Exception {
        newUser("owner");
        String tag = "-" + next, ids = "";
        for (int i = 0; i < 3; i++) ids += call("special/add", "title", "quit" + i + tag).getJSONObject("data").getString("id") + ",";
        newUser("quitter");
        // Drops the trailing comma from the id list.
        call("user/subscribeSpecial", "specialId", ids.substring(0, ids.length() - 1), "subscribe", "true");

        View albums = open(SubscribeActivity.class, null).findViewById(R.id.recycler_album);
        waitUntil(() -> shows(albums, "quit0" + tag) && shows(albums, "quit1" + tag) && shows(albums, "quit2" + tag));
        // Both row views are taken before any removal, so the second tap goes to the view that
        // held the second album at that moment.
        View first = ((RecyclerView) albums).getChildAt(0), second = ((RecyclerView) albums).getChildAt(1);
        first.findViewById(R.id.tv_cancel_attention).performClick();
        while (list("special/listSubscribeSpecial").length() != 2) Thread.sleep(20); // its answer waits on the main thread
        second.findViewById(R.id.tv_cancel_attention).performClick();
        // Two of the three albums are gone from the list.
        waitUntil(() -> ((RecyclerView) albums).getAdapter().getItemCount() == 1);
        // The album the server still holds must be the one shown, not some other row left behind.
        String kept = list("special/listSubscribeSpecial").getJSONObject(0).getString("title");
        assertTrue(kept + " stays shown", shows(albums, kept));
    }

    @Test
    public void anAlbumWithoutCoverDoesNotShowTheCoverOfTheAlbumUnsubscribedAboveIt() throws Exception {
        newUser("owner");
        String tag = "-" + next;
        String covered = call("special/add", "title", "cover" + tag, "imgSrc", "seed/album101.png").getJSONObject("data").getString("id");
        String bare = call("special/add", "title", "bare" + tag).getJSONObject("data").getString("id");
        newUser("reader");
        call("user/subscribeSpecial", "specialId", covered + "," + bare, "subscribe", "true");

        View albums = open(SubscribeActivity.class, null).findViewById(R.id.recycler_album);
        waitUntil(() -> shows(albums, "bare" + tag));
        ImageView cover = (ImageView) row(albums, "cover" + tag).findViewById(R.id.img_avatar);
        // Glide keeps its request in the view's tag, so its completion shows the cover has loaded.
        waitUntil(() -> ((Request) cover.getTag()).isComplete());
        Drawable shown = cover.getDrawable();
        row(albums, "cover" + tag).findViewById(R.id.tv_cancel_attention).performClick();
        waitUntil(() -> !shows(albums, "cover" + tag));
        // After removal, the bare album's row must not carry the same drawable object as the
        // removed cover.
        assertNotSame(shown, ((ImageView) row(albums, "bare" + tag).findViewById(R.id.img_avatar)).getDrawable());
    }

    @Test
    public void aWordOfTitlesFindsTheAlbumArticleAndUserAndMoreListsTheRest() throws Exception {
        String me = newUser("格斗");
        String nick = GoldenBallApplication.userInfo.getNickName();
        // Four articles whose titles share the search word and carry the user id, so they are
        // unique to this test.
        for (int i = 1; i <= 4; i++) call("article/publish", "content", "{\"title\":\"格斗" + i + "-" + me + "\"}");
        SearchActivity search = open(SearchActivity.class, null);
        EditText input = (EditText) search.findViewById(R.id.et_search);
        input.setText("格斗");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View found = search.findViewById(R.id.recycler_view);
        // The user matches because the nickname starts with the search word.
        waitUntil(() -> shows(found, "格斗之王") && shows(found, nick) && shows(found, "点击查看更多动态"));
        int articles = 0;
        for (int i = 1; i <= 4; i++) articles += shows(found, "格斗" + i + "-" + me) ? 1 : 0;
        // The first results page shows only three of the four articles, along with the link to
        // more.
        assertEquals(3, articles);

        click(found, "点击查看更多动态");
        // The screen behind the link lists every article, including the fourth.
        View rest = ((Activity) startedActivity()).findViewById(R.id.recycler_view);
        waitUntil(() -> shows(rest, "格斗4-" + me));
        for (int i = 1; i <= 3; i++) assertTrue(shows(rest, "格斗" + i + "-" + me));
    }

    @Test
    public void aFoundUserRowReboundFromMineOffersToFollow() throws Exception {
        newUser("搏击");
        // other is the first user's nickname, saved before the second newUser replaces userInfo.
        String other = GoldenBallApplication.userInfo.getNickName();
        newUser("搏击");
        String nick = GoldenBallApplication.userInfo.getNickName();
        SearchActivity search = open(SearchActivity.class, null);
        EditText input = (EditText) search.findViewById(R.id.et_search);
        input.setText("搏击");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recycler_view);
        waitUntil(() -> shows(found, nick) && shows(found, other));
        // Takes the holder that shows the current user's own row.
        RecyclerView.ViewHolder holder = found.getChildViewHolder(row(found, nick)); // a recycled row
        // Rebinding it to the other user's position must show the follow button again.
        found.getAdapter().bindViewHolder(holder, found.getChildAdapterPosition(row(found, other)));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_attention).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBackgroundChosenOnMyHomePageIsShownAfterARestart() throws Exception {
        String me = newUser("back");
        MyHomePageActivity home = open(MyHomePageActivity.class, me);
        waitUntil(() -> home.findViewById(R.id.rl).isShown());
        home.findViewById(R.id.appbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_change).performClick();
        ChooseBackgroundActivity choose = startedActivity();
        waitUntil(() -> shows(choose.findViewById(R.id.recycler_view), "看台"));
        choose.findViewById(R.id.tv_confirm).performClick();
        // Confirming with nothing selected only shows this toast.
        assertEquals("请选择一张背景", ShadowToast.getTextOfLatestToast());
        click(choose.findViewById(R.id.recycler_view), "看台");
        choose.findViewById(R.id.tv_confirm).performClick();
        // The chooser's result code and intent are passed to the home page by hand.
        shadowOf(home).receiveResult(new Intent(home, ChooseBackgroundActivity.class), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Polls the server until the chosen image is stored as the user's background.
        waitUntil(() -> "seed/back2.png".equals(call("user/" + me).getJSONObject("data").getString("backgroundImgUrl")));

        ImageView background = (ImageView) open(MyHomePageActivity.class, me).findViewById(R.id.iv_parallax);
        Bitmap chosen = BitmapFactory.decodeStream(new URL("http://image.app-server.example/seed/back2.png").openStream());
        // The centre pixel of the chosen image serves as its fingerprint.
        int color = chosen.getPixel(chosen.getWidth() / 2, chosen.getHeight() / 2);
        waitUntil(() -> {
            // Assumes the parallax view holds a BitmapDrawable once the image has loaded.
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == color;
        });
    }

    @Test
    public void aBannersAlbumGroupShowsItsAlbumsBySection() throws Exception {
        newUser("group");
        SpecialGroupActivity group = open(SpecialGroupActivity.class, "1"); // the seed's banner of type 5
        View albums = group.findViewById(R.id.recycler_view);
        waitUntil(() -> shows(albums, "意甲战术板"));
        assertTrue(shows(group.findViewById(R.id.tv_title), "联赛专辑合集") && shows(albums, "英超数据控") && shows(albums, "德甲与意甲"));
    }

    public static String newUser(String nickPrefix) throws Exception {
        // The mobile number is seven fixed digits plus next as four digits; next = 42 gives
        // 13913130042 and nickname owner0042, from substring(7).
        String mobile = "1391313" + String.format("%04d", next++ % 10000);
        SessionPrefs.setToken(TestSupport.register(mobile, nickPrefix + mobile.substring(7)));
        // The refresh loads userInfo asynchronously, and the wait below checks it belongs to the
        // new mobile.
        UserSession.getInstance().refresh();
        waitUntil(() -> GoldenBallApplication.userInfo != null && mobile.equals(GoldenBallApplication.userInfo.getUserName()));
        // The user id is stored only after userInfo has loaded.
        SessionPrefs.setUserId(GoldenBallApplication.userInfo.getId());
        return GoldenBallApplication.userInfo.getId();
    }

    public static JSONObject call(String route, String... kv) throws Exception {
        JSONObject reply = TestSupport.call(route, SessionPrefs.getToken(), TestSupport.form(kv));
        // Any reply whose code is not 200 fails the test, with the route and the reply in the
        // message.
        if (reply.optInt("code") != 200) throw new AssertionError(route + ": " + reply);
        return reply;
    }

    public static JSONArray list(String route) throws Exception {
        // Pages of lists come back under data.list.
        return call(route).getJSONObject("data").getJSONArray("list");
    }

    public static <T extends Activity> T open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The id extra is added only when an id is given; the activity is taken through the full
        // setup lifecycle.
        return Robolectric.buildActivity(screen, id == null ? intent : intent.putExtra("id", id)).setup().get();
    }

    public static View find(View view, String text) {
        // Depth first, returns the first shown TextView whose text contains the given text
        // anywhere, not only as its whole text.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    public static View row(View list, String text) {
        // Climbs from the matching text to the item view whose parent is the RecyclerView; the
        // text must exist below list.
        View v = find(list, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    public static void click(View root, String text) {
        // The text must be shown under root, because tap starts from the view that find returns.
        tap(find(root, text));
    }
}
