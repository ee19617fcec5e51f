/*
 * Checks that following a public account from its list changes that row's button, is saved on the
 * server, and that tapping the row opens the account's articles. The account setup, row lookup and
 * clicks come from the helpers in SubscriptionsTest, so this test follows that class's
 * conventions.
 */
package com.talrelix.moneyball.activity.my;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static com.talrelix.moneyball.activity.SubscriptionsTest.open;
import static com.talrelix.moneyball.activity.SubscriptionsTest.row;
import static com.talrelix.moneyball.activity.SubscriptionsTest.shows;

import android.view.View;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.SubscriptionsTest;
import com.talrelix.moneyball.activity.WechatDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatPublicActivityTest {

    @Test
    public void aFollowedAccountIsKeptAndItsRowOpensItsArticles() throws Exception {
        SubscriptionsTest.newUser("wx");
        View list = open(WechatPublicActivity.class, null).findViewById(R.id.recycler_view);
        waitUntil(() -> shows(list, "足球周刊"));
        row(list, "足球周刊").findViewById(R.id.tv_attention).performClick();
        // The button's change to 取消订阅 is awaited before the server is read, so the follow request
        // has already been answered.
        waitUntil(() -> shows(row(list, "足球周刊"), "取消订阅"));
        // The server's subscription list must mark its first entry as followed, not just the
        // button on screen.
        assertTrue(SubscriptionsTest.list("subscription/list").getJSONObject(0).getBoolean("attention"));
        SubscriptionsTest.click(list, "足球周刊");
        View articles = ((WechatDetailActivity) TestSupport.startedActivity()).findViewById(R.id.recycler_view);
        // Both articles are awaited, so a list that has only partly loaded does not pass.
        waitUntil(() -> shows(articles, "一周英超十佳球") && shows(articles, "转会窗口前瞻"));
    }
}
