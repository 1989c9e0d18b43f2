/*
 * Posts a request and forwards the server's status and message to a ChangeListener without
 * interpreting them. Only "status" and "message" are read, so replies need neither
 * response_type_id nor response_status_id. The branches for "302", "0" and any other status make
 * the same call, so every parsed reply reaches the callback unchanged. Empty bodies give "ELSE",
 * while parse failures and network errors give "ERROR".
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class GenericStatusListener implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = GenericStatusListener.class.getSimpleName();
    private static GenericStatusListener instance;
    RequestQueue requestQueue;
    /**
     * Replaced on each sendRequest; it is null until the first one.
     */
    ChangeListener callback;
    Context context;
    private static AppPreferences prefs;

    private GenericStatusListener(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }

    /**
     * Later calls ignore their context argument.
     */
    public static GenericStatusListener getInstance(Context context) {

        if (GenericStatusListener.instance == null) {
            GenericStatusListener.instance = new GenericStatusListener(context);
            prefs = new AppPreferences(context);
        }
        return GenericStatusListener.instance;
    }

    @Override
    public void onResponse(String response) {
        try {

            String status, message;
            // A null response string throws on equals and is reported as "ERROR" by the catch
            // block.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onChange("ELSE", "Server not Responding!");

            } else {
                // A body that is not a JSON object, or that lacks either key, throws and becomes
                // "ERROR".
                JSONObject origiResponse = new JSONObject(response);

                status = origiResponse.getString("status");
                message = origiResponse.getString("message");

                // All three branches forward the same values, so adding handling for one status
                // needs a change only in its own branch.
                if (status.equals("302")) {

                    callback.onChange(status, message);

                } else if (status.equals("0")) {

                    callback.onChange(status, message);

                } else {
                    callback.onChange(status, message);
                }
            }
        } catch (Exception ex) {

            // Also reached if callback.onChange throws, which makes the listener be called a
            // second time.
            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            callback.onChange("ERROR", "Something wrong happening!!");

            if (AppConfig.DEBUG) Log.e(TAG, ex.toString());
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        callback.onChange("ERROR", "Please Check The Internet Connection.." +
                " Internet Connection is slow.");

        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());

    }

    public void sendRequest(ChangeListener response, String url, Map<String, String> PARAMS) {

        this.callback = response;
        int socketTimeout = 300000;
        // 300000 ms first attempt plus one retry, whose timeout doubles to 600000 ms under a
        // multiplier of 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        PostRequest versionRequest = new PostRequest(url, PARAMS, this, this);
        if (AppConfig.DEBUG)
            Log.e(TAG, url.toString() + PARAMS.toString());
        versionRequest.setRetryPolicy(policy);
        requestQueue.add(versionRequest);

    }

}
