/*
 * Fetches an upload token from the server with an authenticated GET that carries the type
 * parameter, and reports it through TokenCallback, which may be null. The callback gets the token
 * when the body's code is 200 and data.token can be read. It gets null when the code differs, when
 * the token field is missing, or when the request fails; a failed request also shows a toast.
 */
package unnamed;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiniuTokenRequester {

    public static void requestToken(final TokenCallback callback, String type) {
        RequestParams params = new RequestParams();
        params.put("type", type);

        HttpUtils.getWithAuth("http://api.example/app/qiniu/token", params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);

                // optInt gives 0 when code is absent or not numeric, so such bodies count as
                // failures and a null token is passed on.
                int code = jsonObject.optInt("code");
                String token = null;
                if (200 == code) {
                    JSONObject jb = jsonObject.optJSONObject("data");
                    try {
                        // A missing token field throws JSONException here; it is caught and the
                        // callback receives null.
                        token = jb.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (callback != null) {
                    callback.onTokenReceived(token);
                }

            }

            // The three onFailure overloads cover plain text, JSON object and JSON array error
            // bodies; each shows the same toast and still calls the callback with null.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                throwable.printStackTrace();
                ToastUtil.showToast("Can not connect to the server");
                if (callback != null) {
                    callback.onTokenReceived(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToast("Can not connect to the server");
                if (callback != null) {
                    callback.onTokenReceived(null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToast("Can not connect to the server");
                if (callback != null) {
                    callback.onTokenReceived(null);
                }

            }
        });
    }

}
