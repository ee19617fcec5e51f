/*
 * Sends a GET for a URL as a string request on the app's shared Volley queue and passes the body
 * or the error to the callback.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talrelix.moneyball.GoldenBallApplication;

public class VolleyHelper {
    public static void requestString(String url, final StringCallback callback){
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null callback drops the result. Volley delivers it on the main thread.
                if(callback != null){
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onError(error);
                }
            }
        });
        // Adding the request to the queue starts it, so GoldenBallApplication.requestQueue must
        // already exist.
        GoldenBallApplication.requestQueue.add(stringRequest);
    }
}
