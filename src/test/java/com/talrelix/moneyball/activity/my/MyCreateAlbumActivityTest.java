/*
 * Exercises the my-albums screen against the stub server. One test creates an album through
 * CreateAlbumActivity with a cover from the camera: it forces a failed upload by swapping the
 * saved token, then meets a name clash, then succeeds, and checks the new row's review marker. The
 * other sets up two pending article deliveries with direct server calls and approves both back to
 * back, checking that the examine list empties. Publishing's helpers tap rows by their text and
 * answer the crop screen.
 */
package com.talrelix.moneyball.activity.my;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.publish.Publishing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import unnamed.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class MyCreateAlbumActivityTest {

    /** A new album with a cover from the camera: a failed cover upload closes its dialog, a taken name is refused (1050); the new one waits for review in my albums. */
    @Test
    public void anAlbumMadeWithACoverWaitsForReviewInMyAlbums() throws Exception {
        TestSupport.startServer();
        // Signed in as 13800000001, so the album list and the created album belong to that
        // account.
        TestSupport.login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
        ActivityController<MyCreateAlbumActivity> controller = Robolectric.buildActivity(MyCreateAlbumActivity.class).setup();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        // Rows come from the server; the list must be loaded before the create row is searched
        // for.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        Publishing.tapRow(list, R.id.tv_text, "创建新专辑");
        final CreateAlbumActivity create = TestSupport.startedActivity();
        ((EditText) create.findViewById(R.id.et_album_name)).setText("英超前瞻");
        ((EditText) create.findViewById(R.id.et_album_describe)).setText("周末看球的笔记");
        create.findViewById(R.id.rl_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        // The camera intent is taken from the application's queue of started activities.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the camera app saves its picture where the app asked it to (EXTRA_OUTPUT, through the file provider)
        Files.copy(Publishing.picture("cover.png").toPath(), new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with no data intent: the app reads the cover from the file copied just above.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        Publishing.answer(create, TestSupport.startedActivity()); // the crop screen

        // The real token is kept so it can be put back after the forced failure.
        String token = SessionPrefs.getToken();
        SessionPrefs.setToken("expired"); // the upload token is refused, so the cover upload fails
        create.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, the latest dialog is no longer showing, so the next confirm
        // starts afresh.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SessionPrefs.setToken(token);
        create.findViewById(R.id.btn_confirm).performClick();
        // "英超前瞻" is refused as already taken, so the name is changed before the third try.
        waitUntil(() -> "专辑名称重复".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) create.findViewById(R.id.et_album_name)).setText("周末看球笔记");
        create.findViewById(R.id.btn_confirm).performClick();
        // A successful creation finishes CreateAlbumActivity and shows "创建专辑成功".
        waitUntil(create::isFinishing);
        assertEquals("创建专辑成功", ShadowToast.getTextOfLatestToast());

        // Cycling through pause and resume, as coming back to the screen does, leads to the list
        // growing past 8 rows, which the wait below needs.
        controller.pause().resume(); // back in my albums
        waitUntil(() -> list.getAdapter().getItemCount() > 8);
        View row = Publishing.tapRow(list, R.id.tv_name, "周末看球笔记");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv0).getVisibility()); // 审核中
    }

    /** Two deliveries approved one after the other, before the first reply: both leave the list. */
    @Test
    public void twoDeliveriesApprovedInARowBothLeaveTheList() throws Exception {
        // Two accounts are made through the server: the owner creates the album, and the author
        // publishes two articles whose specialIds name it, giving two pending deliveries.
        String owner = TestSupport.register("13917180001", "专辑主人18a");
        String album = TestSupport.call("special/add", owner, TestSupport.form("title", "投递专辑18a", "desc", "审核"))
                .getJSONObject("data").getString("id");
        String author = TestSupport.register("13917180002", "投递作者18b");
        for (String title : new String[] {"投递一18b", "投递二18b"}) {
            // The content is a JSON string built by joining text, so titles must hold no quote
            // characters.
            TestSupport.call("article/publish", author, TestSupport.form("content",
                    "{\"title\":\"" + title + "\",\"freeContent\":\"正文。\",\"specialIds\":\"" + album + "\"}"));
        }
        TestSupport.login("13917180001", "123456");
        MyCreateAlbumActivity my = Robolectric.buildActivity(MyCreateAlbumActivity.class).setup().get();
        final RecyclerView examine = (RecyclerView) my.findViewById(R.id.recycler_view_examine);
        // Both deliveries must be in the examine list before they are approved.
        waitUntil(() -> examine.getAdapter().getItemCount() == 2);
        // Measuring and laying out at 1080×2000 makes the RecyclerView create its child views;
        // without a layout pass getChildAt would find no rows.
        examine.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        examine.layout(0, 0, 1080, 2000);
        // Both taps happen back to back, before any reply is handled, so the second uses child 1
        // as it still stands.
        examine.getChildAt(0).findViewById(R.id.tv_yes).performClick();
        examine.getChildAt(1).findViewById(R.id.tv_yes).performClick();
        // The examine list is hidden once its last item leaves.
        waitUntil(() -> examine.getVisibility() == View.GONE);
        assertEquals(0, examine.getAdapter().getItemCount());
    }
}
