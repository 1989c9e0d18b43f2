/*
 * Loads the operator data that the recharge screens use and restarts the app on logout. onCreate
 * registers this activity as AppConfig.sessionListener and posts an empty-parameter request to
 * OPERATORS_URL. The reply's operators array is stored as text in AppPreferences. Its field
 * configs and two option lists are parsed into AppData, each list shared by three fields. onAction
 * reacts only to the "log" code.
 */
package com.elvetor.splash;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvetor.activity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionCallback;
import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.FieldConfig;
import unnamed.OptionItem;
import unnamed.PostRequest;
import unnamed.RequestQueueProvider;

/**
 * The screen the launch gate hands off to. On create it loads the recharge screens' operator data
 * (operators list, field configs, dropdown options) from the server. It listens for session events
 * and, on a logout ("log"), returns the app to the launcher in a fresh task.
 */
public class SplashActivity extends BaseActivity implements ActionCallback, Response.Listener<String>, Response.ErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, session events reach this activity until another object replaces the
        // static listener.
        AppConfig.sessionListener = this;
        RequestQueueProvider.getInstance(this).getRequestQueue()
                .add(new PostRequest(AppConfig.OPERATORS_URL, new HashMap<String, String>(), this, this));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // Saved before the lists are parsed. If a later key is missing, the operators text
            // stays stored while the AppData fields keep their previous values.
            new AppPreferences(this).setOperatorsJson(reply.getJSONArray("operators").toString());
            List<FieldConfig> configs = new ArrayList<>();
            JSONArray array = reply.getJSONArray("fieldconfigs");
            for (int i = 0; i < array.length(); i++) {
                configs.add(new FieldConfig(array.getJSONObject(i)));
            }
            // One list object is assigned to all three fields, so a change made through one name
            // is seen through the others.
            AppData.fieldConfigs = AppData.dthFields = AppData.operatorConfigs = configs;
            // Each of the two option arrays likewise becomes one list shared by three AppData
            // fields.
            AppData.bankItemsOne = AppData.bankListOne = AppData.fieldOneOptions = options(reply.getJSONArray("field1options"));
            AppData.bankItemsTwo = AppData.bankListTwo = AppData.fieldTwoOptions = options(reply.getJSONArray("field2options"));
        } catch (Exception e) {
            ErrorLogger.log(response);
            ErrorLogger.log(e);
        }
    }

    /**
     * Every option object needs "operatorcode", "name" and "code". A missing one throws, and
     * onResponse's catch then skips the remaining assignments.
     */
    private static List<OptionItem> options(JSONArray array) throws Exception {
        List<OptionItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            items.add(new OptionItem(object.getString("operatorcode"), object.getString("name"), object.getString("code")));
        }
        return items;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logs the error. AppData keeps whatever lists it held before, which are null on a
        // first start.
        ErrorLogger.log(error);
    }

    @Override
    public void onAction(AppPreferences prefs, Object data, String code, String extra) {
        if ("log".equals(code)) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every screen of the current task, so Back
            // cannot return to the signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
