/*
 * Posts a transfer status query and forwards the reply to a ChangeListener through the shared
 * instance. sendRequest stores the listener and queues a PostRequest whose success and error
 * callbacks both point back at this object. onResponse reads the four-field status envelope and
 * passes the server's status and message on unchanged, whether or not the reply matches status
 * "0", type "43" and status id "0". Empty bodies give "ELSE", while parse failures and network
 * errors give "ERROR".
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

public class TransferStatusListener implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = TransferStatusListener.class.getSimpleName();
    private static TransferStatusListener instance;
    RequestQueue requestQueue;
    /**
     * Replaced on each sendRequest; the latest listener receives the next response.
     */
    ChangeListener callback;
    Context context;
    private static AppPreferences prefs;

    private TransferStatusListener(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }

    /**
     * Only the first call's context is used, both for the instance and for prefs.
     */
    public static TransferStatusListener getInstance(Context context) {

       if (TransferStatusListener.instance == null) {
            TransferStatusListener.instance = new TransferStatusListener(context);
            prefs = new AppPreferences(context);
        }
        return TransferStatusListener.instance;
    }

    @Override
    public void onResponse(String response) {
        try {

            String status, message, responseTypeId, responseStatusId;
            // A null response string throws on equals and is reported as "ERROR" by the catch
            // block.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                callback.onChange(status, message);

            } else {
                JSONObject origiResponse = new JSONObject(response);

                // All four keys are required even though only status and message are forwarded; a
                // missing one gives "ERROR".
                status = origiResponse.getString("status");
                message = origiResponse.getString("message");
                responseTypeId = origiResponse.getString("response_type_id");
                responseStatusId = origiResponse.getString("response_status_id");

                // Both branches make the same call, so the matched triple is reported as plain
                // "0", not as "00" the way StatusCheckListener reports its match.
                if (status.equals("0") && responseTypeId.equals("43") && responseStatusId.equals("0")) {
                    callback.onChange(status, message);

                } else {
                    callback.onChange(status, message);

                }
            }
        } catch (Exception ex) {

            // Also reached if callback.onChange throws, in which case the listener is called again
            // with "ERROR".
            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            callback.onChange("ERROR", "Something wrong happening!!");

            if (AppConfig.DEBUG) Log.e(TAG, ex.toString());
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Every VolleyError gets the same status and message, whatever the cause.
        callback.onChange("ERROR", "Please Check The Internet Connection.." +
                " Internet Connection is slow.");

        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());

    }

    public void sendRequest(ChangeListener response, String url, Map<String, String> PARAMS) {

        this.callback = response;
        int socketTimeout = 300000;
        // 300000 ms for the first attempt plus one retry, whose timeout doubles to 600000 ms under
        // a multiplier of 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        PostRequest versionRequest = new PostRequest(url, PARAMS, this, this);
        if (AppConfig.DEBUG)
            Log.e(TAG, url.toString() + PARAMS.toString());
        versionRequest.setRetryPolicy(policy);
        requestQueue.add(versionRequest);

    }

}
