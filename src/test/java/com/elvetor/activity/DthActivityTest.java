/*
 * Drives the DTH recharge screen under Robolectric against a scripted test server. Each test
 * stores session values, may add a field config, opens the screen, types into its inputs and taps
 * buttons, then checks both what the server received and what the screen shows. Replies arrive
 * asynchronously, so tests wait for a condition or for a new alert before asserting.
 */
package com.elvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.elvetor.R;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.CustomerInfoService;
import unnamed.FieldConfig;
import unnamed.OptionItem;
import unnamed.RequestQueueProvider;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DthActivityTest {

    private DthActivity activity;

    @Before
    public void setUp() throws Exception {
        // The classes passed in keep static instances (RequestQueueProvider and
        // CustomerInfoService create theirs once); clearing them keeps one test's server state
        // from reaching the next.
        TestServer.reset(RequestQueueProvider.class, ApiClient.class, CustomerInfoService.class);
        // AppData's lists are static as well, so each test clears them and sets only what it
        // needs.
        AppData.dthFields = null;
        AppData.bankListOne = null;
        // commit writes the values synchronously, before the screen reads them; mobile is later
        // sent as userid, balance shows as "₹ 100.0", and the operators entry supplies the
        // custinfo key skyvision.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("operators", "[{\"operator\":\"TS\",\"code\":\"1\",\"custinfo\":\"skyvision\",\"plan\":\"TSP\"}]")
                .putString("mobile", "9000000001").putString("balance", "100").commit();
        // The default recharge reply is a success with balance 50; a test can script a different
        // reply for the same path, as the error test does with 500.
        TestServer.reply("/recharge", 200, "{\"status\":\"SUCCESS\",\"message\":\"Recharge done\",\"balance\":\"50\"}");
    }

    private void start(String config) throws Exception {
        // With null, AppData.dthFields stays null and the screen runs without any field config.
        if (config != null) {
            // org.json accepts unquoted keys and single quotes; the base config matches operator
            // TS and allows amounts from 10 to 1000, and the test's own settings follow the comma.
            AppData.dthFields = Arrays.asList(new FieldConfig(new JSONObject(
                    "{operatorcode:TS, enabled:'true', minamount:10, maxamount:1000, " + config + "}")));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DthActivity.class)
                .putExtra(AppConfig.EXTRA_OPERATOR_CODE, "TS")
                .putExtra(AppConfig.EXTRA_OPERATOR_NAME, "Sky Vision")
                .putExtra(AppConfig.EXTRA_ICON_URL, "");
        // setup() drives the activity through create, start, resume and visible, so its views are
        // ready to use.
        activity = Robolectric.buildActivity(DthActivity.class, intent).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a SweetAlertDialog that is not the given dialog; passing null accepts the first
     * alert to appear.
     */
    private SweetAlertDialog awaitAlert(Dialog before) throws Exception {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps recharge and, when the confirm dialog opens, Continue; returns what the server received. */
    private Map<String, String> recharge() throws Exception {
        view(R.id.recharge).performClick();
        // Right after the tap, the latest dialog is the confirm dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_continue).performClick();
        // The result alert replacing the confirm dialog shows the server has answered, so its
        // request has been recorded.
        awaitAlert(confirm);
        return TestServer.received("/recharge");
    }

    @Test
    public void customerInfoFillsTheCard() throws Exception {
        TestServer.reply("/customerinfo", 200, "{\"status\":\"1\",\"records\":[{\"customerName\":\"Ravi\",\"status\":\"Active\","
                + "\"planname\":\"Gold\",\"Balance\":\"250\",\"MonthlyRecharge\":\"300\",\"NextRechargeDate\":\"2024-05-01\"}]}");
        // The customer-info button is shown even when there is no field config.
        start(null);
        assertEquals(View.VISIBLE, view(R.id.mdi_customerinfo).getVisibility());
        type(R.id.input_number, "1234567890");
        view(R.id.mdi_customerinfo).performClick();
        // The card fills in only after the asynchronous reply, so the test waits for both the card
        // and a non-empty name.
        TestServer.await(() -> view(R.id.card_view).getVisibility() == View.VISIBLE
                && this.<TextView>view(R.id.CustomerName).length() > 0);

        Map<String, String> sent = TestServer.received("/customerinfo");
        assertEquals("9000000001", sent.get("userid"));
        assertEquals("1234567890", sent.get("number"));
        // The operator sent is the stored custinfo key, skyvision, not the intent's operator code
        // TS.
        assertEquals("skyvision", sent.get("operator"));
        assertEquals("Name : Ravi", this.<TextView>view(R.id.CustomerName).getText().toString());
        assertEquals("=> Status : Active", this.<TextView>view(R.id.planstatus).getText().toString());
        assertEquals("=> Plan Name : Gold", this.<TextView>view(R.id.planname).getText().toString());
        assertEquals("=> Balance (\u20b9) : 250", this.<TextView>view(R.id.planbal).getText().toString());
        assertEquals("=> MonthlyRecharge (\u20b9) : 300", this.<TextView>view(R.id.planmonthlyrecharge).getText().toString());
        assertEquals("=> NextRechargeDate : 2024-05-01", this.<TextView>view(R.id.nextrechargedate).getText().toString());
    }

    @Test
    public void rechargeConfirmsPostsAndShowsResult() throws Exception {
        start(null);
        type(R.id.input_number, "1234567890");
        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog echoes the amount with the rupee sign, the operator's name from the
        // intent and the typed number.
        assertEquals("\u20b9 50", text(confirm, R.id.confirm_amount));
        assertEquals("Sky Vision", text(confirm, R.id.confirm_operator));
        assertEquals("1234567890", text(confirm, R.id.confirm_number));
        confirm.findViewById(R.id.confirm_continue).performClick();

        SweetAlertDialog result = awaitAlert(confirm);
        Map<String, String> sent = TestServer.received("/recharge");
        assertEquals("1234567890", sent.get("number"));
        assertEquals("50", sent.get("amount"));
        assertEquals("TS", sent.get("operator"));
        // The request carries the fixed type DTH alongside the operator code TS.
        assertEquals("DTH", sent.get("type"));
        assertEquals("SUCCESS", text(result, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Recharge done", text(result, cn.pedant.SweetAlert.R.id.content_text));
        // The reply's balance "50" is shown as a number, "₹ 50.0", and a success clears both
        // inputs.
        assertEquals("\u20b9 50.0", this.<TextView>view(R.id.balance).getText().toString());
        assertEquals("", this.<EditText>view(R.id.input_number).getText().toString());
        assertEquals("", this.<EditText>view(R.id.input_amount).getText().toString());
    }

    @Test
    public void amountBoundsFromTheConfig() throws Exception {
        // The amount limits come from the base config, 10 to 1000; no click happens before these
        // assertions, so the check runs on each change of the text.
        start("amounthint:'Amount'");
        TextView error = view(R.id.errorinputAmount);
        type(R.id.input_amount, "50");
        assertEquals(View.GONE, error.getVisibility());
        type(R.id.input_amount, "9.99");
        // 9.99 is below the minimum of 10; the error text is "invalid " followed by the amount
        // hint.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("invalid Amount", error.getText().toString());
        type(R.id.input_amount, "10");
        assertEquals(View.GONE, error.getVisibility());
        type(R.id.input_amount, "1000");
        // The minimum 10 is accepted but the maximum 1000 is rejected, so only amounts from 10 up
        // to but not including 1000 pass.
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void requiredTextboxesAreCheckedAsTextboxes() throws Exception {
        start("field1enabled:'true', field1type:textbox, field1required:false, "
                + "field2enabled:'true', field2type:textbox, field2required:true, field2hint:'Card'");
        type(R.id.input_number, "1234567890");
        type(R.id.input_amount, "50");
        // field2 is required and empty, so the tap stops at an inline error and no confirm dialog
        // opens.
        view(R.id.recharge).performClick();
        assertEquals(View.VISIBLE, view(R.id.errorinputfield2).getVisibility());
        assertEquals("invalid Card", this.<TextView>view(R.id.errorinputfield2).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(R.id.input_field2, "C9");
        Map<String, String> sent = recharge();
        // field1 is optional and left empty, so it is still sent, as an empty value.
        assertEquals("", sent.get("field1"));
        assertEquals("C9", sent.get("field2"));
    }

    @Test
    public void requiredDropdownAlertsThenSearchAndPickSetTheCodeSent() throws Exception {
        // Two options belong to TS and one to XX, so the picker should list only the two for TS.
        AppData.bankListOne = Arrays.asList(new OptionItem("TS", "North State", "N1"),
                new OptionItem("TS", "South State", "S1"), new OptionItem("XX", "South Other", "O1"));
        start("field1enabled:'true', field1type:dropdown, field1required:true, field1hint:'Region'");
        type(R.id.input_number, "1234567890");
        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // An empty required dropdown raises an alert whose text is the field's hint, instead of an
        // inline error.
        assertEquals("Region", text(alert, cn.pedant.SweetAlert.R.id.content_text));

        view(R.id.search).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.banklist);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.search_field)).setText("SOUTH");
        // The search ignores case: "SOUTH" keeps "South State", while "South Other" was already
        // filtered out by its operator.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Picking shows the option's name in the field, and the recharge below sends its code, S1.
        assertEquals("South State", this.<EditText>view(R.id.drop_field_one).getText().toString());
        picker.dismiss();

        assertEquals("S1", recharge().get("field1"));
    }

    @Test
    public void errorRepliesHideTheCardAndAlert() throws Exception {
        // Status "0" makes the lookup fail with the server's message; the recharge reply is an
        // HTTP 500 with an empty body.
        TestServer.reply("/customerinfo", 200, "{\"status\":\"0\",\"message\":\"No such customer\"}");
        TestServer.reply("/recharge", 500, "");
        start(null);
        // The card is made visible by hand, so the assertion below proves the failure hides it.
        view(R.id.card_view).setVisibility(View.VISIBLE);
        type(R.id.input_number, "1234567891");
        view(R.id.mdi_customerinfo).performClick();
        // No dialog is open yet, so null accepts the first alert that appears.
        SweetAlertDialog alert = awaitAlert(null);
        assertEquals(View.GONE, view(R.id.card_view).getVisibility());
        assertEquals("Oops...", text(alert, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("No such customer", text(alert, cn.pedant.SweetAlert.R.id.content_text));

        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_continue).performClick();
        alert = awaitAlert(confirm);
        assertEquals("Oops...", text(alert, cn.pedant.SweetAlert.R.id.title_text));
        // A failed request shows the generic message, keeps the typed number and leaves the stored
        // balance at 100, shown as "₹ 100.0".
        assertEquals(AppConfig.MSG_GENERIC_ERROR, text(alert, cn.pedant.SweetAlert.R.id.content_text));
        assertEquals("1234567891", this.<EditText>view(R.id.input_number).getText().toString());
        assertEquals("\u20b9 100.0", this.<TextView>view(R.id.balance).getText().toString());
    }
}
