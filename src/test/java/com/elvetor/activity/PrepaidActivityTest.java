/*
 * Robolectric tests for the prepaid recharge screen, driven through its views and dialogs the way
 * a user would, with TestServer standing in for the backend. Each test builds the activity with
 * start(), which can first set static AppData field configs. The test then types into the inputs,
 * taps recharge and Continue on the confirm dialog, and checks both the posted fields and the
 * alert shown for the reply. Network replies arrive off the test thread, so every wait after a tap
 * goes through TestServer.await. setUp clears all shared static and preference state so the tests
 * can run in any order.
 */
package com.elvetor.activity;

import static cn.pedant.SweetAlert.R.id.content_text;
import static cn.pedant.SweetAlert.R.id.title_text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.FieldConfig;
import unnamed.OptionItem;
import unnamed.RequestQueueProvider;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrepaidActivityTest {

    private PrepaidActivity activity;

    @Before
    public void setUp() throws Exception {
        // The tests read recorded requests and set canned replies on TestServer, so that state has
        // to start empty for every test.
        TestServer.reset(RequestQueueProvider.class, ApiClient.class);
        // AppData fields are static and outlive a single test, so configs and picker items from an
        // earlier test would otherwise leak into this one.
        AppData.fieldConfigs = null;
        AppData.bankItemsOne = null;
        // commit() writes synchronously, so the activity sees a balance and the token "tok" when
        // it starts; the first test expects that token in the posted fields.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("balance", "100").putString("apiToken", "tok").commit();
        // This is the default success reply; tests that need a failure replace it before they tap.
        // Its balance "50" comes back on screen as "₹ 50.0".
        TestServer.reply("/recharge", 200, "{\"status\":\"SUCCESS\",\"message\":\"Recharge done\",\"balance\":\"50\"}");
    }

    /**
     * A null config leaves AppData.fieldConfigs as it already is. An empty config gives the base
     * rules: operator AT, numbers of exactly 10 digits and amounts from 10 to 1000. Any other
     * config is appended to those rules after a comma. A null operator leaves out the
     * operator-code extra.
     */
    private void start(String operator, String config) throws Exception {
        if (config != null) {
            // The JSON uses unquoted keys and single quotes, which org.json's lenient parser
            // accepts.
            AppData.fieldConfigs = Arrays.asList(new FieldConfig(new JSONObject("{operatorcode:AT, enabled:'true', "
                    + "numberhint:'Mobile', minlength:10, maxlength:10, amounthint:'Amount', minamount:10, maxamount:1000" + (config.isEmpty() ? "" : ", " + config) + "}")));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepaidActivity.class)
                .putExtra(AppConfig.EXTRA_OPERATOR_NAME, "Airtel").putExtra(AppConfig.EXTRA_ICON_URL, "")
                .putExtra(AppConfig.EXTRA_SERVICE_TYPE, AppConfig.VALUE_SERVICE_TYPE);
        if (operator != null) intent.putExtra(AppConfig.EXTRA_OPERATOR_CODE, operator);
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and ready to take clicks.
        activity = Robolectric.buildActivity(PrepaidActivity.class, intent).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Passing the previously shown dialog lets repeated calls wait for a new alert instead of
     * returning the one already on screen. Passing null waits for the first SweetAlertDialog.
     */
    private SweetAlertDialog awaitAlert(Dialog before) throws Exception {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps recharge, then Continue on the confirm dialog; returns the fields the server received. */
    private Map<String, String> recharge() throws Exception {
        view(R.id.recharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_continue).performClick();
        TestServer.await(() -> TestServer.received("/recharge") != null);
        return TestServer.received("/recharge");
    }

    @Test
    public void rechargeConfirmsPostsAndShowsResult() throws Exception {
        start("AT", "");
        type(R.id.input_prepaidnumber, "9876543210");
        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the amount with the rupee sign and a space in front, plus the
        // operator name taken from the intent extra.
        assertEquals("\u20b9 50", text(confirm, R.id.confirm_amount));
        assertEquals("Airtel", text(confirm, R.id.confirm_operator));
        assertEquals("9876543210", text(confirm, R.id.confirm_number));
        confirm.findViewById(R.id.confirm_continue).performClick();

        SweetAlertDialog result = awaitAlert(confirm);
        Map<String, String> sent = TestServer.received("/recharge");
        assertEquals("9876543210", sent.get("number"));
        assertEquals("50", sent.get("amount"));
        assertEquals("AT", sent.get("operator"));
        assertEquals("tok", sent.get("token"));
        assertEquals("recharge", sent.get("action"));
        assertEquals("SUCCESS", text(result, title_text));
        assertEquals("Recharge done", text(result, content_text));
        // After a success the balance comes from the reply and is shown as a decimal number. Both
        // inputs are cleared and the button label goes back to R.string.recharges.
        assertEquals("\u20b9 50.0", text(R.id.balance));
        assertEquals("", text(R.id.input_prepaidnumber));
        assertEquals("", text(R.id.input_amount));
        assertEquals(activity.getString(R.string.recharges), text(R.id.recharge));
    }

    @Test
    public void numberAndAmountBoundsCancelAndMissingOperator() throws Exception {
        start("AT", "");
        // Five digits is below minlength 10. The error text is "invalid " followed by the config's
        // numberhint.
        type(R.id.input_prepaidnumber, "98765");
        assertEquals(View.VISIBLE, view(R.id.errorprepaidNumber).getVisibility());
        assertEquals("invalid Mobile", text(R.id.errorprepaidNumber));
        // Eleven digits is above maxlength 10, so the error shows again.
        type(R.id.input_prepaidnumber, "98765432101");
        assertEquals(View.VISIBLE, view(R.id.errorprepaidNumber).getVisibility());
        type(R.id.input_prepaidnumber, "9876543210");
        assertEquals(View.GONE, view(R.id.errorprepaidNumber).getVisibility());
        // 5 is below minamount 10 and 1001 is above maxamount 1000. In both cases the tap must
        // open no dialog, so the latest dialog stays null.
        for (String bad : new String[]{"5", "1001"}) {
            type(R.id.input_amount, bad);
            assertEquals(bad, View.VISIBLE, view(R.id.errorinputAmount).getVisibility());
            assertEquals("invalid Amount", text(R.id.errorinputAmount));
            view(R.id.recharge).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
        type(R.id.input_amount, "50"); // two digits against a minimum of 10
        assertEquals(View.GONE, view(R.id.errorinputAmount).getVisibility());

        view(R.id.recharge).performClick();
        // Cancelling the confirm dialog clears both inputs as well as closing the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
        assertEquals("", text(R.id.input_prepaidnumber));
        assertEquals("", text(R.id.input_amount));

        // This second start has no operator code, and the field configs are kept from the first
        // start. The missing operator is reported even though "98765" is too short.
        start(null, null);
        type(R.id.input_prepaidnumber, "98765");
        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Oops...", text(alert, title_text));
        assertEquals("Please select the operator again.", text(alert, content_text));
    }

    @Test
    public void extraFieldsShowByTypeAndRequiredOnesBlock() throws Exception {
        // Field 1 is an optional dropdown and field 2 a required textbox. Each type shows its own
        // container and hides the other one.
        start("AT", "field1enabled:'true', field1type:dropdown, field1hint:Bank, field1required:false, "
                + "field2enabled:'true', field2type:textbox, field2hint:Account, field2required:true");
        assertEquals(View.VISIBLE, view(R.id.show_drop_field_one).getVisibility());
        assertEquals(View.GONE, view(R.id.field1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.field2).getVisibility());
        assertEquals(View.GONE, view(R.id.show_drop_field_two).getVisibility());
        assertEquals("Account", this.<EditText>view(R.id.input_field2).getHint().toString());

        type(R.id.input_prepaidnumber, "9876543210");
        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        // A required textbox left empty blocks the tap with an "invalid " + hint error, and no
        // confirm dialog opens.
        assertEquals(View.VISIBLE, view(R.id.errorinputfield2).getVisibility());
        assertEquals("invalid Account", text(R.id.errorinputfield2));
        assertNull(ShadowDialog.getLatestDialog());

        // The surrounding spaces are trimmed before sending, and the unpicked optional dropdown is
        // sent as an empty string.
        type(R.id.input_field2, " 12AB ");
        Map<String, String> sent = recharge();
        assertEquals("", sent.get("field1"));
        assertEquals("12AB", sent.get("field2"));
    }

    @Test
    public void pickerSearchesIgnoringCaseAndItsPickIsTheCodeSent() throws Exception {
        // Only the two items for operator AT should reach the picker. The VF item shares the word
        // "State", so it also tests the search below.
        AppData.bankItemsOne = Arrays.asList(new OptionItem("AT", "State Bank", "SBI"),
                new OptionItem("AT", "Punjab Bank", "PNB"), new OptionItem("VF", "State Other", "SBX"));
        start("AT", "field1enabled:'true', field1type:dropdown, field1hint:Bank, field1required:true");
        type(R.id.input_prepaidnumber, "9876543210");
        type(R.id.input_amount, "50");
        view(R.id.recharge).performClick();
        // A required dropdown with nothing picked shows an alert whose content is the field hint.
        assertEquals("Bank", text(ShadowDialog.getLatestDialog(), content_text));

        view(R.id.search).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.banklist);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.search_field)).setText("sTATE");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("State Bank", list.getAdapter().getItem(0));
        // Picking an entry puts its name in drop_field_one and its code in the picker's
        // ifsc_select. The code, not the name, is what recharge() sends.
        list.performItemClick(null, 0, 0);
        assertEquals("State Bank", text(R.id.drop_field_one));
        assertEquals("SBI", text(picker, R.id.ifsc_select));
        picker.dismiss();

        assertEquals("SBI", recharge().get("field1"));
    }

    @Test
    public void contactNumberLosesItsPrefix() throws Exception {
        start("AT", "");
        // With the permission granted, the contact button starts a pick activity instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Each pair is a raw contact number and the expected input text. Spaces, dashes, a leading
        // 0 and +91 are removed, so "+9109876543210" loses both +91 and 0. A number that is still
        // not a valid mobile leaves the input empty.
        String[][] cases = {{"0 98765 43210", "9876543210"}, {"+91 98765-43210", "9876543210"},
                {"+9109876543210", "9876543210"}, {"9876543210", "9876543210"}, {"12345", ""}};
        for (String[] c : cases) {
            // The fake cursor returns the case's raw number for any column. That stands in for the
            // contacts query made after the pick result.
            shadowOf(activity.getContentResolver()).setCursor(new BaseCursor() {
                public boolean moveToFirst() { return true; }
                public int getColumnIndex(String column) { return 0; }
                public String getString(int index) { return c[0]; }
                public void close() { }
            });
            // The input is preset so that each case has to overwrite it, including the "12345"
            // case, which empties it.
            type(R.id.input_prepaidnumber, "1111111111");
            view(R.id.mdi_clipboard_account).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
            assertEquals(c[0], c[1], text(R.id.input_prepaidnumber));
        }
        // The rejected contact is reported in a toast that ends with the raw number.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("12345"));
    }

    @Test
    public void errorRepliesShowTheOopsAlert() throws Exception {
        start("AT", "");
        // An HTTP 500 with an empty body gives the generic error alert and keeps the typed inputs
        // so the user can retry.
        TestServer.reply("/recharge", 500, "");
        type(R.id.input_prepaidnumber, "9876543210");
        type(R.id.input_amount, "50");
        recharge();
        SweetAlertDialog alert = awaitAlert(null);
        assertEquals("Oops...", text(alert, title_text));
        assertEquals(AppConfig.MSG_GENERIC_ERROR, text(alert, content_text));
        assertEquals("9876543210", text(R.id.input_prepaidnumber));

        // A 200 reply that is not JSON gets a fixed message of its own. awaitAlert is given the
        // previous alert so that it waits for the new one.
        TestServer.reply("/recharge", 200, "Service down");
        recharge();
        SweetAlertDialog garbled = awaitAlert(alert);
        assertEquals("Oops...", text(garbled, title_text));
        assertEquals("Something wrong happening!!", text(garbled, content_text));

        // A FAILED status shows the server's status and message as the alert, and still clears the
        // number input as a success does.
        TestServer.reply("/recharge", 200, "{\"status\":\"FAILED\",\"message\":\"Operator down\",\"balance\":\"100\"}");
        recharge();
        SweetAlertDialog failed = awaitAlert(garbled);
        assertEquals("FAILED", text(failed, title_text));
        assertEquals("Operator down", text(failed, content_text));
        assertTrue(text(R.id.input_prepaidnumber).isEmpty());
    }
}
