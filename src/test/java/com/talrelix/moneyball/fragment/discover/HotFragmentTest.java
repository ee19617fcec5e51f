/*
 * Checks the Hot tab of the discover screen against the test server. The test starts the server
 * and signs in, asks the server for the first page of hot albums, builds the main screen, switches
 * to the discover tab and selects the tab whose text is the hot string. It then waits until the
 * list on the visible page has bound its first row. That row's name must equal the top album's
 * title, and tapping the name must start ThematicDetailsActivity with the album's id as the "id"
 * extra.
 */
package com.talrelix.moneyball.fragment.discover;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.fragment.DiscoverFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class HotFragmentTest {

    @Test
    public void hotPageShowsTheMostSubscribedAlbumFirstAndItsNameOpensTheAlbum() throws Exception {
        TestSupport.startServer();
        String token = TestSupport.login("13800000004", "123456");
        // page=1&size=10 asks for the first page, and getJSONObject(0) takes its first entry, the
        // album expected at the top of the list.
        JSONObject top = TestSupport.call("special/listHotSpecial?page=1&size=10", token, null)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_discover).performClick();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The tab is found by its text, not its position. When no tab matches, nothing is selected
        // and the pager keeps whatever page it was on.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(R.string.hot).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        // Index 1 of MainActivity.fragments is taken as the discover fragment. The page comes from
        // the pager's current item, so it follows the tab selected above.
        DiscoverFragment discover = (DiscoverFragment) main.fragments[1];
        Fragment page = discover.fragments[((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem()];
        // Polls until the page has a view and position 0 has a bound holder.
        // findViewHolderForAdapterPosition returns null until the row is laid out.
        waitUntil(() -> page.getView() != null && first(page) != null);
        TextView name = (TextView) first(page).itemView.findViewById(R.id.tv_name);
        assertEquals(top.getString("title"), name.getText().toString());
        name.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ThematicDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(top.getString("id"), next.getStringExtra("id"));
    }

    /**
     * Returns null while no holder is bound at adapter position 0.
     */
    private static RecyclerView.ViewHolder first(Fragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0);
    }
}
