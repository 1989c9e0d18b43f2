/*
 * Fetches inbox messages with an HTTP POST and turns the JSON array reply into InboxMessage
 * objects with id, message and timestamp, published on AppData.inboxMessages. fetchMessages stores
 * the listener and a label of URL plus parameter keys, then queues the request with this object
 * handling both outcomes. Empty and filled replies both report ND/Load, so the listener tells them
 * apart only by the list it reads from AppData. Failures report ERROR and are passed to
 * ErrorLogger.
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

public class MessageManager implements Response.ErrorListener, Response.Listener<String> {
    
    private static MessageManager instance = null;
    public static final String logTag = "abz";
    
    private static AppPreferences sessionStore;
    
    /**
     * Listener of the latest fetchMessages call. Any reply, even to an earlier request, is
     * reported here.
     */
    ChangeListener callback;
    Context context;
    
    List<InboxMessage> messages;
    
    RequestQueue requestQueue;
    
    /**
     * Holds the URL and parameter keys of the last fetch, without values, for ErrorLogger. It is
     * "blank" before any fetch.
     */
    private String lastRequestInfo = "blank";
    
    private MessageManager(Context context) {
        this.context = context;
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }
    
    /**
     * Builds the instance once and keeps the first context it is given. Later context arguments
     * are ignored.
     */
    public static MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
            sessionStore = new AppPreferences(context);
        }
        return instance;
    }
    
    @Override
    public void onResponse(String response) {
        try {
            messages = new ArrayList<>();
            
            // Exactly "null", an empty string or "[]" publishes an empty list. Other empty forms
            // such as "[ ]" reach the parser and give the same result.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppData.inboxMessages = messages;
                callback.onChange("ND", "Load");
            }else{
                // Each element must have id, message and timestamp. One missing key throws, and
                // AppData.inboxMessages keeps its earlier list.
                JSONArray list = new JSONArray(response);
                for(int i=0; i<list.length();i++){
                    JSONObject arrayObj = list.getJSONObject(i);
                    InboxMessage receivedObj = new InboxMessage();
                    receivedObj.setId(arrayObj.getString("id"));
                    receivedObj.setMessage(arrayObj.getString("message"));
                    receivedObj.setTimestamp(arrayObj.getString("timestamp"));
                    messages.add(receivedObj);
                }
                AppData.inboxMessages = messages;
                callback.onChange("ND", "Load");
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
            // No network response or no body, for example a timeout, gives only the generic
            // message.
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
                    
                    // Four status codes get their own messages, and any other code gets the
                    // generic one.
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
        // Always runs, adding the error text to the last request label.
        ErrorLogger.log(new Exception(lastRequestInfo  +  " " + error.toString()));
    }
    
    public void fetchMessages(ChangeListener callback, String url, Map<String, String> params) {
        this.callback = callback;
        
        PostRequest postRequest = new PostRequest(url, params, this, this);
        
        if ((AppConfig.DEBUG)) {
            Log.e(logTag, url.toString() + params.toString());
        }
        lastRequestInfo = url.toString() + params.keySet();
        // 300000 ms timeout with one retry at 600000 ms, since multiplier 1 doubles the timeout on
        // retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1));
        
        requestQueue.add(postRequest);
    }
}
