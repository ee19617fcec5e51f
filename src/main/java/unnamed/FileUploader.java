/*
 * Uploads a local file in two asynchronous steps. It first requests an upload token for the given
 * type from QiniuTokenRequester. Inside that callback it passes the path, target name and token to
 * the shared upload manager. The result reaches the caller only through loadCallback, which may be
 * null; on success it receives the key reported by the upload.
 */
package unnamed;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.talrelix.moneyball.GoldenBallApplication;

import org.json.JSONObject;

public class FileUploader {
    public static void uploadFile(final String filePath, final String fileName, final LoadCallback loadCallback,
                                  String type) {
        QiniuTokenRequester.requestToken(new TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                GoldenBallApplication.uploadManager.put(filePath, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String fileName, ResponseInfo result, JSONObject response) {
                        // This fileName parameter shadows the outer one and holds the key the
                        // upload reports back.
                        if (result.isOK()) {
                            Log.i("TAG", "Upload Success");
                            if (loadCallback != null) {
                                loadCallback.onFinish(fileName);
                            }
                        } else {
                            if (loadCallback != null) {
                                loadCallback.onStart();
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
