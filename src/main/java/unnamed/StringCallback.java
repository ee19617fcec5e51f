/*
 * Receives the result of a string request: the response body, or the Volley error.
 */
package unnamed;

import com.android.volley.VolleyError;

public interface StringCallback {
    void onSuccess(String response);
    void onError(VolleyError volleyError);
}
