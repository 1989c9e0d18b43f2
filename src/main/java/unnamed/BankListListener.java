/*
 * Fetches the list of banks by POST and stores it in SessionData.bankList. Unlike the
 * envelope-based listeners, it expects the reply to be a bare JSON array of bank objects. A
 * successful parse sends no callback; the ChangeListener given to sendRequest hears only of parse
 * failures and network errors. getInstance supplies the shared object, and sendRequest must run
 * before a response arrives, since both outcomes use the stored callback.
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

public class BankListListener implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = BankListListener.class.getSimpleName();
    private static BankListListener instance;
    RequestQueue requestQueue;
    /**
     * Set by sendRequest; it is used only on the error and exception paths.
     */
    ChangeListener callback;
    Context context;
    private static AppPreferences prefs;
    List<BankInfo> bankList;

    private BankListListener(Context context) {

        this.context = context;

        this.requestQueue = RequestQueueProvider.getInstance(this.context).getRequestQueue();

    }


    /**
     * Later calls ignore their context argument and return the existing object.
     */
    public static BankListListener getInstance(Context context) {

        if (BankListListener.instance == null) {
            BankListListener.instance = new BankListListener(context);
            prefs = new AppPreferences(context);
        }
        return BankListListener.instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Built fresh for each response but assigned to SessionData only after every element
            // parses, so a failed parse leaves the previous list in place.
            bankList = new ArrayList<BankInfo>();

            // An empty, "[]" or "null" body does nothing: there is no callback and
            // SessionData.bankList is left untouched.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {


            } else {
                // A body that is a JSON object rather than an array throws here and is reported as
                // "ERROR".
                JSONArray bankArr = new JSONArray(response);
                for (int i = 0; i < bankArr.length(); i++) {
                    JSONObject object = bankArr.getJSONObject(i);
                    BankInfo info = new BankInfo();
                    // Each element needs all five keys; getString throws on the first missing one
                    // and the whole list is dropped.
                    info.setId(object.getString("id"));
                    info.setBankName(object.getString("bankname"));
                    info.setIfsc(object.getString("ifsc"));
                    info.setBankCode(object.getString("bank_code"));
                    info.setBankId(object.getString("bank_id"));
                    bankList.add(info);
                }

                SessionData.bankList = bankList;
            }

        } catch (Exception ex) {

            ErrorLogger.log(response);
            ErrorLogger.log(ex);
            // The only way a response reaches the callback.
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
        // The first attempt waits 300000 ms and one retry is allowed; a multiplier of 1 doubles
        // the retry's timeout to 600000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        PostRequest versionRequest = new PostRequest(url, PARAMS, this, this);
        if (AppConfig.DEBUG)
            Log.e(TAG, url.toString() + PARAMS.toString());
        versionRequest.setRetryPolicy(policy);

        requestQueue.add(versionRequest);

    }
}
