/*
 * Drives the login and registration screens end to end under Robolectric, against a stub server
 * that TestSupport starts, by tapping views and typing into fields as a user would. Each test
 * walks one flow: SMS registration, wrong code and captcha resend, password login and reset,
 * third-party sign-in, or choosing interests. It checks the result on screen and also asks the
 * server directly with the token the app saved. Screens are followed through the intents the app
 * starts: next waits for the expected component and then opens it. The static
 * GoldenBallApplication.newlyRegistered flag and the saved session are shared across tests, so the
 * flag is reset around every test.
 */
package com.talrelix.moneyball.activity.loginRegister;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.activity.my.UpdateInterestActivity;
import com.talrelix.moneyball.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Objects;

import stubserver.Backend;
import unnamed.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs both before and after every test, so each test gets a freshly started server and
     * newlyRegistered is false whatever the previous test left.
     */
    @Before
    @After
    public void freshProcess() { // and leaves no "new account" flag to other tests
        TestSupport.startServer();
        GoldenBallApplication.newlyRegistered = false;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The code view R.id.vet holds one EditText per character, and child i gets character i, so
     * "123456" puts "1" in child 0 and "6" in child 5; the code must not be longer than the number
     * of children.
     */
    private static void typeCode(Activity activity, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) ((ViewGroup) activity.findViewById(R.id.vet)).getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private static void tap(Activity activity, int id) {
        // performClick runs the click listener at once on the calling thread; any work the
        // listener posts still needs the waits used after it.
        activity.findViewById(id).performClick();
    }

    private static void waitForToast(String text) throws Exception {
        // Polls until the most recent toast has exactly this text; only the latest toast is
        // compared, not earlier ones.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app starts a screen of this class; opens it. */
    private static <T extends Activity> T next(Class<T> cls) throws Exception {
        // peekNextStartedActivity looks without consuming, so the intent stays queued for
        // TestSupport.startedActivity to open; only the head of the queue is compared, so an
        // unconsumed start of another screen keeps this waiting.
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && new ComponentName(RuntimeEnvironment.getApplication(), cls).equals(i.getComponent());
        });
        return TestSupport.startedActivity();
    }

    /** Asks the server with the saved token, as the app does. */
    private static JSONObject data(String path) throws Exception {
        // Uses whatever token the app last saved, so the answer is for the account the app is
        // signed in as; optJSONObject gives null when "data" is absent or not an object.
        return TestSupport.call(path, SessionPrefs.getToken(), null).optJSONObject("data");
    }

    private static String userName() throws Exception {
        return data("userInfo").getString("userName");
    }

    private static boolean followsFirstAlbumOf(int interestId) throws Exception {
        // True when the first album in the server's list for interestId has "attention" set for
        // the signed-in account.
        return data("special/listInterestSpecial?interestId=" + interestId).getJSONArray("list")
                .getJSONObject(0).getBoolean("attention");
    }

    /** Ticks the first album in the album dialog just opened, and confirms. */
    private static void pickFirstAlbum() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // The dialog's rows arrive asynchronously, so child 0 exists only after this wait.
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.check).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static LoginActivity logIn(String mobile, String password) {
        // setupActivity creates, starts and resumes a new LoginActivity on every call; the
        // activity is returned so callers can read its strings or tap it again.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.tv_login);
        return login;
    }

    private static void newAccount(String mobile, String password) throws Exception {
        // Creates an account through the server, skipping the screens: asking for a register code
        // first gives Backend.smsCode a code for this mobile, which the register call then sends
        // with nickname "u" plus the mobile.
        data("register/code?mobile=" + mobile);
        data("user/register?nickName=u" + mobile + "&password=" + password + "&mobile=" + mobile
                + "&code=" + Backend.smsCode(mobile, "register"));
    }

    private static RegisterActivity askForCode(String mobile) throws Exception {
        // Welcome, then the register button, then the mobile and the get-code button on
        // RegisterGetVCActivity; the app then opens RegisterActivity, where the code is typed.
        tap(Robolectric.setupActivity(WelcomeActivity.class), R.id.register_tv);
        RegisterGetVCActivity getCode = next(RegisterGetVCActivity.class);
        type(getCode, R.id.et_account, mobile);
        tap(getCode, R.id.tv_get_vc);
        return next(RegisterActivity.class);
    }

    /** Welcome → SMS code → avatar, nickname, password → an interest's album → Main; after a restart it logs in. */
    @Test
    public void newUserRegistersAndLogsInAgain() throws Exception {
        RegisterActivity register = askForCode("13911100001");
        // The code the stub server sent to this mobile for the "register" purpose.
        typeCode(register, Backend.smsCode("13911100001", "register"));
        tap(register, R.id.tv_register);
        RegisterLastActivity last = next(RegisterLastActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage, permissions given
        shadowOf(last.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The avatar comes from the camera: the dialog's take-photo choice starts a camera intent
        // for a result, and the picture the camera would save is written here by hand.
        tap(last, R.id.img_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(last).getNextStartedActivityForResult().intent;
        // A 400×300 JPEG at quality 90 goes to externalDir/cameraFileName, because the camera
        // result below comes back with no data intent and the app has only that file.
        try (FileOutputStream photo = new FileOutputStream(new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(last).receiveResult(camera, Activity.RESULT_OK, null);
        // The app then starts uCrop for a result; UCropActivity really runs on the intent, and its
        // result code and intent are handed back as the crop screen would hand them.
        Intent crop = shadowOf(last).getNextStartedActivityForResult().intent;
        Activity cropped = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(last).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        type(last, R.id.et_account, "新球迷一号");
        type(last, R.id.et_pwd, "secret1");
        tap(last, R.id.tv_register);

        ChooseInterestActivity choose = next(ChooseInterestActivity.class);
        TextView esports = choose.findViewById(R.id.tv_interest10); // 电竞
        // The label texts come from the server, so the click waits until this one is filled.
        waitUntil(() -> esports.getText().length() > 0);
        esports.performClick();
        pickFirstAlbum();
        tap(choose, R.id.tv_confirm);
        next(MainActivity.class);
        assertTrue(followsFirstAlbumOf(11));
        // The avatar upload can finish after Main opens, hence polling rather than one read.
        waitUntil(() -> data("userInfo").getString("headImgUrl").startsWith("http://image.")); // the avatar

        GoldenBallApplication.newlyRegistered = false; // a restart: a fresh process, the same server
        // With the session cleared, the login below has to go through the login screen.
        SessionPrefs.clearSession();
        logIn("13911100001", "secret1");
        next(MainActivity.class);
        // The server's userName is the mobile, not the nickname typed on the last register screen.
        assertEquals("13911100001", userName());
    }

    /** A wrong SMS code is refused; after the countdown a resend passes the captcha; the new code is taken. */
    @Test
    public void wrongCodeIsRefusedAndResendPassesTheCaptcha() throws Exception {
        RegisterActivity register = askForCode("13911100002");
        String sent = Backend.smsCode("13911100002", "register");
        // Types a code that always differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        typeCode(register, sent.equals("000000") ? "111111" : "000000");
        tap(register, R.id.tv_register);
        waitForToast("您输入的验证码有误");
        TextView time = register.findViewById(R.id.tv_time);
        // Advances 32 seconds of virtual main-looper time so the resend countdown ends and tv_time
        // reads "重新发送".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("重新发送", time.getText().toString());
        // Remembers the current captcha so the wait below can tell when the captcha screen has
        // fetched a new one.
        String before = Backend.captcha();
        time.performClick();
        RegisterImageVCActivity captcha = next(RegisterImageVCActivity.class);
        waitUntil(() -> !Objects.equals(before, Backend.captcha())); // the captcha image is shown
        String text = Backend.captcha();
        // The same trick with four characters: a guess that is always wrong, so the refusal toast
        // follows.
        typeCode(captcha, text.equals("0000") ? "1111" : "0000");
        tap(captcha, R.id.tv_next);
        waitForToast("验证码错误或失效");
        typeCode(captcha, text);
        tap(captcha, R.id.tv_next);
        // A right captcha closes the captcha screen and the register screen stays, so the code
        // fetched next, sent after the captcha, is typed into it.
        waitUntil(captcha::isFinishing);
        typeCode(register, Backend.smsCode("13911100002", "register"));
        tap(register, R.id.tv_register);
        next(RegisterLastActivity.class);
    }

    /** Empty mobile: nothing sent; empty or wrong password, unknown mobile: the app's messages; then Main. */
    @Test
    public void loginRefusesWrongInputThenLogsIn() throws Exception {
        LoginActivity login = logIn("", "123456");
        // With an empty mobile no request goes out, so no dialog has been shown at all.
        assertNull(ShadowDialog.getLatestDialog()); // no "logging in" dialog
        logIn("13800000004", "");
        // Read without waiting, so the empty-password toast is shown synchronously, before any
        // request.
        assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
        // Each logIn builds another LoginActivity; 13800000004 is a known account, first given a
        // wrong password, then 13911100003 is a mobile with no account.
        logIn("13800000004", "654321");
        waitForToast(login.getString(R.string.username_or_pwd_err));
        logIn("13911100003", "123456");
        waitForToast(login.getString(R.string.user_not_exist));
        logIn("13800000004", "123456");
        next(MainActivity.class);
        assertEquals("13800000004", userName());
    }

    /** The login screen left (back, back) while its request runs: no crash, the answer still signs in. */
    @Test
    public void loginLeftWhileSigningInStillSignsIn() throws Exception {
        // A controller keeps the lifecycle in the test's hands, so the screen can be destroyed
        // while its login request runs.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        type(screen.get(), R.id.et_account, "13800000004");
        type(screen.get(), R.id.et_pwd, "123456");
        tap(screen.get(), R.id.tv_login);
        // Pause, stop and destroy follow the real lifecycle order; the answer then arrives with no
        // screen and must still start Main.
        screen.pause().stop().destroy();
        next(MainActivity.class);
    }

    /** Find password → code, new password → Login with the mobile filled in: the old password fails, the new works. */
    @Test
    public void resetPasswordIsTheOneThatLogsIn() throws Exception {
        String mobile = "13911100004";
        newAccount(mobile, "oldpass1");
        // The empty password only stops at its toast; this logIn just puts up a login screen with
        // the mobile typed in.
        LoginActivity login = logIn(mobile, "");
        tap(login, R.id.tv_find_pwd);
        ReSetPwdGetVCActivity getCode = next(ReSetPwdGetVCActivity.class);
        tap(getCode, R.id.tv_get_code); // the mobile is filled in
        ReSetPwdSetVCActivity set = next(ReSetPwdSetVCActivity.class);
        // The reset flow uses its own purpose, "reset", so it gets a different code from
        // registration.
        type(set, R.id.et_code, Backend.smsCode(mobile, "reset"));
        type(set, R.id.et_pwd, "newpass1");
        type(set, R.id.et_confirm_pwd, "newpass1");
        tap(set, R.id.tv_confirm);
        // After the reset the app opens a new LoginActivity with the mobile filled in, checked
        // below.
        LoginActivity again = next(LoginActivity.class);
        assertEquals(mobile, ((TextView) again.findViewById(R.id.et_account)).getText().toString());
        type(again, R.id.et_pwd, "oldpass1");
        tap(again, R.id.tv_login);
        // Any activity gives the same string resource, so the first login screen serves for the
        // text.
        waitForToast(login.getString(R.string.username_or_pwd_err));
        type(again, R.id.et_pwd, "newpass1");
        tap(again, R.id.tv_login);
        next(MainActivity.class);
    }

    /** Weibo, QQ, WeChat (not installed; installed: WXEntryActivity → a phone bound, a password → signed in). */
    @Test
    public void signInWithWeiboQqWechatThenBindAPhone() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        tap(login, R.id.img_wechat);
        // With no WeChat package installed, the message is shown synchronously on the tap.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.img_weibo);
        // The Weibo result comes back later, so this polls for a toast beginning "name=微博用户".
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("name=微博用户"));
        tap(login, R.id.img_qq);
        // Runs whatever the QQ tap posted; the count of 2 is the WeChat and Weibo toasts only.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount()); // QQ only reads the profile: no failure shown

        PackageInfo wechat = new PackageInfo(); // WeChat installed: the genuine app, with its signature
        wechat.packageName = "com.tencent.mm";
        // The signature value is read from WX_APP_SIGNATURE on the SDK's WXApiImplComm class, so
        // the package installed below carries the signature the SDK has.
        wechat.signatures = new Signature[] {new Signature(ReflectionHelpers.<String>getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(login.getPackageManager()).installPackage(wechat);
        tap(login, R.id.img_wechat);
        // The auth request leaves as an activity start aimed at the com.tencent.mm package.
        Intent request = shadowOf(login.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Resp agreed = new SendAuth.Resp(); // the user agrees in WeChat, which answers the app
        agreed.code = "wx-auth-13911100005";
        // The state is copied from the request, so the answer matches the request the app made.
        agreed.state = new SendAuth.Req(request.getExtras()).state;
        Bundle answer = new Bundle();
        agreed.toBundle(answer);
        String content = "weixin://sendresp";
        // WXEntryActivity is built on an intent carrying the answer bundle and the message extras
        // that a reply from com.tencent.mm holds.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(login, WXEntryActivity.class)
                .putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"))).setup();
        BindPhoneNumActivity bind = next(BindPhoneNumActivity.class);
        // After WeChat the app has saved a WeChat name and id, and asks for a phone to bind.
        assertTrue(SessionPrefs.getWechatName().startsWith("微信用户") && SessionPrefs.getWechatId().length() > 0);
        String mobile = "13911100005";
        type(bind, R.id.et_account, mobile);
        tap(bind, R.id.tv_get_vc);
        SetBindPwdActivity set = next(SetBindPwdActivity.class);
        // The bind flow's code is sent for the "bind" purpose.
        typeCode(set, Backend.smsCode(mobile, "bind"));
        type(set, R.id.et_pwd, "bindpw1");
        tap(set, R.id.tv_confirm);
        // A newly bound account goes to ChooseInterestActivity, and the server now reports the
        // bound mobile as its userName.
        next(ChooseInterestActivity.class);
        assertEquals(mobile, userName());
        // Logs in through TestSupport with the password set while binding.
        TestSupport.login(mobile, "bindpw1");
    }

    /** A label confirmed with no album ticked shows unpicked, and the next tap opens its album dialog again. */
    @Test
    public void labelLeftWithoutAnAlbumOpensItsDialogAgain() throws Exception {
        String mobile = "13911100007";
        newAccount(mobile, "secret1");
        // Marks the coming login as a new account's, so it leads to ChooseInterestActivity.
        GoldenBallApplication.newlyRegistered = true;
        logIn(mobile, "secret1");
        ChooseInterestActivity choose = next(ChooseInterestActivity.class);
        ViewGroup labels = choose.findViewById(R.id.labels);
        // The label cloud fills from the server; this account gets exactly one label.
        waitUntil(() -> labels.getChildCount() == 1);
        View fight = labels.getChildAt(0);
        fight.performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        // Confirms the label's album dialog with no row ticked.
        none.findViewById(R.id.tv_confirm).performClick();
        // The label's first child stays unselected when no album was picked.
        assertFalse(((ViewGroup) fight).getChildAt(0).isSelected());
        fight.performClick();
        // A second tap opens a new dialog, not the one confirmed before.
        assertNotSame(none, ShadowDialog.getLatestDialog());
    }

    /** A new account's first login picks interests (label cloud, album dialog); My changes them (confirming twice), then logs out. */
    @Test
    public void firstLoginPicksInterestsThenMyChangesThemAndLogsOut() throws Exception {
        String mobile = "13911100006";
        newAccount(mobile, "secret1");
        GoldenBallApplication.newlyRegistered = true; // as RegisterLastActivity / SetBindPwdActivity leave a new account
        logIn(mobile, "secret1");
        ChooseInterestActivity choose = next(ChooseInterestActivity.class);
        ViewGroup labels = choose.findViewById(R.id.labels);
        waitUntil(() -> labels.getChildCount() == 1);
        tap(choose, R.id.tv_confirm);
        // Confirming with no interest followed shows the toast at once, so it is read without a
        // wait.
        assertEquals("至少需要关注一个兴趣", ShadowToast.getTextOfLatestToast());
        View fight = labels.getChildAt(0); // 综合格斗, the 14th interest
        fight.performClick();
        pickFirstAlbum();
        // Ticking an album selects the label's first child.
        assertTrue(((ViewGroup) fight).getChildAt(0).isSelected());
        tap(choose, R.id.tv_confirm);
        MainActivity main = next(MainActivity.class);
        assertTrue(followsFirstAlbumOf(14));

        tap(main, R.id.rb_my);
        // The My tab loads userInfo asynchronously; the interest row is tapped only after it is
        // set.
        waitUntil(() -> GoldenBallApplication.userInfo != null);
        tap(main, R.id.rl_interest);
        UpdateInterestActivity update = next(UpdateInterestActivity.class);
        TextView tennis = update.findViewById(R.id.tv_interest9); // 网球
        waitUntil(() -> tennis.getText().length() > 0);
        // The interest followed at first login shows in slot tv_interest13.
        assertEquals("综合格斗", ((TextView) update.findViewById(R.id.tv_interest13)).getText().toString());
        tap(update, R.id.tv_confirm); // a first confirm, then 网球 followed and 综合格斗 unfollowed before the second
        tennis.performClick();
        pickFirstAlbum();
        // Tennis turns selected only once an album is picked in its dialog.
        waitUntil(tennis::isSelected);
        ((ViewGroup) update.findViewById(R.id.labels)).getChildAt(0).performClick();
        tap(update, R.id.tv_confirm);
        // List index 9 goes with tv_interest9 (网球) and index 13 with 综合格斗; the second confirm is
        // what sends the change.
        waitUntil(() -> data("interest/list").getJSONArray("list").getJSONObject(9).getBoolean("attention"));
        assertFalse(data("interest/list").getJSONArray("list").getJSONObject(13).getBoolean("attention"));
        assertTrue(followsFirstAlbumOf(10));

        tap(main, R.id.tv_logout);
        // Logging out clears the saved token to "" and userInfo to null, then opens Welcome.
        assertEquals("", SessionPrefs.getToken());
        assertNull(GoldenBallApplication.userInfo);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter().getCount()); // the guide pages
        // The same Welcome screen starts registration and then login, one after the other.
        tap(welcome, R.id.register_tv);
        next(RegisterGetVCActivity.class);
        tap(welcome, R.id.login_tv);
        next(LoginActivity.class);
    }
}
