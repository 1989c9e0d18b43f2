/*
 * Fetches bills through a lazily built, shared instance over the app's common request queue.
 * sendRequest stores the callback and queues a PostRequest with a long timeout. A reply is wrapped
 * whole as the only BillDetail in a new list, stored in AppData.billDetails, and then reported
 * with its "status". Only one callback field exists, so the latest caller receives every pending
 * reply.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches a bill into AppData.billDetails and answers "BILL" with the reply's status ("true" when
 * a bill was found, "false" with the server's message in the entry), or "ERROR" with a message.
 */
public class BillClient implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = BillClient.class.getSimpleName();
    private static BillClient instance;
    RequestQueue requestQueue;
    ChangeListener callback;

    private BillClient(Context context) {
        this.requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static BillClient getInstance(Context context) {
        // The first caller's context builds the instance, and contexts passed later are ignored.
        if (instance == null) {
            instance = new BillClient(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject bill = new JSONObject(response);
            List<BillDetail> details = new ArrayList<>();
            // The whole reply object becomes the single entry, and BillDetail reads its fields
            // lazily.
            details.add(new BillDetail(bill));
            // The list is replaced before the callback runs, so the listener reads the new bill.
            AppData.billDetails = details;
            // A reply without "status" throws here, after billDetails has already been replaced,
            // and is then reported as "ERROR".
            callback.onChange("BILL", bill.getString("status"));
        } catch (Exception ex) {
            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            callback.onChange("ERROR", "Something wrong happening!!");
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures leave AppData.billDetails as it was.
        callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
        if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    public void sendRequest(ChangeListener callback, String url, Map<String, String> params) {
        this.callback = callback;
        PostRequest request = new PostRequest(url, params, this, this);
        // The same policy as ApiClient: a 300000 ms timeout, one retry at 600000 ms, about 15
        // minutes at worst.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(request);
    }
}
