// Stand-in for JPush 3.x cn.jpush.android.api.JPushInterface: setting the alias succeeds (response code 0).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, null);
    }
}
