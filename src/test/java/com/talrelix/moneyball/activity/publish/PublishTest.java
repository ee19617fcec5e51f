/*
 * Publishes through the editor screens, started the way the app starts them, and reads the results
 * back with api. api sends whatever token SessionPrefs holds, so each read or delete acts as the
 * account that login signed in last. The server is started before every test and shared by all of
 * them, so each test deletes what it published. The picture picker is replaced by a Media list
 * handed to the editor as the picker's result. The camera screen is driven by touch events on its
 * record button and by a faked preview frame. release waits before every tap on publish.
 */
package com.talrelix.moneyball.activity.publish;

import static com.talrelix.moneyball.TestSupport.login;
import static com.talrelix.moneyball.TestSupport.startedActivity;
import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.dmcbig.mediapicker.entity.Media;
import com.google.gson.Gson;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.bean.ArticleDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.SessionPrefs;

/** The editors, as the app starts them; what they publish is read back from the server as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * The server is started before each test because the editors and api all talk to it.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** From the publish panel: an empty text is refused; an analysis with two pictures, a match and an album is published. */
    @Test
    public void anAnalysisShowsInTheFeedTheAlbumAndTheArticle() throws Exception {
        login("13800000003", "123456");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rl_analyse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick(); // the community rules, the first time
        final EditAnalyseActivity editor = startedActivity();
        // Publishing with an empty text must be refused with the input_content toast.
        release(editor);
        assertEquals(editor.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.et_title)).setText("湖人主场取胜的三个理由");
        final EditText text = (EditText) editor.findViewById(R.id.et_text);
        text.setText("内线优势明显，替补深度更好。");
        File picture = Publishing.picture("court.png");
        // Each pass adds one picture marker, so splitting the text on {{$img: gives i parts:
        // "a{{$img:x" splits into 2 after the first picture, and into 3 after the second.
        for (int i = 2; i <= 3; i++) { // the picker answers as its 完成 does
            editor.findViewById(R.id.rl_choose_img).performClick();
            ArrayList<Media> media = new ArrayList<>();
            media.add(new Media(picture.getPath(), picture.length()));
            // The picker's intent is taken from the application's started activities, and 19901026
            // is passed as the result code, with the chosen media under select_result.
            shadowOf(editor).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 19901026,
                    new Intent().putParcelableArrayListExtra("select_result", media));
            final int parts = i;
            // Waiting for the marker count means each upload has finished before the next picture
            // is picked.
            waitUntil(() -> text.getText().toString().split("\\{\\{\\$img:").length == parts);
        }
        editor.findViewById(R.id.rl_choose_match).performClick();
        final RecyclerView matches = (RecyclerView) startedActivity().findViewById(R.id.recycler_view);
        waitUntil(() -> matches.getAdapter().getItemCount() > 0);
        Publishing.tapRow(matches, R.id.tv_home_team, null);
        chooseAlbum(editor, "篮球技巧");
        // tv_deliver_theme shows how many albums are chosen, here one.
        waitUntil(() -> "1".contentEquals(((TextView) editor.findViewById(R.id.tv_deliver_theme)).getText()));
        // The match label is kept so it can be compared with the server's home VS guest team
        // names.
        String match = ((TextView) editor.findViewById(R.id.tv_choose_match)).getText().toString();
        release(editor);
        waitUntil(editor::isFinishing);

        // The newest entry in the feed is taken to be the article just published.
        JSONObject feed = api("article/listIndexData", null).getJSONArray("statuses").getJSONObject(0);
        String id = feed.getString("id");
        JSONObject article = api("article/getArticle?id=" + id, null);
        JSONObject inAlbum = api("special/116", null).getJSONArray("articles").getJSONObject(0);
        assertEquals("湖人主场取胜的三个理由", feed.getString("title"));
        assertEquals("内线优势明显，替补深度更好。", feed.getString("digest"));
        // The stored free content must match the editor text exactly, picture markers included.
        assertEquals(text.getText().toString(), article.getString("freeContentTag"));
        JSONArray pictures = article.getJSONArray("pictures");
        assertEquals(2, pictures.length());
        // The feed, the article and the album entry must all list the same two pictures in the
        // same order.
        assertEquals(pictures.toString(), feed.getJSONArray("pictures").toString());
        assertEquals(id, inAlbum.getString("id"));
        assertEquals(pictures.toString(), inAlbum.getJSONArray("pictures").toString());
        try (InputStream in = new URL(pictures.getString(1)).openStream()) {
            // The second picture's URL must serve exactly the bytes of the PNG that was picked, so
            // the upload kept it unchanged.
            assertArrayEquals(Publishing.PNG, in.readAllBytes());
        }
        JSONObject chosen = article.getJSONArray("matches").getJSONObject(0);
        assertEquals(match, chosen.getString("homeTeamName") + " VS " + chosen.getString("guestTeamName"));
        api("article/delete", "id=" + id); // the server is shared by all tests
    }

    /** A paid idea (no refund, a free teaser, ¥3; an amount of "." is refused) shows another account only its teaser. */
    @Test
    public void aPaidIdeaKeepsItsPaidPartLockedForOthers() throws Exception {
        login("13800000002", "123456");
        EditIdeaActivity editor = Robolectric.buildActivity(EditIdeaActivity.class).setup().get();
        editor.findViewById(R.id.ll_set_free).performClick();
        ArticleSetFreeActivity paid = startedActivity();
        // The no-refund option is chosen before the amount, and the later check reads it back as
        // payBack being false.
        paid.findViewById(R.id.rl_no_back).performClick();
        ((EditText) paid.findViewById(R.id.et_money)).setText(".");
        paid.findViewById(R.id.tv_confirm).performClick();
        // An amount of a bare dot is refused, and the settings screen stays open.
        assertEquals("请设置文章金额", ShadowToast.getTextOfLatestToast());
        assertFalse(paid.isFinishing());
        ((EditText) paid.findViewById(R.id.et_money)).setText("3");
        ((EditText) paid.findViewById(R.id.et_text)).setText("免费部分：看好主队不败。");
        paid.findViewById(R.id.tv_confirm).performClick();
        // The paid settings are returned to the editor as that screen's result, and only then is
        // the paid part typed.
        Publishing.answer(editor, paid);
        ((EditText) editor.findViewById(R.id.et_text)).setText("付费部分：比分二比一。");
        release(editor);
        waitUntil(editor::isFinishing);

        String id = api("article/listIndexData", null).getJSONArray("statuses").getJSONObject(0).getString("id");
        // The author reads back the paid part.
        assertEquals("付费部分：比分二比一。", api("article/getArticle?id=" + id, null).getString("payContentTag"));
        login("13800000005", "123456");
        JSONObject seen = api("article/getArticle?id=" + id, null);
        assertEquals("免费部分：看好主队不败。", seen.getString("freeContentTag"));
        // For the other account, the paid part comes back empty while the teaser and a price of 3
        // are still shown.
        assertEquals("", seen.getString("payContentTag"));
        assertFalse(seen.getBoolean("free") || seen.getBoolean("payBack"));
        assertEquals(3.0, seen.getDouble("price"), 0);
        // The author signs in again because api deletes with the current token.
        login("13800000002", "123456");
        api("article/delete", "id=" + id);
    }

    /** A picture whose upload token the server refuses (a session it no longer knows) ends with 上传失败, not a lasting 上传中. */
    @Test
    public void aRefusedUploadEndsWithAToast() throws Exception {
        login("13800000003", "123456");
        EditAnalyseActivity editor = Robolectric.buildActivity(EditAnalyseActivity.class).setup().get();
        // The token is replaced after the editor is built, so only the upload token request meets
        // a session the server does not know.
        SessionPrefs.setToken("expired");
        File picture = Publishing.picture("court.png");
        editor.findViewById(R.id.rl_choose_img).performClick();
        ArrayList<Media> media = new ArrayList<>();
        media.add(new Media(picture.getPath(), picture.length()));
        shadowOf(editor).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 19901026,
                new Intent().putParcelableArrayListExtra("select_result", media));
        waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the progress dialog must be closed, so the screen does not stay on
        // 上传中.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the editor's album chooser, taps the album named name (choosing or unchoosing it) and confirms. */
    private static void chooseAlbum(Activity editor, String name) throws Exception {
        editor.findViewById(R.id.rl_deliver_theme).performClick();
        ChooseAlbumActivity albums = startedActivity();
        final RecyclerView albumList = (RecyclerView) albums.findViewById(R.id.recycler_view);
        waitUntil(() -> albumList.getAdapter().getItemCount() > 0);
        // Tapping the named row toggles it, which lets one helper both choose and unchoose the
        // album.
        Publishing.tapRow(albumList, R.id.tv_name, name);
        albums.findViewById(R.id.tv_confirm).performClick();
    }

    /** In the idea editor an album is chosen (1), then unchosen again: no album is shown as chosen. */
    @Test
    public void anUnchosenAlbumLeavesNoneChosen() throws Exception {
        login("13800000003", "123456");
        EditIdeaActivity editor = Robolectric.buildActivity(EditIdeaActivity.class).setup().get();
        TextView chosen = (TextView) editor.findViewById(R.id.tv_deliver_theme);
        for (String expected : new String[]{"1", "未选择"}) {
            chooseAlbum(editor, "篮球技巧");
            // Idling the main looper applies the returned result before the label is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, chosen.getText().toString());
        }
    }

    /** The editor as the article page starts it: a fresh paid idea is changed (and stays paid); one 25 hours old is refused (1022). */
    @Test
    public void anEditWithinTwentyMinutesChangesTheArticleAndOneAfterIsRefused() throws Exception {
        login("13800000001", "123456");
        // The article is published directly on the server, as a paid idea with a price of 2, so
        // its age is only seconds when it is edited.
        String id = api("article/publish", "content=" + URLEncoder.encode("{\"type\":3,\"title\":\"\",\"free\":false,\"price\":2,"
                + "\"freeContent\":\"先看免费部分\",\"payContent\":\"赛前随想\"}", "UTF-8")).getString("id");
        // The editor starts on the paid part, so that is the text that is replaced; the free part,
        // the price and the paid flag must stay as they were.
        assertEquals("发布成功", edit(id, "赛前随想", "赛后补记：平局收场"));
        JSONObject edited = api("article/getArticle?id=" + id, null);
        assertEquals("赛后补记：平局收场", edited.getString("payContentTag"));
        assertEquals("先看免费部分", edited.getString("freeContentTag"));
        assertFalse(edited.getBoolean("free"));
        assertEquals(2.0, edited.getDouble("price"), 0);
        api("article/delete", "id=" + id);

        String before = api("article/getArticle?id=207", null).getString("freeContentTag"); // seeded, 25 hours old
        // The refusal toast is returned, and the free content read afterwards must be unchanged.
        assertEquals("文章超过20分钟后不能编辑", edit("207", before, "改不了的内容"));
        assertEquals(before, api("article/getArticle?id=207", null).getString("freeContentTag"));
    }

    /** From the idea editor: a tap takes a picture (201, uploaded into the text); a long press records, up to 30 s (202). */
    @Test
    public void aTapTakesAPictureAndALongPressRecordsAVideo() throws Exception {
        login("13800000002", "123456");
        // A back camera at id 0, turned 90 degrees, is registered so that the camera helper finds
        // a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditIdeaActivity editor = Robolectric.buildActivity(EditIdeaActivity.class).setup().get();
        editor.findViewById(R.id.rl_choose_take).performClick();
        final TakeCameraActivity photo = startedActivity();
        // A down event and an up event with no pause between them count as a tap, which asks for a
        // photo.
        press(photo, MotionEvent.ACTION_DOWN);
        press(photo, MotionEvent.ACTION_UP);
        // The Camera object is reached through the activity's cameraHelper field so that a preview
        // frame can be delivered to it.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(photo, "cameraHelper"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer has the size of a YUV 4:2:0 frame, 1.5 bytes per pixel; a 640×480 preview,
        // for example, would need 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // the next preview frame
        waitUntil(() -> photo.findViewById(R.id.rl_bottom2).getVisibility() == View.VISIBLE);
        photo.findViewById(R.id.iv_next).performClick();
        // 201 is the result code for a picture, as the test's comment above states.
        assertEquals(201, shadowOf(photo).getResultCode());
        Publishing.answer(editor, photo); // the editor uploads the picture
        final EditText text = (EditText) editor.findViewById(R.id.et_text);
        // The editor has uploaded the picture once a marker begins its text.
        waitUntil(() -> text.getText().toString().startsWith("{{$img:"));

        editor.findViewById(R.id.rl_choose_take).performClick();
        final TakeCameraActivity video = startedActivity();
        press(video, MotionEvent.ACTION_DOWN);
        // Under Robolectric this sleep advances the clock, so the hold passes the long-press
        // timeout and recording starts.
        SystemClock.sleep(ViewConfiguration.getLongPressTimeout());
        shadowOf(Looper.getMainLooper()).idle(); // recording
        // 31 seconds is more than the 30 second limit, so recording stops with the finger still
        // down.
        SystemClock.sleep(31000); // held past the limit: it stops by itself
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> video.findViewById(R.id.rl_bottom2).getVisibility() == View.VISIBLE);
        video.findViewById(R.id.iv_next).performClick();
        waitUntil(video::isFinishing);
        assertEquals(202, shadowOf(video).getResultCode());
        // 202 and a video_uri ending in .mp4 mark a recorded video.
        assertTrue(shadowOf(video).getResultIntent().getStringExtra("video_uri").endsWith(".mp4"));
    }

    /** Opens the idea editor on an article as the article page does, replaces text with changed and sends it; returns the toast. */
    private static String edit(String id, String text, String changed) throws Exception {
        // The article is read and turned into an ArticleDetail, which is passed as ARTICLE_INFO in
        // the same way the article page starts the editor.
        ArticleDetail article = new Gson().fromJson(api("article/getArticle?id=" + id, null).toString(), ArticleDetail.class);
        EditIdeaActivity editor = Robolectric.buildActivity(EditIdeaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditIdeaActivity.class).putExtra("ARTICLE_INFO", article)).setup().get();
        final EditText content = (EditText) editor.findViewById(R.id.et_text);
        // The text parameter is what the editor is expected to show for the article; waiting for
        // it ensures the article has loaded before the text is replaced.
        waitUntil(() -> text.contentEquals(content.getText()));
        content.setText(changed);
        release(editor);
        waitUntil(editor::isFinishing);
        // The toast is read after the editor has finished, so it reports how the send ended.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void release(Activity editor) throws Exception {
        Thread.sleep(1000); // the release button ignores a tap within a second of the last one
        editor.findViewById(R.id.tv_release).performClick();
    }

    private static void press(TakeCameraActivity camera, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the touch lands at (10,10) inside the button
        // with no meta keys.
        camera.findViewById(R.id.rb_start).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The data of the server's answer, asked as the signed-in app asks: GET, or POST with a form. */
    private static JSONObject api(String path, String form) throws Exception {
        // Any reply without a data object yields null rather than an error.
        return TestSupport.call(path, SessionPrefs.getToken(), form).optJSONObject("data");
    }
}
