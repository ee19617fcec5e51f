/*
 * Checks, starting from the feed, how an article's media opens: a video row starts
 * VideoPlayActivity playing its URL, and a picture row lays an ImageWatcher over the main screen.
 * Each test calls feedRow, which starts the test server, signs in a seeded account, builds
 * MainActivity and binds feed rows one at a time until it finds the wanted article. The test then
 * clicks that row's ll_img area. field reads private fields of the player and the viewer, so the
 * tests can check which URL each one was given.
 */
package com.talrelix.moneyball.activity;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedMediaTest {

    /** Signs in, opens the feed and returns the bound row of the untitled article whose text is digest. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder feedRow(String mobile, String digest) throws Exception {
        TestSupport.startServer();
        TestSupport.login(mobile, "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // fragments[0] is the feed tab's fragment, and its view holds the list.
        RecyclerView feed = (RecyclerView) main.fragments[0].getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = feed.getAdapter();
        // The feed fills asynchronously, so the loop below only runs once the server's articles
        // have arrived, not just a single row.
        waitUntil(() -> adapter.getItemCount() > 1);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by hand instead of being read from the laid-out
            // children, so articles below the screen are searched too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(feed, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView text = (TextView) row.itemView.findViewById(R.id.tv_content);
            // A row matches only if its view type is 6 and tv_content's whole text equals digest;
            // the first match is returned.
            if (adapter.getItemViewType(i) == 6 && digest.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("not in the feed: " + digest);
    }

    /**
     * getDeclaredField sees only members declared on cls itself and none it inherits, so cls must
     * be the class that declares the field, not a subclass of it.
     */
    private static Object field(Object o, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void theVideoOfAnArticleOpensThePlayerWithItsUrl() throws Exception {
        feedRow("13800000003", "库里今天的三分集锦").itemView.findViewById(R.id.ll_img).performClick();
        VideoPlayActivity player = TestSupport.startedActivity();
        IjkVideoView video = (IjkVideoView) player.findViewById(R.id.player);
        // The player holds the URL it was handed in its private url field.
        assertEquals("http://video.example/seed/v205.mp4", field(video, IjkVideoView.class, "url"));
        // Opening the player starts playback with no further tap.
        assertTrue(video.isPlaying());
        player.findViewById(R.id.iv_play).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.fullscreen).performClick(); // full screen turns the screen
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // a locked player keeps the screen on back and asks to unlock first
        player.findViewById(R.id.lock).performClick();
        // The lock was just turned on, so back only shows the toast and the activity keeps
        // running.
        player.onBackPressed();
        assertEquals("请先解锁屏幕！", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        // A second click on lock unlocks, after which back finishes the activity.
        player.findViewById(R.id.lock).performClick();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void afterBackFromLandscapeTheFullScreenButtonTurnsTheScreenAgain() throws Exception {
        feedRow("13800000003", "库里今天的三分集锦").itemView.findViewById(R.id.ll_img).performClick();
        VideoPlayActivity player = TestSupport.startedActivity();
        player.findViewById(R.id.thumb).performClick(); // the player goes full screen
        player.findViewById(R.id.fullscreen).performClick();
        // Back from landscape returns the screen to portrait.
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // The same button must turn the screen to landscape again on a second use, not only the
        // first time.
        player.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void aTappedPictureOpensTheViewerOnIt() throws Exception {
        RecyclerView.ViewHolder row = feedRow("13800000001", "今晚的国家德比谁来赢？");
        row.itemView.findViewById(R.id.ll_img).performClick();
        ViewGroup content = (ViewGroup) ((Activity) row.itemView.getContext()).findViewById(android.R.id.content);
        // The viewer is expected to be the last child added to the activity's content frame.
        ImageWatcher watcher = (ImageWatcher) content.getChildAt(content.getChildCount() - 1); // laid over the screen
        ViewPager pages = (ViewPager) watcher.getChildAt(0);
        List<?> urls = (List<?>) field(watcher, ImageWatcher.class, "urls");
        // The page on show is the current item, which indexes the watcher's urls list.
        assertEquals("http://image.example/seed/a204.png", urls.get(pages.getCurrentItem()).toString());
        // The article carries one picture, so the pager holds a single page.
        assertEquals(1, pages.getAdapter().getCount());
    }
}
