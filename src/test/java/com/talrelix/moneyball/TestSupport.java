package com.talrelix.moneyball;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Backend;
import unnamed.SessionPrefs;

/** What the tests share: the backend stand-in, a signed-in session, and waiting for the app's HTTP callbacks. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        Backend.start();
        // Each test runs a fresh app in new folders; FileProvider keeps the folders of the first one it served.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Idles the main looper until the condition holds; replies arrive on loopj's threads and post to it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Logs in against the stand-in and keeps the token where the app reads it. */
    public static String login(String mobile, String password) throws Exception {
        String token = call("user/login", null, form("mobile", mobile, "password", password))
                .getJSONObject("data").getString("token");
        SessionPrefs.setToken(token);
        return token;
    }

    /** Registers a new account as the register screens do (the SMS code, then user/register, password 123456). */
    public static String register(String mobile, String nickName) throws Exception {
        startServer();
        call("register/code", null, form("mobile", mobile));
        return call("user/register", null, form("mobile", mobile, "code", Backend.smsCode(mobile, "register"),
                "nickName", nickName, "password", "123456")).getString("token");
    }

    /** Asks the stand-in's API as the app does: GET without a form, else POST; the token, if any, as Authorization. */
    public static JSONObject call(String route, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/moneyball/api/" + route).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Name and value pairs as an urlencoded form. */
    public static String form(String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    /** Opens the activity that the app started last, its intent parcelled as the system passes it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedActivity() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }
}
