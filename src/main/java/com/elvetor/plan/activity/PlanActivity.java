/*
 * Fetches the operator's plans for a number and shows them as a tappable list. onCreate builds the
 * list over the plans field, then posts the intent extras to PLANS_URL with this activity as both
 * reply listener and error listener. onResponse appends parsed rows to that same list and
 * refreshes the adapter, and onErrorResponse shows a message instead. A tap passes the chosen
 * row's three values to whatever AppConfig.GLOBAL_LISTENER holds at that moment, then closes the
 * screen.
 */
package com.elvetor.plan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvetor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.PostRequest;
import unnamed.RequestQueueProvider;

/**
 * Lists the plans (or R-offers) of an operator for a number, as the server returns them; a tap
 * hands the plan's amount, description and validity to AppConfig.GLOBAL_LISTENER and closes.
 */
public class PlanActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Backing data of the SimpleAdapter. The adapter keeps this exact list, so rows are only ever
     * appended to it and the field is never reassigned.
     */
    private final List<Map<String, String>> plans = new ArrayList<>();
    private TextView emptyText;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyText = findViewById(R.id.plan_empty);
        ListView list = findViewById(R.id.plan_list);
        // The from-keys and to-ids pair up by position: "amount" fills plan_amount, "description"
        // fills plan_description and "validity" fills plan_validity.
        adapter = new SimpleAdapter(this, plans, R.layout.item_plan,
                new String[]{"amount", "description", "validity"},
                new int[]{R.id.plan_amount, R.id.plan_description, R.id.plan_validity});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows plans in list order, so the tapped position indexes the list
                // directly.
                Map<String, String> plan = plans.get(position);
                AppConfig.GLOBAL_LISTENER.onAmountFetched(plan.get("amount"), plan.get("description"), plan.get("validity"));
                // Closes this screen so the user returns to the screen that opened it.
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        Map<String, String> params = new HashMap<>();
        // The four extras become the POST parameters. The operator name extra is sent under
        // KEY_PLAN_CODE ("code"), and the mode extra decides between plans and R-offers.
        params.put(AppConfig.KEY_OPERATOR_CODE, extras.getString(AppConfig.EXTRA_OPERATOR_CODE));
        params.put(AppConfig.KEY_PLAN_CODE, extras.getString(AppConfig.EXTRA_OPERATOR_NAME));
        params.put(AppConfig.KEY_NUMBER, extras.getString(AppConfig.EXTRA_NUMBER));
        params.put(AppConfig.KEY_PLAN_MODE, extras.getString(AppConfig.EXTRA_PLAN_MODE));
        // The request reports back to this activity's onResponse or onErrorResponse.
        RequestQueueProvider.getInstance(this).getRequestQueue()
                .add(new PostRequest(AppConfig.PLANS_URL, params, this, this));
    }

    @Override
    public void onResponse(String response) {
        try {
            // The reply must be a JSON array of objects, each with amount, description and
            // validity. For example, [{"amount":"199","description":"x","validity":"28 days"}]
            // yields one row.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> plan = new HashMap<>();
                plan.put("amount", object.getString("amount"));
                plan.put("description", object.getString("description"));
                plan.put("validity", object.getString("validity"));
                plans.add(plan);
            }
        } catch (Exception e) {
            // A failure partway through keeps the rows parsed before it. The raw reply and the
            // exception are both logged.
            ErrorLogger.log(response);
            ErrorLogger.log(e);
        }
        // Runs even after a parse failure, so any partial rows still appear. The empty text shows
        // only when no row was added.
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure replaces the empty text with the generic message and leaves any
        // existing rows in place.
        emptyText.setText(AppConfig.MSG_GENERIC_ERROR);
        emptyText.setVisibility(View.VISIBLE);
    }
}
