/*
 * Fetches an account statement with an HTTP POST and turns the JSON array reply into AccountEntry
 * objects, which it publishes on AppData.accountStatements. fetchAccountStatement records the
 * listener and a log label, then queues a PostRequest with this object as both success and error
 * listener. Volley later calls onResponse or onErrorResponse. Each reports through
 * ChangeListener.onChange with a status tag and a message, and failures also go to ErrorLogger
 * with the label. One instance serves the process, so every fetch overwrites the listener and the
 * label.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountStatementManager implements Response.ErrorListener, Response.Listener<String> {
    
    private static AccountStatementManager instance = null;
    public static final String logTag = "abx";
    
    private static AppPreferences sessionStore;
    
    /**
     * Listener from the latest fetchAccountStatement call. Both callbacks use it, so a reply to an
     * earlier request still in flight also goes to this listener.
     */
    ChangeListener callback;
    Context context;
    
    List<AccountEntry> entries;
    
    RequestQueue requestQueue;
    
    /**
     * Error log label holding the URL followed by the parameter keys only, such as the URL then
     * [a, b]. It holds "blank" until the first fetch.
     */
    private String lastRequestInfo = "blank";
    
    private AccountStatementManager(Context context) {
        this.context = context;
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }
    
    /**
     * Creates the instance on the first call. The manager keeps the application context, while
     * AppPreferences gets the context passed in. Later arguments are ignored.
     */
    public static AccountStatementManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStatementManager(context.getApplicationContext());
            sessionStore = new AppPreferences(context);
        }
        return instance;
    }
    
    @Override
    public void onResponse(String response) {
        try {
            entries = new ArrayList<>();
            
            // Only these three exact strings count as empty. "[ ]" goes to the parser, and the
            // empty array it yields ends in the PAYMENT/Load branch with an empty list.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppData.accountStatements = entries;
                callback.onChange("ELSE", "Account fills not found!");
            }else{
                // A missing key makes getString throw before AppData is assigned, so
                // AppData.accountStatements keeps its previous list on a malformed reply.
                JSONArray list = new JSONArray(response);
                for(int i=0; i<list.length(); i++){
                    JSONObject sum = list.getJSONObject(i);
                    AccountEntry be = new AccountEntry();
                    be.setId(sum.getString("id"));
                    be.setCredit(sum.getString("credit"));
                    be.setDebit(sum.getString("debit"));
                    be.setBalance(sum.getString("balance"));
                    be.setSummary(sum.getString("summary"));
                    be.setTimestamp(sum.getString("timestamp"));
                    entries.add(be);
                }
                AppData.accountStatements = entries;
                callback.onChange("PAYMENT", "Load");
            }
        } catch (Exception e) {
            callback.onChange("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequestInfo  +  " " + response));
            if ((AppConfig.DEBUG)) {
                Log.e(logTag, e.toString());
            }
        }
        if ((AppConfig.DEBUG)) {
            Log.e(logTag, "Response  :: " + response);
        }
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // Without a network response or a body, as on a timeout, the generic message is the
            // only callback. The status code mapping below needs both.
            if (networkResponse == null || networkResponse.data == null) {
                callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
            }
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int responseCode;
                    
                    if (networkResponse != null) {
                        responseCode = networkResponse.statusCode;
                    } else {
                        responseCode = 0;
                    }
                    
                    // Only these codes get their own messages. Any other code, for example 401,
                    // gets MSG_GENERIC_ERROR.
                    if (responseCode == 404) {
                        callback.onChange("ERROR", AppConfig.MSG_NOT_FOUND);
                    } else if (responseCode == 500) {
                        callback.onChange("ERROR", AppConfig.MSG_SERVER_ERROR);
                    } else if (responseCode == 503) {
                        callback.onChange("ERROR", AppConfig.MSG_SERVICE_UNAVAILABLE);
                    } else if (responseCode == 504) {
                        callback.onChange("ERROR", AppConfig.MSG_GATEWAY_TIMEOUT);
                    } else {
                        callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
                    }
                    
                    if ((AppConfig.DEBUG)) {
                        Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
        }
        ErrorLogger.log(new Exception(lastRequestInfo  +  " " + error.toString()));
    }
    
    public void fetchAccountStatement(ChangeListener callback, String url, Map<String, String> params) {
        this.callback = callback;
        
        PostRequest postRequest = new PostRequest(url, params, this, this);
        
        if ((AppConfig.DEBUG)) {
            Log.e(logTag, url.toString() + params.toString());
        }
        lastRequestInfo = url.toString() + params.keySet();
        // DefaultRetryPolicy here has a 300000 ms timeout, one retry and backoff multiplier 1.
        // Volley adds timeout times multiplier on retry, so the second attempt waits 600000 ms,
        // about 15 minutes in all before onErrorResponse.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1));
        
        requestQueue.add(postRequest);
    }
}
