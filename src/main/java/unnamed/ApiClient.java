/*
 * Posts recharges through a lazily built, shared instance that wraps the app's common request
 * queue. post stores the listener and queues a PostRequest with a long timeout. The reply is
 * parsed into a RechargeResponse and reported as "RECHARGE", while a parse failure or network
 * error is reported as "ERROR". Only one listener field exists, so the latest caller receives
 * every pending reply.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a recharge and answers "RECHARGE" with the parsed reply, or "ERROR" with a message. The
 * listener is kept on the shared instance, so a newer call takes over a reply still in flight.
 */
public class ApiClient implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = ApiClient.class.getSimpleName();
    private static ApiClient instance;
    RequestQueue requestQueue;
    InfoListener listener;

    private ApiClient(Context context) {
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static ApiClient getInstance(Context context) {
        // The first caller's context builds the instance, and contexts passed later are ignored.
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            RechargeResponse recharge = new RechargeResponse(new JSONObject(response));
            // Status "RECHARGE", with the reply's own message and the parsed object as payload.
            listener.onRechargeResult("RECHARGE", recharge.getMessage(), recharge);
        } catch (Exception ex) {
            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            // A reply that can't be parsed gives "ERROR", a fixed text and a null payload.
            listener.onRechargeResult("ERROR", "Something wrong happening!!", null);
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onRechargeResult("ERROR", AppConfig.MSG_GENERIC_ERROR, null);
        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void post(InfoListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        PostRequest request = new PostRequest(url, params, this, this);
        // The timeout is 300000 ms, with one retry and a backoff multiplier of 1. Volley doubles
        // the timeout for the retry (300000 + 300000 × 1 = 600000 ms), so the worst case is about
        // 15 minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(request);
    }
}
