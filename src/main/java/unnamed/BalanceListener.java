/*
 * Fetches the customer's balance and transfer limits by POST and reports the result to a
 * ChangeListener as a status code and a message. A caller gets the shared instance from
 * getInstance and then calls sendRequest. That stores the callback and queues a PostRequest with
 * this object as both its success and its error listener, so Volley later calls onResponse or
 * onErrorResponse. A successful reply fills SessionData.limits and saves the customer fields
 * through AppPreferences before reporting "00". Every other reply keeps its own status string.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceListener implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = BalanceListener.class.getSimpleName();
    /**
     * Created by the first getInstance call and then reused for every later caller in the process.
     */
    private static BalanceListener instance;
    RequestQueue requestQueue;
    /**
     * Replaced on each sendRequest, so responses go to whichever listener was passed last; it is
     * null until sendRequest has run once.
     */
    ChangeListener callback;
    Context context;
    /**
     * Static and assigned only when the instance is first created, using the Context from that
     * first call.
     */
    private static AppPreferences prefs;
    List<TransferLimit> limits;

    private BalanceListener(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }


    /**
     * Only the first call uses its context argument; later calls return the existing object and do
     * not rebuild prefs.
     */
    public static BalanceListener getInstance(Context context) {

        if (BalanceListener.instance == null) {
            BalanceListener.instance = new BalanceListener(context);
            prefs = new AppPreferences(context);
        }
        return BalanceListener.instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A fresh list for each response, so entries from an earlier reply are never mixed in.
            limits = new ArrayList<TransferLimit>();

            String status, message, responseTypeId, responseStatusId;

            // The literal text "null", an empty body and an empty JSON array all count as no
            // answer and give status "ELSE". A null response string throws on equals and is
            // handled by the catch block instead.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                callback.onChange(status, message);

            } else {
                JSONObject origiResponse = new JSONObject(response);

                // getString throws when a key is missing, so a reply lacking any of these four
                // fields ends in the catch block with "ERROR".
                status = origiResponse.getString("status");
                message = origiResponse.getString("message");
                responseTypeId = origiResponse.getString("response_type_id");
                responseStatusId = origiResponse.getString("response_status_id");

                // This combination, like any unmatched one in the final else, passes the server's
                // status and message through unchanged.
                if (status.equals("463") && responseTypeId.equals("-1") && responseStatusId.equals("1")) {

                    callback.onChange(status, message);

                } else if (status.equals("0") && responseTypeId.equals("33") && responseStatusId.equals("0")) {

                    // data is read as text and parsed again, so it may arrive either as a nested
                    // object or as a string holding JSON.
                    JSONObject tokenJSON = new JSONObject(origiResponse.getString("data"));

                    JSONArray limitArr = tokenJSON.getJSONArray("limit");

                    // Each limit entry needs all six keys; one missing key aborts the whole parse.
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

                    // Assigned before the customer fields are read, so if one of those fields is
                    // missing the new limits stay in SessionData while the callback still gets
                    // "ERROR".
                    SessionData.limits = limits;

                    String balance, name, state, cust_id_type, cust_id, state_desc, currency;
                    String mobile;

                    balance = tokenJSON.getString("balance");
                    name = tokenJSON.getString("name");
                    state = tokenJSON.getString("state");
                    cust_id_type = tokenJSON.getString("customer_id_type");
                    cust_id = tokenJSON.getString("customer_id");
                    state_desc = tokenJSON.getString("state_desc");
                    currency = tokenJSON.getString("currency");
                    mobile = tokenJSON.getString("mobile");

                    // The customer id is saved on its own here as well as inside the full detail
                    // set.
                    prefs.setCustomerId(cust_id);
                    prefs.saveCustomerDetails(balance, name, state, cust_id_type, cust_id, state_desc, currency, mobile);

                    // Success is reported as "00" rather than the server's "0".
                    callback.onChange("00", message);

                } else {
                    callback.onChange(status, message);
                }
            }

        } catch (Exception ex) {

            // Reached by parse failures and also by exceptions thrown from callback.onChange
            // inside the try, in which case the listener is called a second time with "ERROR".
            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            callback.onChange("ERROR", "Something wrong happening!!");

            if (AppConfig.DEBUG) Log.e(TAG, ex.toString());
        }
        // Runs after both the try and the catch, so every response body is logged in debug builds.
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Every VolleyError, whatever its cause, gets the same "ERROR" status and connection
        // message.
        callback.onChange("ERROR", "Please Check The Internet Connection.." +
                " Internet Connection is slow.");

        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());

    }

    public void sendRequest(ChangeListener response, String url, Map<String, String> PARAMS) {

        this.callback = response;
        int socketTimeout = 300000;
        // The first attempt waits 300000 ms and one retry is allowed. With a multiplier of 1 the
        // retry's timeout doubles to 600000 ms, so one request can take up to 900000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        PostRequest versionRequest = new PostRequest(url, PARAMS, this, this);
        if (AppConfig.DEBUG)
            Log.e(TAG, url.toString() + PARAMS.toString());
        versionRequest.setRetryPolicy(policy);
        requestQueue.add(versionRequest);

    }

}
