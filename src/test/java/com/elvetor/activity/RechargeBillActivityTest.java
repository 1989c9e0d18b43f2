/*
 * Robolectric tests for the bill payment screen of operator BSE. The base config allows numbers of
 * 5 to 12 characters and amounts from 10 up to, but not including, 5000. Each test sets
 * AppData.operatorConfigs, starts the activity with the operator extras and drives it through its
 * views. With billfetch on, the number is first sent to /billfetch, and the reply fills the bill
 * panel and the amount before recharge appears. Payment goes through the confirm dialog to
 * /recharge, and the test then waits for the SweetAlertDialog that shows the reply.
 */
package com.elvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetor.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.AppPreferences;
import unnamed.FieldConfig;
import unnamed.OptionItem;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeBillActivityTest {

    /**
     * Fragment of a JSON object without braces. start() appends its config, which must then begin
     * with a comma when it is not empty.
     */
    private static final String BASE = "\"operatorcode\":\"BSE\",\"enabled\":\"true\",\"numberhint\":\"Consumer No\","
            + "\"minlength\":5,\"maxlength\":12,\"amounthint\":\"Amount\",\"minamount\":10,\"maxamount\":5000";

    private RechargeBillActivity activity;

    /** Starts the screen as the home screen would, for operator BSE with this config. */
    private void start(String config) throws Exception {
        // This replaces the static config list on every start, so a second start in the same test
        // sees only the new config.
        AppData.operatorConfigs = Collections.singletonList(new FieldConfig(new JSONObject("{" + BASE + config + "}")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeBillActivity.class)
                .putExtra(AppConfig.EXTRA_OPERATOR_CODE, "BSE")
                .putExtra(AppConfig.EXTRA_OPERATOR_NAME, "BSES Power")
                .putExtra(AppConfig.EXTRA_ICON_URL, "")
                .putExtra(AppConfig.EXTRA_TITLE, "Electricity");
        // setup() runs the activity up to visible, so views exist and clicks are handled at once.
        activity = Robolectric.buildActivity(RechargeBillActivity.class, intent).setup().get();
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null while the latest dialog is some other kind, such as the confirm dialog, so
     * callers can poll until an alert appears.
     */
    private static SweetAlertDialog alert() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String alertText(int id) {
        return ((TextView) alert().findViewById(id)).getText().toString();
    }

    /**
     * The alert must also be showing, because a dismissed alert stays the latest dialog. Tests
     * dismiss each alert before the next request so that this waits for a fresh one.
     */
    private static void awaitAlert() throws Exception {
        TestServer.await(() -> alert() != null && alert().isShowing());
    }

    /** Taps recharge and Continue in the confirm dialog, then waits for the result alert. */
    private Dialog payThroughConfirm() throws Exception {
        activity.findViewById(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_continue).performClick();
        awaitAlert();
        return confirm;
    }

    @Test
    public void fetchesBillAndPaysIt() throws Exception {
        // The session is saved from a positional array, so every slot is filled with "0" and only
        // the token slot carries a real value.
        String[] login = new String[80];
        Arrays.fill(login, "0");
        login[9] = "tok-1"; // the apiToken
        new AppPreferences(RuntimeEnvironment.getApplication()).saveLoginSession(RuntimeEnvironment.getApplication(), login);
        // billfetch on means the fetch button starts out visible and recharge hidden, until a bill
        // has been found.
        start(",\"billfetch\":true");
        assertTrue(shown(R.id.view_bill));
        assertFalse(shown(R.id.recharge));
        TestServer.reply("/billfetch", 200, "{\"status\":\"true\",\"customername\":\"Ravi Kumar\",\"billnumber\":\"B-77\","
                + "\"billamount\":\"450\",\"billdate\":\"01-05-2024\",\"billperiod\":\"April\",\"duedate\":\"20-05-2024\","
                + "\"maxbillamount\":\"900\",\"message\":\"Bill found\"}");
        view(R.id.input_postpaidnumber).setText("1234567");
        activity.findViewById(R.id.view_bill).performClick();
        // The bill reply arrives asynchronously, and the panel "txt" becoming visible marks that
        // it has been applied.
        TestServer.await(() -> shown(R.id.txt));

        Map<String, String> sent = TestServer.received("/billfetch");
        assertEquals("1234567", sent.get("number"));
        assertEquals("BSE", sent.get("operator"));
        // The token from the login session is sent as "sessionid", both here and with the later
        // recharge.
        assertEquals("tok-1", sent.get("sessionid"));
        assertEquals("Ravi Kumar", view(R.id.bill_cust_name).getText().toString());
        assertEquals("Bill Number : B-77", view(R.id.bill_number).getText().toString());
        assertEquals("\u20b9 450", view(R.id.b_amt).getText().toString());
        assertEquals("Bill Due Date : 20-05-2024", view(R.id.b_due).getText().toString());
        // The amount input is prefilled from billamount, which is why the recharge below sends
        // "450" without any typing.
        assertEquals("450", view(R.id.input_amount).getText().toString());
        assertTrue(shown(R.id.recharge));

        TestServer.reply("/recharge", 200, "{\"status\":\"SUCCESS\",\"message\":\"Bill paid\",\"balance\":\"550\"}");
        activity.findViewById(R.id.recharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(AppConfig.CURRENCY + "450", ((TextView) confirm.findViewById(R.id.confirm_amount)).getText().toString());
        assertEquals("1234567", ((TextView) confirm.findViewById(R.id.confirm_number)).getText().toString());
        confirm.findViewById(R.id.confirm_continue).performClick();
        awaitAlert();

        assertEquals("450", TestServer.received("/recharge").get("amount"));
        assertEquals("tok-1", TestServer.received("/recharge").get("sessionid"));
        assertEquals("SUCCESS", alertText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Bill paid", alertText(cn.pedant.SweetAlert.R.id.content_text));
        // The new balance "550" from the reply is shown as a decimal after the currency prefix.
        // Number and amount are cleared after a success.
        assertEquals(AppConfig.CURRENCY + "550.0", view(R.id.balance).getText().toString());
        assertEquals("", view(R.id.input_postpaidnumber).getText().toString());
        assertEquals("", view(R.id.input_amount).getText().toString());
    }

    @Test
    public void numberAndAmountKeepTheirBounds() throws Exception {
        start("");
        assertFalse(shown(R.id.view_bill));
        TextView number = view(R.id.input_postpaidnumber), amount = view(R.id.input_amount);
        // Pairs of input and expected error visibility. Lengths 4 and 13 fail and lengths 5 and 12
        // pass, so both bounds are inclusive.
        for (String[] c : new String[][]{{"1234", "true"}, {"12345", "false"}, {"123456789012", "false"}, {"1234567890123", "true"}}) {
            number.setText(c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), shown(R.id.errorpostpaidNumber));
        }
        // 10 <= amount < 5000, judged by value: "50" passes though it has fewer than 10 characters
        for (String[] c : new String[][]{{"9", "true"}, {"10", "false"}, {"50", "false"}, {"4999.5", "false"}, {"5000", "true"}}) {
            amount.setText(c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), shown(R.id.errorinputAmount));
        }
        assertEquals("invalid Amount", view(R.id.errorinputAmount).getText().toString());
        // The amount field refuses a lone "0" and ends up empty.
        amount.setText("0");
        assertEquals("", amount.getText().toString());

        // The number is valid and the amount empty, so the tap must show the amount error and open
        // no dialog. The latest dialog stays whatever it was before.
        number.setText("12345");
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.recharge).performClick();
        assertTrue(shown(R.id.errorinputAmount));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void requiredTextboxBlocksUntilFilledAndIsSentAsTyped() throws Exception {
        // Field 1 is a required textbox and field 2 an optional dropdown, so each shows the
        // container for its type.
        start(",\"field1enabled\":\"true\",\"field1type\":\"textbox\",\"field1hint\":\"Account Id\",\"field1required\":true,"
                + "\"field2enabled\":\"true\",\"field2type\":\"dropdown\",\"field2hint\":\"Zone\",\"field2required\":false");
        assertTrue(shown(R.id.field1));
        assertFalse(shown(R.id.show_drop_field_one));
        assertTrue(shown(R.id.show_drop_field_two));
        assertFalse(shown(R.id.field2));
        view(R.id.input_postpaidnumber).setText("12345");
        view(R.id.input_amount).setText("100");
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.recharge).performClick();
        assertTrue(shown(R.id.errorinputfield1));
        assertEquals("invalid Account Id", view(R.id.errorinputfield1).getText().toString());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Typing into the required field hides its error at once. The value is sent trimmed, and
        // the unpicked optional dropdown goes out as an empty string.
        view(R.id.input_field1).setText(" AC-9 ");
        assertFalse(shown(R.id.errorinputfield1));
        // Any status is shown with the server's message; PENDING is used here.
        TestServer.reply("/recharge", 200, "{\"status\":\"PENDING\",\"message\":\"In process\",\"balance\":\"900\"}");
        payThroughConfirm();
        assertEquals("AC-9", TestServer.received("/recharge").get("field1"));
        assertEquals("", TestServer.received("/recharge").get("field2"));
        assertEquals("In process", alertText(cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void requiredDropdownIsPickedThroughTheSearchablePicker() throws Exception {
        // Two items belong to BSE. The XYZ "Kerala" has code KA while the BSE one has KL, so the
        // sent code shows which operator's item was picked.
        AppData.fieldOneOptions = Arrays.asList(new OptionItem("XYZ", "Kerala", "KA"), new OptionItem("BSE", "Maharashtra", "MH"),
                new OptionItem("BSE", "Kerala", "KL"), new OptionItem("XYZ", "Karnataka", "KA"));
        start(",\"field1enabled\":\"true\",\"field1type\":\"dropdown\",\"field1hint\":\"Select State\",\"field1required\":true,"
                + "\"field2enabled\":\"true\",\"field2type\":\"textbox\",\"field2hint\":\"Ref\",\"field2required\":false");
        assertTrue(shown(R.id.show_drop_field_one));
        assertFalse(shown(R.id.field1));
        view(R.id.input_postpaidnumber).setText("12345");
        view(R.id.input_amount).setText("100");
        activity.findViewById(R.id.recharge).performClick();
        // A required dropdown with no pick stops the recharge with an alert whose content is the
        // field hint.
        assertEquals("Select State", alertText(cn.pedant.SweetAlert.R.id.content_text));

        activity.findViewById(R.id.search).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.banklist);
        assertEquals(2, list.getAdapter().getCount());
        EditText search = (EditText) picker.findViewById(R.id.search_field);
        // The match ignores case, and an empty search restores the whole list for this operator.
        search.setText("MAHA");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("Ker");
        assertEquals("Kerala", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("KL", ((TextView) picker.findViewById(R.id.ifsc_select)).getText().toString());
        assertEquals("Kerala", view(R.id.drop_field_one).getText().toString());
        picker.dismiss();

        TestServer.reply("/recharge", 200, "{\"status\":\"FAILED\",\"message\":\"Low balance\",\"balance\":\"20\"}");
        payThroughConfirm();
        assertEquals("KL", TestServer.received("/recharge").get("field1"));
        assertEquals("FAILED", alertText(cn.pedant.SweetAlert.R.id.title_text));
        // A FAILED reply still updates the balance from its "balance" value.
        assertEquals(AppConfig.CURRENCY + "20.0", view(R.id.balance).getText().toString());
    }

    @Test
    public void errorRepliesShowTheOopsAlert() throws Exception {
        start(",\"billfetch\":true");
        view(R.id.input_postpaidnumber).setText("1234567");
        // A fetch reply with status "false" shows the server message in an Oops alert. The bill
        // panel and the recharge button stay hidden.
        TestServer.reply("/billfetch", 200, "{\"status\":\"false\",\"message\":\"No bill due for this number\"}");
        activity.findViewById(R.id.view_bill).performClick();
        awaitAlert();
        assertEquals("Oops...", alertText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("No bill due for this number", alertText(cn.pedant.SweetAlert.R.id.content_text));
        assertFalse(shown(R.id.txt));
        assertFalse(shown(R.id.recharge));
        alert().dismiss();

        TestServer.reply("/billfetch", 500, "");
        activity.findViewById(R.id.view_bill).performClick();
        awaitAlert();
        assertEquals(AppConfig.MSG_GENERIC_ERROR, alertText(cn.pedant.SweetAlert.R.id.content_text));
        alert().dismiss();

        // A new start without billfetch, so recharge is usable straight away. A failed recharge
        // keeps the typed number.
        start("");
        view(R.id.input_postpaidnumber).setText("12345");
        view(R.id.input_amount).setText("100");
        TestServer.reply("/recharge", 500, "");
        payThroughConfirm();
        assertEquals("Oops...", alertText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals(AppConfig.MSG_GENERIC_ERROR, alertText(cn.pedant.SweetAlert.R.id.content_text));
        assertEquals("12345", view(R.id.input_postpaidnumber).getText().toString());
    }
}
