/*
 * Loads the customer's saved recipients by POST, publishes them as SessionData.recipients and
 * reports status and message to a ChangeListener. sendRequest stores the listener and queues the
 * request. onResponse parses the status envelope, and only for status "0" with type "23" and
 * status id "0" does it read data.recipient_list into Recipient objects. On each path that reaches
 * the callback without an exception, SessionData.recipients is set first, to an empty list when
 * nothing was parsed. Screens reading it after the callback therefore do not see the previous
 * list.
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

public class RecipientListListener implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = RecipientListListener.class.getSimpleName();
    private static RecipientListListener instance;
    RequestQueue requestQueue;
    /**
     * Replaced on each sendRequest; the latest listener gets the next response.
     */
    ChangeListener callback;
    Context context;
    private static AppPreferences prefs;
    List<Recipient> recipients;

    private RecipientListListener(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }


    /**
     * Later calls ignore their context argument.
     */
    public static RecipientListListener getInstance(Context context) {

        if (RecipientListListener.instance == null) {
            RecipientListListener.instance = new RecipientListListener(context);
            prefs = new AppPreferences(context);
        }
        return RecipientListListener.instance;
    }

    @Override
    public void onResponse(String response) {
        try {

            // Created before any branch so that the no-data branches can publish an empty list.
            recipients = new ArrayList<Recipient>();

            String status, message, responseTypeId, responseStatusId;
            // A null response string throws on equals and goes to the catch block, which does not
            // touch SessionData.recipients.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                // Cleared before the callback so the listener never reads recipients from an
                // earlier load.
                SessionData.recipients = recipients;
                callback.onChange(status, message);

            } else {
                // A missing status, message or type key throws here, giving "ERROR" and leaving
                // the old list in SessionData.
                JSONObject origiResponse = new JSONObject(response);

                status = origiResponse.getString("status");
                message = origiResponse.getString("message");
                responseTypeId = origiResponse.getString("response_type_id");
                responseStatusId = origiResponse.getString("response_status_id");

                // Only this triple carries a recipient list. For example, status "0" with type
                // "24" falls to the final else, which publishes an empty list.
                if (status.equals("0") && responseTypeId.equals("23") && responseStatusId.equals("0")) {

                    // data is read as text and reparsed, so it may be a nested object or a string
                    // holding JSON.
                    JSONObject tokenJSON = new JSONObject(origiResponse.getString("data"));

                    JSONArray recipientArr = tokenJSON.getJSONArray("recipient_list");

                    for (int i = 0; i < recipientArr.length(); i++) {

                        JSONObject object = recipientArr.getJSONObject(i);

                        Recipient recipient = new Recipient();
                        // Each recipient needs all seventeen keys; the first missing one throws
                        // and drops the whole list.
                        recipient.setIsVerified(object.getString("is_verified"));
                        recipient.setIsOtpRequired(object.getString("is_otp_required"));
                        recipient.setRecipientId(object.getString("recipient_id"));
                        recipient.setRecipientMobile(object.getString("recipient_mobile"));
                        recipient.setRecipientName(object.getString("recipient_name"));
                        recipient.setRecipientIdType(object.getString("recipient_id_type"));
                        recipient.setAllowedChannel(object.getString("allowed_channel"));
                        recipient.setIsSelfAccount(object.getString("is_self_account"));
                        recipient.setIsRblbcRecipient(object.getString("is_rblbc_recipient"));
                        recipient.setAccount(object.getString("account"));
                        recipient.setIfscStatus(object.getString("ifsc_status"));
                        recipient.setBank(object.getString("bank"));
                        recipient.setChannel(object.getString("channel"));
                        recipient.setIsImpsScheduled(object.getString("is_imps_scheduled"));
                        recipient.setAvailableChannel(object.getString("available_channel"));
                        recipient.setIfsc(object.getString("ifsc"));
                        recipient.setAccountType(object.getString("account_type"));

                        recipients.add(recipient);
                    }

                    // Published before the callback so the listener can read the new list straight
                    // away.
                    SessionData.recipients = recipients;

                    callback.onChange(status, message);

                } else if (status.equals("463")) {

                    // The same as the final else: an empty list and the server's status and
                    // message.
                    SessionData.recipients = recipients;

                    callback.onChange(status, message);


                } else {
                    SessionData.recipients = recipients;
                    callback.onChange(status, message);
                }
            }
        } catch (Exception ex) {

            ErrorLogger.log(response);
            ErrorLogger.log(ex);

            // Also reached if callback.onChange throws, which calls the listener a second time.
            callback.onChange("ERROR", "Something wrong happening!!");

            if (AppConfig.DEBUG) Log.e(TAG, ex.toString());
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Network failures leave SessionData.recipients unchanged.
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
