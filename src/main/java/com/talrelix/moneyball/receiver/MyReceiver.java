/*
 * Receives JPush broadcasts and branches on the intent action string. Registration,
 * notification-received, rich-push and connection actions are only logged, and custom messages are
 * handed to handleCustomMessage. When the user opens a notification, its extra JSON is parsed with
 * Gson into a JPushMsg, and the message type chooses which screen to start, passing the message id
 * as the "id" extra.
 */
package com.talrelix.moneyball.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrelix.moneyball.activity.ArticleDetailActivity;
import com.talrelix.moneyball.activity.MainActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;
import com.talrelix.moneyball.bean.JPushMsg;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())){//接收Registration Id
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {//接收到推送下来的自定义消息
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + message);
            // The whole extras bundle is passed on, not just the message string logged above.
            handleCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {//接收到推送下来的通知
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {//用户点击打开了通知
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Log.i("JPush", "onReceive:msg:= " + extras);
            JPushMsg jPushMsg;
            try {
                // Gson returns null for a null string and throws a JsonParseException subclass for
                // malformed JSON. Both cases end with jPushMsg null and an early return, so the
                // notification opens nothing.
                jPushMsg = new Gson().fromJson(extras, JPushMsg.class);
            } catch (JsonParseException e) {
                jPushMsg = null;
            }
            if (jPushMsg == null) {
                return;
            }
            // Types 1, 3 and 5 always open an article; 2 and 7 open one only when result is 1.
            // Type 4 always opens a thematic page and 6 only when result is 1. Type 8 opens the
            // main screen, and any other type falls through and starts nothing.
            int type = jPushMsg.getType();
            Intent i;
            switch (type) {
                case 1:
                case 3:
                case 5:
                    i = new Intent(context, ArticleDetailActivity.class).putExtra("id", jPushMsg.getId());
                    // A receiver's context is not an activity, so NEW_TASK is needed for
                    // startActivity to work from here. CLEAR_TOP reuses an existing instance of
                    // the target and drops the activities above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    break;
                case 2:
                case 7:
                    // With result other than 1 (for example 0), the notification tap is consumed
                    // without navigation.
                    if (jPushMsg.getResult() == 1) {
                        i = new Intent(context, ArticleDetailActivity.class).putExtra("id", jPushMsg.getId());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                    break;
                case 4:
                    i = new Intent(context, ThematicDetailsActivity.class).putExtra("id", jPushMsg.getId());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    break;
                case 6:
                    if (jPushMsg.getResult() == 1) {
                        i = new Intent(context, ThematicDetailsActivity.class).putExtra("id",jPushMsg.getId());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                    break;

                case 8:
                    i=new Intent(context,MainActivity.class).putExtra("id",jPushMsg.getId());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    // The "SHOW_MAIN" broadcast is sent after the start request, so any listener
                    // in the main screen receives it alongside the navigation.
                    context.sendBroadcast(new Intent("SHOW_MAIN"));
                    break;
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {//用户收到到RICH PUSH CALLBACK
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Falls back to false when the extra is absent, so a missing flag is logged as
            // disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            // Unknown actions are logged only; no bundle access happens on this path.
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void handleCustomMessage(Context context, Bundle bundle) {
    }


}
