/*
 * Drives MainActivity against the local test server: the feed's first and next page, the discover
 * tab's banners and lists, launches with no session, an expired one or a second launcher intent,
 * the publish buttons, and recreation. Expected content comes from the same server through api,
 * with the token that login returned, and is compared with what rows show. row binds any position
 * by hand and text flattens a row's text, so rows below the screen can be matched as well. setUp
 * starts the server before every test.
 */
package com.talrelix.moneyball.activity;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.loginRegister.LoginActivity;
import com.talrelix.moneyball.activity.loginRegister.WelcomeActivity;
import com.talrelix.moneyball.activity.publish.EditAnalyseActivity;
import com.talrelix.moneyball.activity.publish.EditIdeaActivity;
import com.talrelix.moneyball.activity.publish.EditInfoActivity;
import com.talrelix.moneyball.fragment.DiscoverFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Every test needs the server, including the ones that never sign in.
        TestSupport.startServer();
    }

    @Test
    public void feedShowsTheServersArticlesAndLoadsTheNextPageByNextEndTime() throws Exception {
        String token = TestSupport.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The same first page the feed asks for, fetched directly so its contents and nextEndTime
        // are known.
        JSONObject first = api("article/listIndexData", token).getJSONObject("data");
        JSONArray statuses = first.getJSONArray("statuses");
        int recommended = first.getJSONArray("recommendStatuses").length();
        // One row comes before the statuses, and when there are recommendations one more row comes
        // ahead of them; for example 10 statuses and 3 recommendations give 1 + 10 + 1 + 3 = 15
        // rows.
        final int count = 1 + statuses.length() + (recommended == 0 ? 0 : 1 + recommended);
        waitUntil(() -> feed.getAdapter().getItemCount() == count);
        for (int i = 0; i < statuses.length(); i++) {
            // Statuses start at position 1, after the leading row.
            assertTrue(row(feed, 1 + i).contains(shown(statuses.getJSONObject(i))));
        }
        // The next page is asked for with the first page's nextEndTime, which is what the feed
        // should do on a pull-up.
        JSONArray next = api("article/listIndexData?nextEndTime=" + first.getLong("nextEndTime"), token)
                .getJSONObject("data").getJSONArray("statuses");
        feed.scrollToPosition(count - 1);
        // Runs the scroll's queued work so the list is at its end before the swipe.
        shadowOf(Looper.getMainLooper()).idle();
        swipeUp(main.fragments[0].getView().findViewById(R.id.refreshLayout));
        // The load adds exactly the next page's statuses.
        waitUntil(() -> feed.getAdapter().getItemCount() == count + next.length());
        // the next page goes in above the recommendations
        assertTrue(row(feed, 1 + statuses.length()).contains(shown(next.getJSONObject(0))));
    }

    @Test
    public void discoverShowsTheBannersAndItsFourTabsLoadTheirLists() throws Exception {
        String token = TestSupport.login("13800000004", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_discover).performClick();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.id_viewpager);
        // The banner list as JSON text, searched below for each shown title as an exact "title"
        // pair.
        String titles = api("advertisement/list", token).getJSONArray("data").toString();
        waitUntil(() -> banners.getChildCount() > 0);
        for (int i = 0; i < banners.getChildCount(); i++) {
            CharSequence title = ((TextView) banners.getChildAt(i).findViewById(R.id.tv_title)).getText();
            assertTrue(title.length() > 0 && titles.contains("\"title\":\"" + title + "\""));
        }
        String[] routes = {"special/listHotSpecial", "special/listRecommendSpecial", "special/listNewSpecial", "user/listRedStar"};
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        DiscoverFragment discover = (DiscoverFragment) main.fragments[1];
        // The loop starts at 1 because tab 0 is tested elsewhere.
        for (int i = 1; i < routes.length; i++) { // the hot page: HotFragmentTest
            tabs.getTabAt(i).select();
            JSONArray list = api(routes[i] + "?page=1&size=10", token).getJSONObject("data").getJSONArray("list");
            final View page = discover.fragments[i].getView();
            // The page must show exactly as many rows as the server's first page of ten.
            waitUntil(() -> page != null && list(page).getAdapter().getItemCount() == list.length());
            JSONObject top = list.getJSONObject(0);
            // Album lists carry a title, while the red-star list has user rows that carry nickName
            // instead.
            assertTrue(routes[i], row(list(page), 0).contains(top.has("title") ? top.getString("title") : top.getString("nickName")));
        }
        // Counted before the view is rebuilt, to compare with the count afterwards.
        long scrolling = bannerScrollThreads();
        // Detaching and attaching again destroys the fragment's view and makes a new one, which
        // runs its banner setup a second time.
        main.getSupportFragmentManager().beginTransaction().detach(discover).attach(discover).commitNow(); // its view made anew
        waitUntil(() -> ((ViewPager) discover.getView().findViewById(R.id.id_viewpager)).getChildCount() > 0);
        assertTrue(bannerScrollThreads() <= scrolling); // the banners' auto-scroll thread is not started again
    }

    private static long bannerScrollThreads() {
        // Counts live threads whose stack holds a frame from any nested or anonymous class of
        // DiscoverFragment, since its class name starts with the fragment's name followed by $.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(DiscoverFragment.class.getName() + "$"))).count();
    }

    @Test
    public void withoutASessionTheLauncherShowsWelcomeAndAnExpiredOneGoesToLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no session, MainActivity finishes without adding a fragment.
        assertTrue(main.isFinishing() && main.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An expired token passes the start-up check but should be refused by the server.
        SessionPrefs.setToken("expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The move to LoginActivity follows the server's reply, so it is started later and from
        // the application, not from main.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The other tabs' replies to the expired token log out too: let them land here, not in the next test's session.
        Thread.sleep(2000);
        // Runs the main-thread work those late replies queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPublishButtonOpensItsEditorAfterTheRulesDialog() throws Exception {
        TestSupport.login("13800000004", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.rl_analyse, R.id.rl_idea, R.id.rl_info};
        Class<?>[] editors = {EditAnalyseActivity.class, EditIdeaActivity.class, EditInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Resets the flag every round, so each editor is opened from an unread state; the
            // assertion below checks that OK sets it.
            SessionPrefs.setRead(false);
            main.fragments[0].getView().findViewById(R.id.img_edit).performClick();
            // Tapping img_edit shows the release panel, and the test waits for it before choosing
            // a button.
            waitUntil(() -> main.findViewById(R.id.rl_release).getVisibility() == View.VISIBLE);
            main.findViewById(buttons[i]).performClick();
            // OK in the dialog leads on to the editor.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
            assertEquals(editors[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(SessionPrefs.isRead());
        }
    }

    @Test
    public void aSecondLaunchFromTheLauncherClosesCleanly() throws Exception {
        TestSupport.login("13800000004", "123456");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch);
        // Not being the task root makes this a second launch on top of a running task.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        // A second launch finishes at once and adds no fragments.
        assertTrue(controller.get().isFinishing());
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
        // Destroying must also succeed with no fragments present.
        controller.destroy();
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
        TestSupport.login("13800000004", "123456");
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // fragments it already held.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        int tabs = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Only fragments in the fl container are counted; 4 means the restored tab fragments
            // were reused and not added again.
            tabs += f.getId() == R.id.fl ? 1 : 0;
        }
        assertEquals(4, tabs);
    }

    /** Pulls the list up past its end, as a finger does. */
    private static void swipeUp(View layout) {
        // All six events share one down time, t, and each event comes 10 ms after the one before.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger starts one pixel above the bottom edge.
        float y = layout.getHeight() - 1;
        // 200 dp converted to pixels; at density 1 this is 200 px.
        float d = layout.getResources().getDisplayMetrics().density * 200;
        for (int i = 0; i <= 5; i++) {
            // Event 0 is the press, event 5 the release, and events 1 to 4 are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The finger rises by d/4 per move, and the release stays at the last move's height;
            // with h = 800 and d = 200 the y values are 799, 749, 699, 649, 599, 599.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, y - d * Math.min(i, 4) / 4, 0));
        }
    }

    /** The text the feed shows for an article: its title, or its digest when it has none. */
    private static String shown(JSONObject article) throws Exception {
        // An empty title counts as none.
        return article.getString("title").isEmpty() ? article.getString("digest") : article.getString("title");
    }

    private static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    /** All the text the list's row at position shows. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound outside the layout, so any position can be read whether
        // it is on screen or not.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView);
    }

    private static String text(View v) {
        // Walks the tree depth first, adding each TextView's text followed by "|"; a view that is
        // not a ViewGroup contributes only itself.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static JSONObject api(String path, String token) throws Exception {
        // null sends no form body.
        return TestSupport.call(path, token, null);
    }
}
