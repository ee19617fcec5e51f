/*
 * Starts asynchronous HTTP requests, each on a new AsyncHttpClient that is returned so the caller
 * can keep or cancel it. The authorized variants send SessionPrefs.getToken() as the Authorization
 * header, and results arrive through the given response handler.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
  public static AsyncHttpClient post(String url, RequestParams params, AsyncHttpResponseHandler callback) {
    // false leaves the no-HTTP-response workaround off, and 80 and 443 are the HTTP and HTTPS
    // ports.
    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    client.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    // The timeout is in milliseconds, here 11 seconds.
    client.setTimeout(11000);
    client.post(url, params, callback);
    return client;
  }

  public static AsyncHttpClient postWithAuth(String url, AsyncHttpResponseHandler callback) {
    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    client.addHeader("Authorization", SessionPrefs.getToken());
    client.setTimeout(11000);
    // Posts with no body parameters.
    client.post(url, callback);
    return client;
  }

  public static AsyncHttpClient postMultipart(String url, RequestParams requestParams,
                                              AsyncHttpResponseHandler callback, boolean withAuth) {
    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    if (withAuth) {
      client.addHeader("Authorization", SessionPrefs.getToken());
    }
    // 110 seconds, ten times the timeout of the other requests.
    client.setTimeout(110000);
    // Forces a multipart body even when requestParams holds no files.
    requestParams.setForceMultipartEntityContentType(true);
    client.post(url, requestParams, callback);
    return client;
  }

  public static AsyncHttpClient getWithAuth(String url, AsyncHttpResponseHandler callback) {
    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    client.addHeader("Authorization", SessionPrefs.getToken());
    client.setTimeout(11000);
    client.get(url, callback);
    return client;
  }

  public static AsyncHttpClient getWithAuth(String url, RequestParams requestParams, AsyncHttpResponseHandler callback) {
    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    client.addHeader("Authorization", SessionPrefs.getToken());
    client.setTimeout(11000);
    client.get(url, requestParams, callback);
    return client;
  }
}
