/*
 * Drives the My tab and the screens it opens, with each test first signing up its own mobile
 * number through newUser so that accounts never clash between tests. Each test clicks real views,
 * waits with waitUntil for the asynchronous replies, and then checks both the screen and the
 * server's own record, read through call and profile. A screen started for a result is built by
 * hand from the intent its starter's shadow recorded. When it finishes, returnResult hands its
 * result code and intent back to the starter, so the starter can only update after the started
 * screen has finished. myTab builds a fresh MainActivity on every call, so what it shows is the
 * profile as loaded again from the server.
 */
package com.talrelix.moneyball.activity.my;

import static com.talrelix.moneyball.TestSupport.startedActivity;
import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import unnamed.BitmapUtils;

/** The My tab's jobs, each for a new account (password 123456). */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Test
    public void aNewNicknameIsKeptAndShownOnMyAndATakenOneIsRefused() throws Exception {
        newUser("13915000001", "新人一五");
        // myTab only returns once the tab has loaded the profile, so the edit button is pressed on
        // a tab that shows the server's data.
        myTab().findViewById(R.id.tv_edit).performClick();
        MyInfoSettingActivity settings = startedActivity();
        settings.findViewById(R.id.rl_name).performClick();
        // The nickname editor is started for a result, so its intent and request code are taken
        // from the settings screen's shadow instead of being started directly.
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        // Building the editor from the recorded intent passes along its extras, which is how the
        // current nickname reaches the field checked next.
        ChangeNickNameActivity edit = Robolectric.buildActivity(ChangeNickNameActivity.class, started.intent).setup().get();
        assertEquals("新人一五", text(edit, R.id.et_content));
        // The server reports this name as already taken; the expected toast shows that the refusal
        // comes from the server, not from a local rule.
        save(edit, R.id.et_content, "球探老王", R.id.tv_save);
        waitUntil(() -> "用户名重复，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A refused name must leave the editor open so that another name can be typed.
        assertFalse(edit.isFinishing());
        save(edit, R.id.et_content, "改名一五", R.id.tv_save);
        waitUntil(edit::isFinishing);
        // Only after the result is fed back does the settings screen refresh tv_name; the second
        // check then reads the name from a freshly built My tab.
        returnResult(settings, started, edit);
        assertEquals("改名一五", text(settings, R.id.tv_name));
        assertEquals("改名一五", text(myTab(), R.id.tv_name));
    }

    @Test
    public void aNicknameOfEighteenCharactersIsKept() throws Exception {
        String token = newUser("13915000010", "新人十五");
        ChangeNickNameActivity edit = Robolectric.setupActivity(ChangeNickNameActivity.class);
        save(edit, R.id.et_content, "一二三四五六七八九十一二三四五六七八", R.id.tv_save);
        waitUntil(edit::isFinishing);
        // The name is checked on the server rather than on screen, so all eighteen characters must
        // have been stored without being cut short.
        assertEquals("一二三四五六七八九十一二三四五六七八", profile(token).getString("nickName"));
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsInAndAWrongOldOneIsRefused() throws Exception {
        newUser("13915000002", "新人二五");
        Robolectric.setupActivity(MyInfoSettingActivity.class).findViewById(R.id.rl_change_password).performClick();
        ChangePasswordActivity change = startedActivity();
        ((EditText) change.findViewById(R.id.et_pwd)).setText("abc12345");
        ((EditText) change.findViewById(R.id.et_confirm_pwd)).setText("abc12345");
        save(change, R.id.et_old_pwd, "654321", R.id.tv_confirm);
        waitUntil(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()));
        save(change, R.id.et_old_pwd, "123456", R.id.tv_confirm);
        waitUntil(change::isFinishing);
        // After the change, the old password is refused (code 1007) and the new one logs in (200),
        // which shows the server record really changed.
        assertEquals(1007, call("user/login", null, "mobile", "13915000002", "password", "123456").getInt("code"));
        assertEquals(200, call("user/login", null, "mobile", "13915000002", "password", "abc12345").getInt("code"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTakenForTheAvatarIsCroppedUploadedAndShownOnMy() throws Exception {
        String token = newUser("13915000003", "新人三五");
        // Granting these permissions in advance lets the take-photo button go straight to the
        // camera, with no permission prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyInfoSettingActivity settings = Robolectric.setupActivity(MyInfoSettingActivity.class);
        settings.findViewById(R.id.rl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        // A 400×300 solid red picture makes the final check simple: after cropping and scaling,
        // the centre pixel must still be red.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The file is written before the camera result is delivered, because the screen reads the
        // photo from this file and not from the result intent, which is null.
        try (OutputStream out = new FileOutputStream(new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out); // where the camera writes (EXTRA_OUTPUT)
        }
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Accepting the camera result makes the settings screen start the cropper; that cropper's
        // result is then returned the same way.
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        returnResult(settings, crop, Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        // The waits are ordered: the server must first hold an uploaded head image URL, and only
        // then is a new My tab expected to show it.
        waitUntil(() -> profile(token).getString("headImgUrl").startsWith("http://image.server.example/"));
        final ImageView avatar = (ImageView) myTab().findViewById(R.id.img_avatar);
        waitUntil(() -> {
            if (!(avatar.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // The loose bounds (red above 200, green and blue below 60) let lossy compression pass
            // while still telling red apart from a placeholder.
            return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
        });
    }

    /** A picked file that is no picture is kept as it is for the upload, not emptied by the compression. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarFileThatIsNoPictureIsKeptForTheUpload() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not-a-picture.jpg");
        Files.write(file.toPath(), "no picture".getBytes("UTF-8"));
        // With the same path given for input and output and a quality of 50, the call is expected
        // to return that path and leave the bytes alone, because they are no picture at all.
        assertEquals(file.getPath(), BitmapUtils.compressImage(file.getPath(), file.getPath(), 50));
        assertEquals("no picture", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The camera file and a picture in the app cache are both filled with 3000 zero bytes, so
        // the cache size shown cannot round down to 0KB.
        for (File f : new File[] {new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName),
                new File(app.getCacheDir(), "20240101_120000.jpg")}) { // what the avatar flow leaves
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[3000]);
            }
        }
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertNotEquals("0KB", text(setting, R.id.tv_cache_size));
        setting.findViewById(R.id.rl_clear_cache).performClick();
        // Confirming the dialog clears the cache; the label must then read 0KB at once, with no
        // wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals("0KB", text(setting, R.id.tv_cache_size));
        // The sum is zero only if both directories are completely empty.
        assertEquals(0, app.getCacheDir().list().length + GoldenBallApplication.externalDir.list().length);
    }

    @Test
    public void aLikeByAnotherAccountShowsAsANotificationAndTheBadgeClearsOnceRead() throws Exception {
        String fan = newUser("13915000007", "新人七五");
        String me = newUser("13915000006", "新人六五");
        // The app would show the like against this article, so its id is taken from the publish
        // reply's data.
        JSONObject article = call("article/publish", me, "content", "{\"type\":3,\"freeContent\":\"第一条动态\"}");
        call("article/favorite", fan, "articleId", article.getJSONObject("data").getString("id"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_my).performClick();
        // The fragment's view is read after the rb_my click, so fragments[3] has already been
        // created and shows the badge.
        View my = main.get().fragments[3].getView();
        waitUntil(() -> my.findViewById(R.id.tv_red_point).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.rl_notify).performClick();
        // Pausing and stopping MainActivity plays the part of leaving it for the notification
        // screen; restarting and resuming it later lets the tab reload and hide the badge.
        main.pause().stop();
        NotifyMsgActivity notify = startedActivity();
        RecyclerView list = (RecyclerView) notify.findViewById(R.id.recycler_view);
        notify.findViewById(R.id.tv_like).performClick();
        // Switching to the likes tab loads the list, which must hold exactly one row, from the
        // fan's account.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("新人七五", text(list.getChildAt(0), R.id.tv_name));
        notify.findViewById(R.id.img_back).performClick();
        main.restart().resume();
        waitUntil(() -> my.findViewById(R.id.tv_red_point).getVisibility() == View.GONE);
    }

    @Test
    public void theGoldPageShowsTheBalanceAndTheLedgerThatTheServerHolds() throws Exception {
        // Reading this article as the new account gives it its first gold bean, so the page should
        // show a balance of 1 and a single ledger row.
        call("article/getArticle", newUser("13915000008", "新人八五"), "id", "201"); // the first article of the day: 1 gold bean
        MyGoldActivity gold = Robolectric.setupActivity(MyGoldActivity.class);
        RecyclerView list = (RecyclerView) gold.findViewById(R.id.recycler_view);
        // The wait also requires the app's cached userInfo to belong to this account, so a balance
        // left over from an earlier test's account cannot pass the check.
        waitUntil(() -> list.getChildCount() == 1 && GoldenBallApplication.userInfo != null
                && "13915000008".equals(GoldenBallApplication.userInfo.getUserName()));
        assertEquals("1", text(gold, R.id.tv_money));
        assertEquals("签到奖励", text(list.getChildAt(0), R.id.tv_type));
        assertEquals("每日阅读 金豆 +1", text(list.getChildAt(0), R.id.tv_content));
        gold.findViewById(R.id.tv_explain).performClick();
        VirtualExplainActivity explain = startedActivity();
        explain.findViewById(R.id.tv_know).performClick();
        // The explanation page closes itself as soon as its button is tapped.
        assertTrue(explain.isFinishing());
    }

    @Test
    public void aNewSignatureShowsOnTheSettingsPageItReturnsTo() throws Exception {
        newUser("13915000009", "新人九五");
        ActivityController<MyInfoSettingActivity> settings = Robolectric.buildActivity(MyInfoSettingActivity.class).setup();
        settings.get().findViewById(R.id.rl_signature).performClick();
        // The settings screen is paused and stopped while the signature editor is in front; its
        // restart and resume are what make it show the new signature.
        settings.pause().stop();
        ChangeSignatureActivity edit = startedActivity();
        save(edit, R.id.et_content, "只看主队九五", R.id.tv_save);
        waitUntil(edit::isFinishing);
        settings.restart().resume();
        assertEquals("只看主队九五", text(settings.get(), R.id.tv_signature));
    }

    /** Opens the My tab of a new MainActivity (a restart) once it shows the server's profile. */
    private static View myTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        View my = main.fragments[3].getView();
        // An empty gold bean label means the profile has not arrived yet; waiting for it keeps the
        // callers from reading stale or default fields.
        waitUntil(() -> text(my, R.id.tv_virtual_money).length() > 0);
        return my;
    }

    private static void returnResult(Activity activity, IntentForResult started, Activity finished) {
        // The starter receives exactly the result code and intent that the finished screen set,
        // just as the framework would deliver them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void save(Activity screen, int field, String value, int button) {
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(button).performClick();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds views anywhere in the screen's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers a new account through the SMS code and signs it in; returns its token. */
    private static String newUser(String mobile, String nickName) throws Exception {
        TestSupport.register(mobile, nickName);
        return TestSupport.login(mobile, "123456");
    }

    private static JSONObject profile(String token) throws Exception {
        // Only the data object of the userInfo reply is returned; a reply without one would throw
        // here.
        return call("userInfo", token).getJSONObject("data");
    }

    /** POSTs the form to the API with the token as the app's Authorization header (if any); returns the reply. */
    private static JSONObject call(String route, String token, String... form) throws Exception {
        // The form's varargs are turned into a request body by TestSupport.form before the call.
        return TestSupport.call(route, token, TestSupport.form(form));
    }
}
