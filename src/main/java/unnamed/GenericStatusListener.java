package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports only status and message. Unlike the other listeners, it needs no response_type_id or
 * response_status_id.
 */
public class GenericStatusListener implements ErrorListener, ResponseListener<String> {

    public static final String TAG = GenericStatusListener.class.getSimpleName();
    private static GenericStatusListener instance;
    RequestQueue requestQueue;
    ChangeListener callback;
    Context context;
    private static AppPreferences prefs;

    private GenericStatusListener(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }

    /**
     * Only the first caller's context is kept. The shared prefs are created once, alongside the
     * instance.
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

            JSONObject origiResponse = new JSONObject(response);
            String status, message;
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE", "Server not Responding!");

            } else {

                // If either key is missing, getString throws and the caller receives "ERROR".
                status = origiResponse.getString("status");
                message = origiResponse.getString("message");

                // All three branches forward the server status and message unchanged, including
                // 302 and 0.
                if (status.equals("302")) {

                    callback.onResult(status, message);

                } else if (status.equals("0")) {

                    callback.onResult(status, message);

                } else {
                    callback.onResult(status, message);
                }
            }
        } catch (Exception ex) {

            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            callback.onResult("ERROR", "Something wrong happening!!");

            if (AppConfig.DEBUG) Log.e(TAG, ex.toString());
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(RequestError error) {

        callback.onResult("ERROR", "Please Check The Internet Connection.." +
                " Internet Connection is slow.");

        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());

    }

    /**
     * The callback is stored on the shared instance, so a newer call takes over the reply to any
     * request still in flight.
     */
    public void sendRequest(ChangeListener response, String url, Map<String, String> PARAMS) {

        this.callback = response;
        int socketTimeout = 300000;
        RetryPolicy policy = new RetryPolicy(socketTimeout, 1, 1f);
        PostRequest versionRequest = new PostRequest(url, PARAMS, this, this);
        if (AppConfig.DEBUG)
            Log.e(TAG, url.toString() + PARAMS.toString());
        versionRequest.setRetryPolicy(policy);
        requestQueue.add(versionRequest);

    }

}
