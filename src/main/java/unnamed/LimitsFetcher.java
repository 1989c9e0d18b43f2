/*
 * Refreshes transfer limits with no caller-facing listener. fetchLimits builds the request from
 * the stored customer id and access token plus a fixed request type. onResponse parses the same
 * envelope and limit format as BalanceListener and fills SessionData.limits. After a successful
 * parse it calls the ActionCallback that AppConfig.LIMITS_CALLBACK held when fetchLimits ran.
 * Empty replies, the "463" reply, other statuses, parse failures and network errors are at most
 * logged.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitsFetcher implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = LimitsFetcher.class.getSimpleName();
    private static LimitsFetcher instance;
    RequestQueue requestQueue;
    Context context;
    /**
     * A new list per response; it replaces SessionData.limits only after a full successful parse.
     */
    List<TransferLimit> limits;
    private static AppPreferences prefs;
    /**
     * Copied from AppConfig.LIMITS_CALLBACK on each fetchLimits call, so a callback assigned after
     * the request is sent is not used for that response.
     */
    ActionCallback actionCallback;

    private LimitsFetcher(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }

    /**
     * Only the first call's context is used, both for the instance and for prefs.
     */
    public static LimitsFetcher getInstance(Context context) {

        if (LimitsFetcher.instance == null) {
            LimitsFetcher.instance = new LimitsFetcher(context);
            prefs = new AppPreferences(context);
        }
        return LimitsFetcher.instance;
    }

    /**
     * The customer id and token are read from prefs at the moment of the call, so the request
     * carries whatever values are saved then.
     */
    public void fetchLimits() {

        actionCallback = AppConfig.LIMITS_CALLBACK;

        Map<String, String> PARAMS = new HashMap<String, String>();
        PARAMS.put(AppConfig.KEY_CUSTOMER_ID, prefs.getCustomerId());
        PARAMS.put(AppConfig.KEY_ACCESS_TOKEN, prefs.getAccessToken());
        PARAMS.put(AppConfig.KEY_REQUEST_TYPE, AppConfig.VALUE_REQUEST_TYPE);

        PostRequest versionRequest = new PostRequest(AppConfig.LIMITS_URL, PARAMS, this, this);

        if (AppConfig.DEBUG) Log.e(TAG, AppConfig.LIMITS_URL + PARAMS.toString());

        int socketTimeout = 300000;
        // The first attempt waits 300000 ms and one retry is allowed; a multiplier of 1 doubles
        // the retry's timeout to 600000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        versionRequest.setRetryPolicy(policy);

        requestQueue.add(versionRequest);

    }

    @Override
    public void onResponse(String response) {
        try {
            limits = new ArrayList<TransferLimit>();
            String status, message, responseTypeId, responseStatusId;

            // No answer: nothing is stored and no callback runs.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {


            } else {
                JSONObject origiResponse = new JSONObject(response);

                status = origiResponse.getString("status");
                message = origiResponse.getString("message");
                responseTypeId = origiResponse.getString("response_type_id");
                responseStatusId = origiResponse.getString("response_status_id");

                // This reply is matched and dropped, as is any status that fits neither branch.
                if (status.equals("463") && responseTypeId.equals("-1") && responseStatusId.equals("1")) {

                } else if (status.equals("0") && responseTypeId.equals("33") && responseStatusId.equals("0")) {

                    // data is read as text and reparsed, so it may come as a nested object or as a
                    // string holding JSON.
                    JSONObject tokenJSON = new JSONObject(origiResponse.getString("data"));

                    JSONArray limitArr = tokenJSON.getJSONArray("limit");

                    // A missing key in any entry aborts the loop, leaving SessionData.limits as it
                    // was before.
                    for (int i = 0; i < limitArr.length(); i++) {

                        JSONObject object = limitArr.getJSONObject(i);

                        TransferLimit limit = new TransferLimit();
                        limit.setRemaining(object.getString("remaining"));
                        limit.setStatus(object.getString("status"));
                        limit.setPriority(object.getString("priority"));
                        limit.setName(object.getString("name"));
                        limit.setUsed(object.getString("used"));
                        limit.setPipe(object.getString("pipe"));
                        limits.add(limit);
                    }

                    SessionData.limits = limits;

                    // Runs only when a callback was registered; it receives prefs, null and the
                    // two fixed strings.
                    if (actionCallback != null)
                        actionCallback.onAction(prefs, null, "1", "2");

                }
            }

        } catch (Exception ex) {

            // Failures are logged only; no caller is told.
            ErrorLogger.log(response);
            ErrorLogger.log(ex);

            if (AppConfig.DEBUG) Log.e(TAG, ex.toString());
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Network failures are logged in debug builds and otherwise ignored.
        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());

    }
}
