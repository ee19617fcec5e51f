/*
 * Stores the signed-in user's session data and a few UI flags as key-value pairs in one private
 * SharedPreferences file taken from the GoldenBallApplication instance. Each typed getter and
 * setter maps to a fixed key through the generic put, get and removeKey helpers. These reopen the
 * file on every call and write with commit. Missing values read back as an empty string, 0 or
 * false, so an unset value looks the same as a stored default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talrelix.moneyball.GoldenBallApplication;

public class SessionPrefs {


    public static void setToken(String token) {
        putString("token", token);
    }

    public static String getToken() {
        // Also read by StatReporter.reportSession when logging the analytics session.
        return getString("token");
    }

    public static String getWechatImgUrl() {
        return getString("WechatImgUrl");
    }


    public static void setWechatImgUrl(String WechatImgUrl) {
        putString("WechatImgUrl", WechatImgUrl);
    }


    public static String getWechatName() {
        return getString("WechatName");
    }


    public static void setWechatName(String wechatName) {
        putString("WechatName", wechatName);
    }


    public static String getWechatId() {
        return getString("WechatId");
    }


    public static void setWechatId(String wechatId) {
        putString("WechatId", wechatId);
    }

    public static String getUid() {
        // Stored under UID, a separate key from userId; clearSession removes userId but keeps UID.
        return getString("UID");
    }

    public static void setUid(String Uid) {
        putString("UID", Uid);
    }

    public static void setAccount(String account) {
        putString("account", account);
    }

    public static String getAccount() {
        return getString("account");
    }



    public static void setImgHead(String imgHead) {
        putString("ImgHead", imgHead);
    }

    public static String getImgHead() {
        return getString("ImgHead");
    }

    public static void setUserId(String userId) {
        putString("userId", userId);
    }

    public static String getUserId() {
        return getString("userId");
    }

    /**
     * Removes only the listed keys; WechatId, WechatName, WechatImgUrl, UID, ImgHead, signature,
     * sex, read, see, screenWidth, isWechatLogin and PublicPage stay stored. Each removeKey
     * commits on its own, so the keys are removed one write at a time.
     */
    public static void clearSession() {
        SessionPrefs.removeKey("userId");
        SessionPrefs.removeKey("nick");
        SessionPrefs.removeKey("session");
        SessionPrefs.removeKey("token");
        SessionPrefs.removeKey("account");
        SessionPrefs.removeKey("avatar");
        SessionPrefs.removeKey("keyword");
        SessionPrefs.removeKey("mainSearchEngine");
        SessionPrefs.removeKey("mainSearchEngineId");


        SessionPrefs.removeKey("loadWebNum");

        SessionPrefs.removeKey("sortType");
        SessionPrefs.removeKey("filterType");
        SessionPrefs.removeKey("firstDevice");
        SessionPrefs.removeKey("alertVoiceType");

    }





    public static void setSignature(String signature) {
        putString("signature", signature);
    }

    public static String getSignature() {
        return getString("signature");
    }
    public static String getAvatar() {
        return getString("avatar");
    }

    public static void setAvatar(String avatar) {
        putString("avatar", avatar);
    }


    public static void setNick(String nick) {
        putString("nick", nick);
    }

    public static String getNick() {
        return getString("nick");
    }

    public static boolean isRead() {
        return getBoolean("read");
    }

    public static void setRead(boolean read) {
        putBoolean("read", read);
    }

    public static boolean isSubscribeHintSeen() {
        // This flag is stored under the key see.
        return getBoolean("see");
    }

    public static void setSubscribeHintSeen(boolean see) {
        putBoolean("see", see);
    }


    public static int getSex() {
        return getInt("sex");
    }

    public static void setSex(int sex) {
        putInt("sex", sex);
    }



    public static void setScreenWidth(int screenWidth) {
        // No typed getter exists for this key; read it with getInt("screenWidth").
        putInt("screenWidth", screenWidth);
    }


    public static boolean isWechatLogin() {
        return getBoolean("isWechatLogin");
    }

    public static void setWechatLogin(boolean isWechatLogin) {
        putBoolean("isWechatLogin", isWechatLogin);
    }

    public static void markPublicPage() {
        // Only ever sets the flag to true; nothing in this class sets it back, and clearSession
        // keeps it.
        putBoolean("PublicPage", true);
    }

    public static boolean isPublicPage() {
        return getBoolean("PublicPage");
    }

    public static void putString(String key, String val) {
        SharedPreferences prefs = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(key, val);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences prefs = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences",
                Context.MODE_PRIVATE);
        // Returns an empty string, not null, for an absent key; a value stored under the key as
        // another type makes getString throw ClassCastException.
        return prefs.getString(key, "");
    }

    public static void putInt(String key, int val) {
        SharedPreferences prefs = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static int getInt(String key) {
        SharedPreferences prefs = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences",
                Context.MODE_PRIVATE);
        // Default 0, so getSex returns 0 when no sex was stored.
        return prefs.getInt(key, 0);
    }


    public static void removeKey(String key) {
        SharedPreferences prefs = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences",  Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putBoolean(String key, boolean val) {
        SharedPreferences prefs   = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }


    public static boolean getBoolean(String key) {
        SharedPreferences prefs = GoldenBallApplication.getInstance().getSharedPreferences("com.talrelix.preferences",
                Context.MODE_PRIVATE);
        // Default false, so every boolean flag reads false until it is set.
        return prefs.getBoolean(key, false);
    }



}
