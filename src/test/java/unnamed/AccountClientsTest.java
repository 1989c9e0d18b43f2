/*
 * Tests the account statement, message and payment-request clients against the test server, using
 * a Result listener to capture each callback. The statement tests feed the first 50-row page into
 * AccountListAdapter. They lay out the list at its last row, which makes the adapter request the
 * next page with its own user and token. The tests then check the appended rows, the end of paging
 * on a short or empty page, and the error dialog. AppData's lists and AppConfig.hasMorePages are
 * static and shared, so setUp resets them before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elvetor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The statement, message and payment-request clients and the statement list, as their screens use them. */
@RunWith(RobolectricTestRunner.class)
public class AccountClientsTest {

    /**
     * Keeps the last status and message it was given. The tests treat a non-null status as the
     * sign that the request has finished.
     */
    static class Result implements ChangeListener {
        String status, message;

        @Override
        public void onChange(String status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The AppData lists are cleared and hasMorePages is set back to true because they are
        // static and the paging tests change them. Without this, one test's state would carry into
        // the next.
        TestServer.reset(AccountStatementManager.class, MessageManager.class, PaymentRequestManager.class, LoginManager.class);
        AppData.accountStatements = null;
        AppData.inboxMessages = null;
        AppData.paymentRequests = null;
        AppConfig.hasMorePages = true;
        // A bare activity gives the clients and the adapter a context, and gives the error dialog
        // a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds count rows whose ids start at from, with credit 100+i, debit 5 and balance 1000+i.
     * For example, rows(50, 3) gives ids 50 to 52 with balances 1050 to 1052, all with the same
     * timestamp.
     */
    private static String rows(int from, int count) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = from; i < from + count; i++) {
            rows.put(new JSONObject().put("id", "" + i).put("credit", "" + (100 + i)).put("debit", "5")
                    .put("balance", "" + (1000 + i)).put("summary", "Row " + i).put("timestamp", "2024-03-05T14:07:00"));
        }
        return rows.toString();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class. A field declared in a
     * superclass would not be found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.KEY_USER_ID, "u1");
        params.put(AppConfig.KEY_AUTH_TOKEN, "tok-77");
        return params;
    }

    /** The statement list as its screen shows it, scrolled to its last row. */
    private RecyclerView show(List<AccountEntry> list) {
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        // "u1" and "t1" are the user and token the adapter sends with its next-page request, as
        // the first statement test checks.
        view.setAdapter(new AccountListAdapter(activity, list, "u1", "t1"));
        // Binding the last position is what triggers the adapter's next-page request in these
        // tests.
        layout(view, list.size() - 1);
        return view;
    }

    private static void layout(RecyclerView view, int position) {
        view.scrollToPosition(position);
        // The RecyclerView is never attached to a window, so it needs an explicit measure and
        // layout at 480x800 to bind rows. Without them, findViewByPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String text(RecyclerView view, int position, int id) {
        // Works only for a position bound by the preceding layout call. Any other position gives
        // null and this line throws.
        return ((TextView) view.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    private List<AccountEntry> firstPage() throws Exception {
        // A full first page of 50 rows. "PAYMENT" is the status the statement client reports on
        // success. The returned list is a fresh copy of AppData.accountStatements for the adapter
        // to work on.
        TestServer.reply("/statement", 200, rows(0, 50));
        Result result = new Result();
        AccountStatementManager.getInstance(activity).fetchAccountStatement(result, AppConfig.ACCOUNT_STATEMENT_URL, params());
        TestServer.await(() -> result.status != null);
        assertEquals("PAYMENT", result.status);
        return new ArrayList<>(AppData.accountStatements);
    }

    @Test
    public void statementListShowsRowsAndAppendsTheNextPage() throws Exception {
        List<AccountEntry> list = firstPage();
        TestServer.reply("/statement", 200, rows(50, 3));

        RecyclerView view = show(list);
        // 50 rows from the first page plus the 3 rows appended from the second page make 53.
        TestServer.await(() -> list.size() == 53);

        Map<String, String> sent = TestServer.received("/statement");
        // The start index equals the number of rows already held (50), and the page size is 50.
        assertEquals("50", sent.get(AppConfig.KEY_START_INDEX));
        assertEquals("50", sent.get(AppConfig.KEY_PAGE_SIZE));
        assertEquals("u1", sent.get(AppConfig.KEY_USER_ID));
        // The token comes from the adapter's "t1", not from the "tok-77" that the first fetch
        // used.
        assertEquals("t1", sent.get(AppConfig.KEY_AUTH_TOKEN));
        layout(view, 0);
        assertEquals("100.0", text(view, 0, R.id.cr));
        assertEquals("5.0", text(view, 0, R.id.dr));
        assertEquals("1000.0", text(view, 0, R.id.bal));
        assertEquals("Row 0", text(view, 0, R.id.info));
        // Amounts are shown as decimals ("100.0"), and the 14:07 timestamp is shown in 12-hour
        // form with a PM suffix.
        assertEquals("2024-03-05 02:07:PM", text(view, 0, R.id.time));
        layout(view, 52);
        assertEquals("Row 52", text(view, 52, R.id.info));
        AccountListAdapter adapter = (AccountListAdapter) view.getAdapter();
        // "1052" matches only row 52's balance. The filter shrinks the list passed to the adapter
        // in place, and an empty filter puts all 53 rows back.
        adapter.filter("1052"); // the balance of a row of the second page
        assertEquals(1, list.size());
        adapter.filter("");
        assertEquals(53, list.size());
    }

    @Test
    public void pagingStopsAfterShortOrEmptyPageAndErrorShowsOops() throws Exception {
        List<AccountEntry> list = firstPage();
        TestServer.reply("/statement", 200, rows(50, 3));
        RecyclerView view = show(list);
        TestServer.await(() -> list.size() == 53);
        view.getAdapter().notifyDataSetChanged();
        // The second page had 3 rows, fewer than 50, so it cleared hasMorePages. Binding the last
        // row again therefore sends nothing and shows no dialog.
        layout(view, 52); // binds the last row again: no further request
        assertFalse(AppConfig.hasMorePages);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The flag is static and was cleared above, so it must be set again by hand before the
        // next scenario.
        AppConfig.hasMorePages = true;
        List<AccountEntry> empty = firstPage();
        // An empty page also clears the flag and adds nothing, so the list stays at 50 rows.
        TestServer.reply("/statement", 200, "[]");
        view = show(empty);
        TestServer.await(() -> !AppConfig.hasMorePages);
        view.getAdapter().notifyDataSetChanged();
        layout(view, 49);
        assertEquals(50, empty.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppConfig.hasMorePages = true;
        List<AccountEntry> failing = firstPage();
        // A 500 reply to the next-page request makes the adapter show a SweetAlertDialog titled
        // "oops" with the server-error message.
        TestServer.reply("/statement", 500, "down");
        show(failing);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.oops), alert.getTitleText());
        assertEquals(AppConfig.MSG_SERVER_ERROR, alert.getContentText());
    }

    @Test
    public void filterNarrowsByCreditDebitOrBalance() {
        List<AccountEntry> list = new ArrayList<>();
        // The filter text "25" matches credit 250, debit 125 and balance 7250. It does not match
        // row four, even though that row's summary reads "25 off", because the filter looks only
        // at credit, debit and balance.
        String[][] values = {{"250", "0", "1000", "a"}, {"0", "125", "900", "b"}, {"0", "0", "7250", "c"}, {"10", "0", "990", "25 off"}};
        for (String[] v : values) {
            AccountEntry entry = new AccountEntry();
            entry.setCredit(v[0]);
            entry.setDebit(v[1]);
            entry.setBalance(v[2]);
            entry.setSummary(v[3]);
            list.add(entry);
        }
        AccountListAdapter adapter = new AccountListAdapter(activity, list, "u1", "t1");
        adapter.filter("25");
        assertEquals(3, adapter.getItemCount());
        // The three matches keep their order, so "c" stays at index 2. getInfo returns the
        // summary.
        assertEquals("c", list.get(2).getInfo());
        adapter.filter("");
        assertEquals(4, list.size());
    }

    @Test
    public void messagesFillTheInbox() throws Exception {
        TestServer.reply("/messages", 200, "[{\"id\":\"7\",\"message\":\"Offer today\",\"timestamp\":\"2024-03-05\"}]");
        Result result = new Result();
        MessageManager.getInstance(activity).fetchMessages(result, TestServer.url("/messages"), params());
        TestServer.await(() -> result.status != null);
        // The message client reports "ND" on success.
        assertEquals("ND", result.status);
        assertEquals(1, AppData.inboxMessages.size());
        assertEquals("Offer today", field(AppData.inboxMessages.get(0), "message"));
        assertEquals("u1", TestServer.received("/messages").get(AppConfig.KEY_USER_ID));
    }

    @Test
    public void paymentRequestsAreLoaded() throws Exception {
        TestServer.reply("/requests", 200, "[{\"prid\":\"3\",\"amt\":\"500\",\"paymentmode\":\"UPI\",\"paymentmodeid\":\"2\","
                + "\"paymentinfo\":\"ref 9\",\"timestamp\":\"2024-03-05\",\"type\":\"credit\",\"status\":\"PENDING\"}]");
        Result result = new Result();
        PaymentRequestManager.getInstance(activity).fetchPaymentRequests(result, TestServer.url("/requests"), params());
        TestServer.await(() -> result.status != null);
        // The payment-request client reports "REQ" on success, and the JSON "amt" is stored in the
        // item's amount field.
        assertEquals("REQ", result.status);
        assertEquals(1, AppData.paymentRequests.size());
        assertEquals("500", field(AppData.paymentRequests.get(0), "amount"));
        assertEquals("PENDING", field(AppData.paymentRequests.get(0), "status"));
    }

    /**
     * Lets the checks below call each client the same way, with a listener and a URL.
     */
    interface Client {
        void send(ChangeListener listener, String url);
    }

    private Result call(Client client, String url) throws Exception {
        Result result = new Result();
        client.send(result, url);
        TestServer.await(() -> result.status != null);
        return result;
    }

    @Test
    public void emptyRepliesAndRepliesWithoutResponse() throws Exception {
        Client login = (l, u) -> LoginManager.getInstance(activity).requestLogin(l, "9800000001", "pw", true, u, params());
        Client statement = (l, u) -> AccountStatementManager.getInstance(activity).fetchAccountStatement(l, u, params());
        Client messages = (l, u) -> MessageManager.getInstance(activity).fetchMessages(l, u, params());
        Client requests = (l, u) -> PaymentRequestManager.getInstance(activity).fetchPaymentRequests(l, u, params());

        // Each client handles an empty body differently. Login gives "ELSE" with "Server not
        // Responding!", and a statement "[]" gives "ELSE". A message "null" gives "ND", and an
        // empty payment-request body gives "ELSE". In each case the AppData list is left empty
        // rather than null.
        TestServer.reply("/empty", 200, "");
        Result result = call(login, TestServer.url("/empty"));
        assertEquals("ELSE", result.status);
        assertEquals("Server not Responding!", result.message);
        TestServer.reply("/empty", 200, "[]");
        assertEquals("ELSE", call(statement, TestServer.url("/empty")).status);
        assertTrue(AppData.accountStatements.isEmpty());
        TestServer.reply("/empty", 200, "null");
        assertEquals("ND", call(messages, TestServer.url("/empty")).status);
        assertTrue(AppData.inboxMessages.isEmpty());
        TestServer.reply("/empty", 200, "");
        assertEquals("ELSE", call(requests, TestServer.url("/empty")).status);
        assertTrue(AppData.paymentRequests.isEmpty());

        // connection refused: no network response, the caller still hears back, and the log keeps no token
        ShadowLog.clear();
        // Nothing listens on port 1, so the connection is refused. Each client still reports
        // "ERROR" with the generic message.
        for (Client client : new Client[]{statement, messages, requests}) {
            result = call(client, "http://127.0.0.1:1/x");
            assertEquals("ERROR", result.status);
            assertEquals(AppConfig.MSG_GENERIC_ERROR, result.message);
        }
        // The "tok-77" token from params must not appear in any log message or logged throwable.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, (item.msg + item.throwable).contains("tok-77"));
        }
    }
}
