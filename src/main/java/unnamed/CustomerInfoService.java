/*
 * Looks up one DTH subscriber over the app's shared Volley queue and turns the reply into a result
 * code for a listener. fetch stores the listener and queues a GET with this object as both success
 * and error listener, so Volley later calls onResponse or onErrorResponse, and each of those ends
 * in exactly one onChange call. One instance serves the whole app, so every fetch shares its
 * listener field.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches a DTH subscriber's details from a URL that carries every value. Answers "SUCCESS" with
 * the reply's JSON text when its status is "1", "FAILED" with the server's message otherwise, and
 * "ERROR" when the reply cannot be read or the request fails.
 */
public class CustomerInfoService implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = CustomerInfoService.class.getSimpleName();
    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static CustomerInfoService instance;
    RequestQueue requestQueue;
    ChangeListener callback;

    private CustomerInfoService(Context context) {
        // Uses the app-wide queue from RequestQueueProvider instead of making a queue of its own.
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static CustomerInfoService getInstance(Context context) {
        if (instance == null) {
            instance = new CustomerInfoService(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject info = new JSONObject(response);
            // optString gives "" when status is missing and turns a number into text, so a reply
            // of {"status":1} also counts as success.
            if (info.optString("status").equals("1")) {
                callback.onChange("SUCCESS", response);
            } else {
                // The raw text goes only to the SUCCESS branch; here the listener gets the message
                // alone, or "" when the reply has none.
                callback.onChange("FAILED", info.optString("message"));
            }
        } catch (Exception ex) {
            // Reached when the reply is not a JSON object; the raw text and the exception are
            // logged before the listener hears ERROR.
            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            callback.onChange("ERROR", "Something wrong happening!!");
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Covers timeouts, HTTP error codes and lost connections alike: the listener always gets
        // the same generic message, never the error details.
        callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    /** The params are not sent: the URL carries every value. */
    public void fetch(ChangeListener callback, String url, HashMap<String, String> params) {
        // Each fetch replaces the stored listener, so a reply goes to whichever listener the
        // latest fetch set.
        this.callback = callback;
        StringRequest request = new StringRequest(Request.Method.GET, url, this, this);
        // Waits up to 300000 ms for a reply and retries the request once.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(request);
    }
}
