package com.talrelix.moneyball;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.talrelix.moneyball.bean.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

import analytics.AnalyticsAgent;
import unnamed.SessionPrefs;
import unnamed.UserSession;

public class GoldenBallApplication extends Application {

    // Ids of the app at the sign-in services; placeholders until the app is registered there.
    public static final String WX_APP_ID = "wx_app_id";
    public static final String QQ_APP_ID = "qq_app_id";
    // Host that the Qiniu SDK uploads to.
    public static final String UPLOAD_HOST = "image.example";

    public static Context appContext;
    public static GoldenBallApplication instance;
    public static RequestQueue requestQueue;
    public static UploadManager uploadManager;
    public static AnalyticsAgent analyticsAgent;
    public static UserInfo userInfo;
    public static boolean newlyRegistered;
    // Name of the camera's output file in externalDir.
    public static String cameraFileName = "camera.jpg";
    public static File externalDir;
    public static IWXAPI wxApi;
    private static Tencent tencent;

    public static GoldenBallApplication getInstance() {
        return instance;
    }

    public static Tencent getTencent() {
        return tencent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        requestQueue = Volley.newRequestQueue(this);
        uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{UPLOAD_HOST})).useHttps(false).build());
        analyticsAgent = new AnalyticsAgent();
        // The page load timings that the tabs end once their data is shown.
        for (String label : new String[]{"首页load", "发现页load", "我的页load", "比分页load", "专辑页load"}) {
            analyticsAgent.startTiming(label);
        }
        externalDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        tencent = Tencent.createInstance(QQ_APP_ID, this);
        // A process started with a stored session (e.g. by a push) loads the profile that the screens read.
        if (!SessionPrefs.getToken().isEmpty()) UserSession.getInstance().refresh();
    }
}
