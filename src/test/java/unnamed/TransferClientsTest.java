/*
 * Drives each money-transfer client against the test server and checks three things: what it calls
 * back, what it sent, and what it leaves in SessionData and the preferences. setUp resets every
 * client singleton and the shared session fields. Each test then registers a reply for a path,
 * starts a client through CLIENTS or directly, and idles the main looper until the Result listener
 * holds a status. reply builds the JSON envelope the clients read. The tests cover success codes,
 * pass-through statuses, missing keys, empty bodies and failed requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The money-transfer clients, started as their screens start them, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class TransferClientsTest {

    /**
     * Expected message when the request itself fails, compared verbatim.
     */
    private static final String NET_ERROR = "Please Check The Internet Connection.. Internet Connection is slow.";
    /**
     * Expected message when a reply arrives but lacks a key the client reads.
     */
    private static final String PARSE_ERROR = "Something wrong happening!!";
    /**
     * One limit entry, reused wherever a reply needs a limit array; its remaining value 25000 is
     * what tests read back from SessionData.limits.
     */
    private static final String LIMIT = "{\"remaining\":\"25000\",\"status\":\"1\",\"priority\":\"1\",\"name\":\"IMPS\",\"used\":\"0\",\"pipe\":\"9\"}";
    /**
     * Customer fields without braces, spliced into a data object; the balance success test appends
     * the mobile key after it, and leaving that key out is what makes the missing-key case fail.
     */
    private static final String CUSTOMER = "\"balance\":\"100\",\"name\":\"Asha\",\"state\":\"1\",\"customer_id_type\":\"mobile\","
            + "\"customer_id\":\"9800000001\",\"state_desc\":\"Verified\",\"currency\":\"INR\"";

    /**
     * Gives every client one call shape, so tests can loop over them by path.
     */
    interface Client {
        void send(Context context, ChangeListener listener, String url, Map<String, String> params);
    }

    /** The seven clients that call back, by the path each test sends them to. */
    private static final Map<String, Client> CLIENTS = new LinkedHashMap<>();

    static {
        CLIENTS.put("/balance", (c, l, u, p) -> BalanceListener.getInstance(c).sendRequest(l, u, p));
        CLIENTS.put("/recipients", (c, l, u, p) -> RecipientListListener.getInstance(c).sendRequest(l, u, p));
        CLIENTS.put("/banks", (c, l, u, p) -> BankListListener.getInstance(c).sendRequest(l, u, p));
        CLIENTS.put("/delete", (c, l, u, p) -> DeleteListener.getInstance(c).sendRequest(l, u, p));
        CLIENTS.put("/statuscheck", (c, l, u, p) -> StatusCheckListener.getInstance(c).sendRequest(l, u, p));
        CLIENTS.put("/transferstatus", (c, l, u, p) -> TransferStatusListener.getInstance(c).sendRequest(l, u, p));
        CLIENTS.put("/generic", (c, l, u, p) -> GenericStatusListener.getInstance(c).sendRequest(l, u, p));
    }

    /** Keeps the callback, and the recipient list and customer id stored when it ran. */
    static class Result implements ChangeListener {
        /**
         * status stays null until onChange runs; sendTo waits on exactly that.
         */
        String status, message, customerId;
        List<Recipient> recipients;

        @Override
        public void onChange(String status, String message) {
            this.status = status;
            this.message = message;
            // Read inside the callback so the tests can show the list and customer id were stored
            // before it ran, not after.
            recipients = SessionData.recipients;
            customerId = new AppPreferences(RuntimeEnvironment.getApplication()).getCustomerId();
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears each client's cached instance so that no state held by one test's singleton
        // carries into the next.
        TestServer.reset(BalanceListener.class, LimitsFetcher.class, RecipientListListener.class,
                BankListListener.class, DeleteListener.class, StatusCheckListener.class,
                TransferStatusListener.class, GenericStatusListener.class);
        SessionData.limits = null;
        SessionData.recipients = null;
        SessionData.bankList = null;
        // Reset so a callback registered by one test cannot record a fetch from another.
        AppConfig.LIMITS_CALLBACK = null;
    }

    private static String reply(String status, String type, String state, String data) {
        // For example, reply("0","33","0",null) gives {"status":"0","message":"msg
        // 0","response_type_id":"33","response_status_id":"0"}. The message is always "msg " plus
        // the status, which the pass-through test relies on. data is appended raw, so it must
        // already be JSON.
        return "{\"status\":\"" + status + "\",\"message\":\"msg " + status + "\",\"response_type_id\":\"" + type
                + "\",\"response_status_id\":\"" + state + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private Result send(String path, String body) throws Exception {
        // Registering also clears the path's record, so received reflects only this request.
        TestServer.reply(path, 200, body);
        return sendTo(path, TestServer.url(path));
    }

    private Result sendTo(String path, String url) throws Exception {
        Result result = new Result();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "9800000001");
        CLIENTS.get(path).send(context, result, url, params);
        // Polls while idling the looper, because a callback posted to the main looper runs only
        // when it is idled; a client that never calls back fails after ten seconds.
        TestServer.await(() -> result.status != null);
        return result;
    }

    /** Lets a reply that calls nobody back arrive. */
    private static void settle(String path) throws Exception {
        // Waits for the request to reach the server, then idles 300 ms more, because a client that
        // only logs gives no other signal to wait on.
        TestServer.await(() -> TestServer.received(path) != null);
        long end = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void balanceStoresLimitsAndCustomerAndCallsBack00() throws Exception {
        Result result = send("/balance", reply("0", "33", "0",
                "{\"limit\":[" + LIMIT + "]," + CUSTOMER + ",\"mobile\":\"9800000001\"}"));

        assertEquals("00", result.status);
        assertEquals("msg 0", result.message);
        // Shows the params map arrived as a form field the server decoded.
        assertEquals("9800000001", TestServer.received("/balance").get("mobile"));
        assertEquals("25000", SessionData.limits.get(0).getRemaining());
        // Holds 9800000001, the customer_id from CUSTOMER, read inside onChange.
        assertEquals("stored before the callback", "9800000001", result.customerId);
        assertEquals("Asha", context.getSharedPreferences("session", 0).getString("customername", null));
    }

    @Test
    public void limitsFetchSendsStoredIdsAndCallsRegisteredCallback() throws Exception {
        new AppPreferences(context).setCustomerId("C1");
        context.getSharedPreferences("session", 0).edit().putString("accesstoken", "T1").commit();
        List<String> actions = new ArrayList<>();
        // The lambda concatenates code and extra, so the assertion below checks both as one
        // string.
        AppConfig.LIMITS_CALLBACK = (prefs, data, code, extra) -> actions.add(code + extra);
        TestServer.reply("/limits", 200, reply("0", "33", "0", "{\"limit\":[" + LIMIT + "]}"));

        // Takes no URL or params: it sends the customer id and access token stored above, as the
        // assertions on the received fields show.
        LimitsFetcher.getInstance(context).fetchLimits();
        TestServer.await(() -> !actions.isEmpty());

        assertEquals("12", actions.get(0));
        Map<String, String> sent = TestServer.received("/limits");
        assertEquals("C1", sent.get(AppConfig.KEY_CUSTOMER_ID));
        assertEquals("T1", sent.get(AppConfig.KEY_ACCESS_TOKEN));
        assertEquals(AppConfig.VALUE_REQUEST_TYPE, sent.get(AppConfig.KEY_REQUEST_TYPE));
        assertEquals("25000", SessionData.limits.get(0).getRemaining());
    }

    @Test
    public void limitsFailuresAreOnlyLogged() throws Exception {
        List<String> actions = new ArrayList<>();
        AppConfig.LIMITS_CALLBACK = (prefs, data, code, extra) -> actions.add(code);
        // A limit entry with only remaining is a missing-key reply. Together with the 500 below,
        // it checks that neither failure reaches the callback or sets SessionData.limits.
        TestServer.reply("/limits", 200, reply("0", "33", "0", "{\"limit\":[{\"remaining\":\"1\"}]}"));
        LimitsFetcher.getInstance(context).fetchLimits();
        settle("/limits");
        TestServer.reply("/limits", 500, "");
        LimitsFetcher.getInstance(context).fetchLimits();
        settle("/limits");

        assertTrue(actions.isEmpty());
        assertNull(SessionData.limits);
    }

    @Test
    public void recipientListIsPublishedBeforeTheCallback() throws Exception {
        Result result = send("/recipients", reply("0", "23", "0", "{\"recipient_list\":[{\"is_verified\":\"1\","
                + "\"is_otp_required\":\"0\",\"recipient_id\":\"R7\",\"recipient_mobile\":\"9800000002\","
                + "\"recipient_name\":\"Ravi\",\"recipient_id_type\":\"mobile\",\"allowed_channel\":\"0\","
                + "\"is_self_account\":\"0\",\"is_rblbc_recipient\":\"0\",\"account\":\"001122\",\"ifsc_status\":\"1\","
                + "\"bank\":\"State Bank\",\"channel\":\"2\",\"is_imps_scheduled\":\"0\",\"available_channel\":\"3\","
                + "\"ifsc\":\"SBIN0001\",\"account_type\":\"savings\"}]}"));

        assertEquals("0", result.status);
        Recipient recipient = result.recipients.get(0);
        assertEquals("R7", recipient.getRecipientId());
        assertEquals("Ravi", recipient.getRecipientName());
        assertEquals("9800000002", recipient.getRecipientMobile());
        assertEquals("001122", recipient.getAccount());
        assertEquals("State Bank", recipient.getBank());
        assertEquals("SBIN0001", recipient.getIfsc());
        // Identity shows that the list read during the callback is the very one left in
        // SessionData.
        assertSame(result.recipients, SessionData.recipients);
    }

    @Test
    public void bankArrayBecomesTheListAndABadEntryKeepsIt() throws Exception {
        TestServer.reply("/banks", 200, "[{\"id\":\"1\",\"bankname\":\"State Bank\",\"ifsc\":\"SBIN0001\","
                + "\"bank_code\":\"SBI\",\"bank_id\":\"11\"}]");
        // The wait is on SessionData.bankList rather than on the callback.
        BankListListener.getInstance(context).sendRequest(new Result(), TestServer.url("/banks"), new HashMap<>());
        TestServer.await(() -> SessionData.bankList != null);
        List<BankInfo> banks = SessionData.bankList;
        assertEquals("State Bank", banks.get(0).getBankName());
        assertEquals("11", banks.get(0).getBankId());

        // An entry lacking the bank keys must fail parsing and leave the first list in place,
        // checked by identity below.
        Result result = send("/banks", "[{\"id\":\"2\",\"bankname\":\"Axis\"}]");

        assertEquals("ERROR", result.status);
        assertEquals(PARSE_ERROR, result.message);
        assertSame(banks, SessionData.bankList);
    }

    @Test
    public void deleteReportsDEL() throws Exception {
        // Type 27 with state 0 gives DEL; with type 327 the same client passes the plain status
        // through, as the pass-through cases show.
        Result result = send("/delete", reply("0", "27", "0", null));
        assertEquals("DEL", result.status);
        assertEquals("msg 0", result.message);
    }

    @Test
    public void statusCheckReports00() throws Exception {
        Result result = send("/statuscheck", reply("0", "327", "0", null));
        assertEquals("00", result.status);
        assertEquals("msg 0", result.message);
    }

    @Test
    public void transferStatusPassesStatusAndMessage() throws Exception {
        Result result = send("/transferstatus", reply("0", "43", "0", null));
        assertEquals("0", result.status);
        assertEquals("msg 0", result.message);
    }

    @Test
    public void genericStatusNeedsOnlyStatusAndMessage() throws Exception {
        // Carries no type or state ids, showing this client reads only status and message.
        Result result = send("/generic", "{\"status\":\"302\",\"message\":\"Moved\"}");
        assertEquals("302", result.status);
        assertEquals("Moved", result.message);
    }

    @Test
    public void otherRepliesPassTheirStatusThrough() throws Exception {
        // Each row is path, body and expected status. A type or state the client does not match
        // gives the raw status back; for example, balance with type 27 reports 0, not 00.
        String[][] cases = {
                {"/balance", reply("463", "-1", "1", null), "463"},
                {"/balance", reply("0", "27", "0", null), "0"},
                {"/delete", reply("0", "327", "0", null), "0"},
                {"/statuscheck", reply("0", "27", "0", null), "0"},
                {"/transferstatus", reply("1", "43", "1", null), "1"},
                {"/generic", "{\"status\":\"1\",\"message\":\"msg 1\"}", "1"}};
        for (String[] c : cases) {
            Result result = send(c[0], c[1]);
            assertEquals(c[0] + " " + c[1], c[2], result.status);
            assertEquals(c[0], "msg " + c[2], result.message);
        }
        // None of these replies carried limits, so balance left them unset.
        assertNull(SessionData.limits);
    }

    @Test
    public void otherRecipientRepliesPublishAnEmptyList() throws Exception {
        String[][] cases = {{reply("463", "-1", "1", null), "463"}, {reply("1", "23", "1", null), "1"}};
        for (String[] c : cases) {
            // Seeds a non-empty list, so an empty one afterwards proves the client replaced it.
            SessionData.recipients = Collections.singletonList(new Recipient());
            Result result = send("/recipients", c[0]);
            assertEquals(c[1], result.status);
            assertTrue(SessionData.recipients.isEmpty());
        }
    }

    @Test
    public void aReplyMissingAKeyCallsBackError() throws Exception {
        // Left unclosed on purpose: the balance row appends only "}", so it lacks the mobile key.
        // Every row here thus drops one key its client reads.
        String full = "{\"limit\":[" + LIMIT + "]," + CUSTOMER;
        String[][] cases = {
                {"/balance", reply("0", "33", "0", full + "}")},
                {"/recipients", reply("0", "23", "0", "{\"recipient_list\":[{\"recipient_id\":\"R1\"}]}")},
                {"/banks", "[{\"id\":\"1\"}]"},
                {"/delete", "{\"status\":\"0\",\"message\":\"m\",\"response_type_id\":\"27\"}"},
                {"/statuscheck", "{\"status\":\"0\",\"message\":\"m\"}"},
                {"/transferstatus", "{\"message\":\"m\",\"response_type_id\":\"43\",\"response_status_id\":\"0\"}"},
                {"/generic", "{\"status\":\"0\"}"}};
        // The failing recipients row must not replace this list, checked by identity after the
        // loop.
        List<Recipient> old = Collections.singletonList(new Recipient());
        SessionData.recipients = old;
        for (String[] c : cases) {
            Result result = send(c[0], c[1]);
            assertEquals(c[0], "ERROR", result.status);
            assertEquals(c[0], PARSE_ERROR, result.message);
        }
        assertSame(old, SessionData.recipients);
        // The balance row's limit array is still stored even though that reply then fails, while
        // the customer id never reaches the preferences.
        assertEquals("the limits stand", 1, SessionData.limits.size());
        assertEquals("prefs unwritten", "", new AppPreferences(context).getCustomerId());
    }

    @Test
    public void anEmptyBodyReportsServerNotResponding() throws Exception {
        // Rotates an empty body, JSON null and an empty array across the six clients other than
        // banks.
        String[] bodies = {"", "null", "[]"};
        int i = 0;
        for (String path : CLIENTS.keySet()) {
            if (path.equals("/banks")) continue;
            // In insertion order the six paths get "", "null", "[]", "", "null", "[]" in turn.
            Result result = send(path, bodies[i++ % 3]);
            assertEquals(path, "ELSE", result.status);
            assertEquals(path, "Server not Responding!", result.message);
        }
    }

    @Test
    public void aNetworkErrorCallsBackError() throws Exception {
        TestServer.reply("/down", 500, "");
        int i = 0;
        for (String path : CLIENTS.keySet()) {
            // Alternates by position: even paths go to port 1, where nothing is expected to
            // listen, and odd paths get a 500 from the test server. Across the seven clients, both
            // a refused connection and an error status are covered.
            Result result = sendTo(path, i++ % 2 == 0 ? "http://127.0.0.1:1/" : TestServer.url("/down"));
            assertEquals(path, "ERROR", result.status);
            assertEquals(path, NET_ERROR, result.message);
        }
    }
}
