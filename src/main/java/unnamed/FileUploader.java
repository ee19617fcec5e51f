package unnamed;

import android.util.Log;

import com.talrelix.moneyball.GoldenBallApplication;

import org.json.JSONObject;

public class FileUploader {
    public static void uploadFile(final String filePath, final String fileName, final LoadCallback loadCallback,
                                  String type) {
        QiniuTokenRequester.requestToken(new TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                GoldenBallApplication.imageLoader.upload(filePath, fileName, token, new UploadListener() {
                    @Override
                    public void onComplete(String fileName, UploadResult result, JSONObject response) {
                        if (result.isOk()) {
                            Log.i("TAG", "Upload Success");
                            if (loadCallback != null) {
                                loadCallback.onSuccess(fileName);
                            }
                        } else {
                            if (loadCallback != null) {
                                loadCallback.onFailure();
                            }
                            Log.i("TAG", "Upload Fail");
                        }
                        Log.i("TAG", fileName + ",\r\n " + result + ",\r\n " + response);
                    }
                }, null);
            }
        }, type);
    }
}
