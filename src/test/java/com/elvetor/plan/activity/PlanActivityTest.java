/*
 * Robolectric test of the path from the prepaid recharge screen into the plan browser and back.
 * The prepaid screen reads the operator seeded into the "session" preferences. Its browse-plan
 * button starts PlanActivity with the operator, number and plan mode. PlanActivity posts those
 * values to the test server's "/plans" endpoint and lists the replies. Picking a plan writes its
 * amount into the prepaid screen, which is still alive, and closes the plan screen.
 */
package com.elvetor.plan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetor.R;
import com.elvetor.activity.PrepaidActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.RequestQueueProvider;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh test server for RequestQueueProvider and with no cached
        // field configs. Because of this, the prepaid screen takes its operator only from the
        // session entry written below.
        TestServer.reset(RequestQueueProvider.class);
        AppData.fieldConfigs = null;
        // Seeds one operator, "AT", with simple "yes" and an empty roffer. The assertions below
        // expect browse-plan to be shown and roffer to be hidden for this entry. commit() writes
        // synchronously, so the activity built afterwards can read the entry.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("operators", "[{\"operator\":\"AT\",\"code\":\"AIR\",\"simple\":\"yes\",\"roffer\":\"\","
                        + "\"custinfo\":\"\",\"plan\":\"\"}]").commit();
    }

    @Test
    public void pickedPlanFillsThePrepaidAmount() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PrepaidActivity.class)
                .putExtra(AppConfig.EXTRA_OPERATOR_CODE, "AT").putExtra(AppConfig.EXTRA_OPERATOR_NAME, "Airtel")
                .putExtra(AppConfig.EXTRA_ICON_URL, "").putExtra(AppConfig.EXTRA_SERVICE_TYPE, AppConfig.VALUE_SERVICE_TYPE);
        PrepaidActivity prepaid = Robolectric.buildActivity(PrepaidActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, prepaid.findViewById(R.id.mdi_browseplan).getVisibility());
        assertEquals(View.GONE, prepaid.findViewById(R.id.mdi_roffer).getVisibility());
        ((EditText) prepaid.findViewById(R.id.input_prepaidnumber)).setText("98765432");
        prepaid.findViewById(R.id.mdi_browseplan).performClick();
        Intent intent = shadowOf(prepaid).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AT", intent.getStringExtra(AppConfig.EXTRA_OPERATOR_CODE));
        // The operator-name extra carries the session's "code" value AIR. It does not carry the
        // "Airtel" name that was handed to the prepaid screen.
        assertEquals("AIR", intent.getStringExtra(AppConfig.EXTRA_OPERATOR_NAME));
        assertEquals("98765432", intent.getStringExtra(AppConfig.EXTRA_NUMBER));
        assertEquals(AppConfig.MODE_PLAN, intent.getStringExtra(AppConfig.EXTRA_PLAN_MODE));

        // The reply is registered before PlanActivity is built, so it is ready when the activity
        // sends its request.
        TestServer.reply("/plans", 200, "[{\"amount\":\"199\",\"description\":\"1.5GB/day\",\"validity\":\"28 days\"},"
                + "{\"amount\":\"399\",\"description\":\"2GB/day\",\"validity\":\"56 days\"}]");
        PlanActivity plans = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        ListView list = plans.findViewById(R.id.plan_list);
        // The reply arrives asynchronously, so the test waits until the adapter holds both plans
        // before reading what was sent.
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        Map<String, String> sent = TestServer.received("/plans");
        assertEquals("AT", sent.get("operator"));
        assertEquals("AIR", sent.get("code"));
        assertEquals("98765432", sent.get("number"));
        assertEquals("plan", sent.get("mode"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2GB/day", ((TextView) row.findViewById(R.id.plan_description)).getText().toString());

        // Position 1 is the 399 plan. The click copies its amount into the prepaid screen's amount
        // field and finishes the plan screen.
        list.performItemClick(row, 1, 1);
        assertEquals("399", ((EditText) prepaid.findViewById(R.id.input_amount)).getText().toString());
        assertTrue(plans.isFinishing());
    }
}
