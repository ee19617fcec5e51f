/*
 * Sends the push SDK's notification-opened broadcast through the app's receiver and checks which
 * screen each payload starts. The test registers a new user on the test server and signs in. It
 * stores the user's id, clears the in-memory profile and runs the application's onCreate again, so
 * the receiver sees the state of a process the push service started. Each payload then goes out as
 * a broadcast, the main looper is drained, and the activity it started is taken from TestSupport.
 */
package com.talrelix.moneyball.receiver;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import unnamed.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {


    /** A tapped notification opens what its type and id name: the article, the album, or the home tab. */
    @Test
    public void anOpenedNotificationOpensWhatItNames() throws Exception {
        TestSupport.startServer();
        String mobile = "13917170001";
        // The code request must come first: registration below reads the SMS code from the system
        // property stubserver.sms.register.<mobile>.
        call("register/code?mobile=" + mobile, null);
        String userId = new JSONObject(call("user/register", "mobile=" + mobile + "&password=123456&nickName=push"
                + mobile + "&code=" + System.getProperty("stubserver.sms.register." + mobile)))
                .getJSONObject("data").getJSONObject("userVo").getString("id");
        TestSupport.login(mobile, "123456");
        SessionPrefs.setUserId(userId);
        // The push service starts the app's process, signed in earlier: no profile in memory yet.
        GoldenBallApplication.userInfo = null;
        // Runs the startup path again by hand, now with userInfo null and the stored user id set.
        RuntimeEnvironment.getApplication().onCreate();

        // Type 1 with id 201 must open the article screen. The title fills in after loading, so
        // the test waits for non-empty text.
        final TextView title = (TextView) this.<ArticleDetailActivity>opened("{\"type\":1,\"id\":\"201\"}").findViewById(R.id.tv_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("曼城 vs 阿森纳 赛前分析", title.getText().toString());

        // Type 6 with result 1 must open the album screen for id 102.
        final TextView name = (TextView) this.<ThematicDetailsActivity>opened("{\"type\":6,\"id\":\"102\",\"result\":1}").findViewById(R.id.tv_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("英超数据控", name.getText().toString());

        push("{\"type\":7,\"id\":\"201\",\"result\":0}"); // a rejected review opens nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Type 8 must open the main screen with its first fragment visible.
        MainActivity main = opened("{\"type\":8,\"id\":\"201\"}");
        assertTrue(main.fragments[0].isVisible());
        // The first log entry under this tag must be the user id. That shows the alias was set
        // from the stored id during the onCreate above; the JPushInterface stub reports success at
        // once.
        assertEquals(userId, ShadowLog.getLogsForTag("极光注册Alias").get(0).msg);
    }

    /** Sends the broadcast the push service sends when the user taps a notification. */
    private static void push(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.NOTIFICATION_ID", 1)
                .putExtra("cn.jpush.android.EXTRA", extra));
        // Drains the main looper so the broadcast is delivered and the receiver has run before the
        // caller checks for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * T is inferred from the caller's assignment, so a wrong type fails only with a
     * ClassCastException where the result is used.
     */
    private <T extends android.app.Activity> T opened(String extra) throws Exception {
        push(extra);
        return TestSupport.startedActivity();
    }

    /**
     * Sends the form with no token and returns the response JSON as a string, which the caller
     * parses again.
     */
    private static String call(String path, String form) throws Exception {
        return TestSupport.call(path, null, form).toString();
    }
}
