/*
 * Checks the match tab against the test server's seeded matches: today's list with one holder type
 * per match state, the lists for yesterday and tomorrow, and a match's detail screen with its
 * three tabs of analyses. row creates and binds a holder for any position, text reads one TextView
 * from it, and tab moves the detail pager to a tab and joins the titles its list shows once
 * loaded. Each test starts the server, signs in a seeded account and opens the match tab with
 * rb_match before it reads fragments[2].
 */
package com.talrelix.moneyball.activity;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.adapter.MatchAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchTabTest {

    /** Row i of the match list as the list binds it (a small screen lays out only the first rows). */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        // Creating and binding by hand gives the holder class the adapter picks for the item,
        // which the tests check with instanceof.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        // The id must exist on the row and be a TextView.
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersMatchesByDayWithScoresAndStates() throws Exception {
        TestSupport.startServer();
        TestSupport.login("13800000005", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_match).performClick();
        RecyclerView list = (RecyclerView) main.fragments[2].getView().findViewById(R.id.recycler_view);
        // today: 德甲 ended 3:2, NBA second half 98:95, 英超 first half 1:0, 中超 and 意甲 not started
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // Positions follow the order in the comment above: 0 ended, 1 and 2 in progress, 3 not
        // started.
        RecyclerView.ViewHolder ended = row(list, 0), live = row(list, 2), coming = row(list, 3);
        assertTrue(ended instanceof MatchAdapter.EndViewHolder);
        // The home team, score and guest team are joined with single spaces to compare them as one
        // string.
        assertEquals("拜仁慕尼黑 3:2 多特蒙德", text(ended, R.id.tv_home_team) + " " + text(ended, R.id.tv_score)
                + " " + text(ended, R.id.tv_guest_team));
        assertTrue(row(list, 1) instanceof MatchAdapter.InProgressViewHolder);
        assertTrue(live instanceof MatchAdapter.InProgressViewHolder);
        assertEquals("1:0", text(live, R.id.tv_score));
        assertTrue(coming instanceof MatchAdapter.NotStartedViewHolder);
        // A match that has not started shows VS instead of a score.
        assertEquals("VS", text(coming, R.id.tv_score));

        main.findViewById(R.id.tv_yesterday).performClick();
        // The count alone could match an earlier list, so the first row's home team must change as
        // well.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && "利物浦".equals(text(row(list, 0), R.id.tv_home_team)));
        assertEquals("2:1", text(row(list, 0), R.id.tv_score));

        main.findViewById(R.id.tv_tomorrow).performClick();
        // Yesterday's list also had 2 rows, so only the new first row shows that tomorrow's list
        // has arrived.
        waitUntil(() -> "巴塞罗那".equals(text(row(list, 0), R.id.tv_home_team)));
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 1) instanceof MatchAdapter.NotStartedViewHolder);
    }

    /** The titles that tab i of the match detail lists, once its fragment has loaded them. */
    private static String tab(MatchDetailActivity detail, int i, int count) throws Exception {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        // Selecting the item is what makes the pager create and show that tab's fragment.
        pager.setCurrentItem(i); // a swipe to the tab
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // A tab's view exists only after it is shown, and its list fills asynchronously, so the
        // wait covers both.
        waitUntil(() -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == count);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        StringBuilder titles = new StringBuilder();
        for (int k = 0; k < count; k++) {
            // Titles are joined with " | " between them; for count 2 this gives "A | B".
            titles.append(k == 0 ? "" : " | ").append(text(row(list, k), R.id.tv_title));
        }
        return titles.toString();
    }

    @Test
    public void aMatchOpensItsDetailWithTheAnalysesInItsTabs() throws Exception {
        TestSupport.startServer();
        TestSupport.login("13800000005", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_match).performClick();
        main.findViewById(R.id.tv_tomorrow).performClick();
        RecyclerView list = (RecyclerView) main.fragments[2].getView().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && "巴塞罗那".equals(text(row(list, 0), R.id.tv_home_team)));
        // The first row of tomorrow's list is the match opened here.
        row(list, 0).itemView.performClick();
        MatchDetailActivity detail = TestSupport.startedActivity();
        // The detail's header puts two spaces on each side of VS.
        assertEquals("巴塞罗那  VS  皇家马德里", ((TextView) detail.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("未开始", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        // home 巴塞罗那: the analysis of this match; guest 皇家马德里: that and the news tagged with the team
        assertEquals("巴萨 vs 皇马 明日前瞻", tab(detail, 0, 1));
        assertEquals("巴萨 vs 皇马 明日前瞻 | 皇马官方宣布新援加盟", tab(detail, 1, 2));
        assertEquals("巴萨 vs 皇马 明日前瞻", tab(detail, 2, 1));
    }
}
