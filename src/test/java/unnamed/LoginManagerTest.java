/*
 * Robolectric tests of LoginManager.requestLogin against the test server, using
 * AccountClientsTest.Result as the listener. They check which reply fields end up in the "session"
 * preferences, AppPreferences and AppData.notices for the SUCCESS and LOGINOTP replies, and that a
 * FAILED reply passes its message through. They also check that HTTP codes, refused connections
 * and bad bodies map to AppConfig messages. Finally, they check that no log line carries the
 * password, token or KYC values, while the password does appear masked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The login client, started as the login screen starts it, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Every top-level key a login reply must carry. The reply helper sets each to "0", and the
     * last test shows that dropping one of them ("dmrbalance") turns the login into "ERROR".
     */
    private static final String KEYS = "aadhaarfilepath aadhaarnumber addunitid allowaddbalance allowcreatedealer "
            + "allowcreatemdealer allowcreatesdealer allowcreatevendor allowrequestpayment allowreversebalance "
            + "allowupdatepaymentrequests backgroundimagepath dmrbalance dob downlinedistributorpackage "
            + "downlinemasterdistpackage downlineretailerpackage email enablebusbooking enableclareimps enabledatacard "
            + "enabledth enabledthconnection enableekoimps enableelectricity enablegas enableinstantpaydmr "
            + "enableinsurance enablekyc enablelandline enablemembers enablemobile enablemoneytransferimps enablemplan "
            + "enablepostpaid enabletranservedmr enablewaterbill gstin iconpath isaadharverified isgstinverified "
            + "ispancardverified kycremark kycstatus lastactivity lastlogin pancard pancardfilepath remainingtarget "
            + "role saletarget separatedmrbalance showad showbackground showcustomermobileinelectricity totalsales "
            + "validateaadharandpan";
    /**
     * This value is later searched for in the logs, where it must never appear.
     */
    private static final String PASSWORD = "s3cret-pw";

    private Context context;
    private SharedPreferences session;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestServer.reset(LoginManager.class);
        session = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // Notices are cleared so the size check counts only this login's notices.
        AppData.notices = null;
    }

    /** A login reply with every field the client reads. */
    private static JSONObject reply(String code, String otp, Object lastRecharge) throws Exception {
        // Starts with every key set to "0", then overrides the ones the tests read. KYC values are
        // the key plus "-kyc", so pancard becomes "pancard-kyc". lastRecharge may be a JSON object
        // or the string "null".
        JSONObject o = new JSONObject();
        for (String key : KEYS.split(" ")) {
            o.put(key, "0");
        }
        JSONObject kyc = new JSONObject();
        for (String key : "aadhaarnumber pancard aadhaarfilepath aadhaarfile2path pancardfilepath profilepicturepath shoppicturepath".split(" ")) {
            kyc.put(key, key + "-kyc");
        }
        return o.put("statuscode", code).put("status", "Welcome Asha").put("otpstatus", otp).put("balance", "1500.50")
                .put("apiToken", "tok-1").put("firstname", "Asha").put("lastname", "Rao").put("allowaddbalance", "true")
                .put("enablekyc", "true").put("kyc", kyc).put("lastrecharge", lastRecharge)
                .put("notices", new JSONArray().put(new JSONObject().put("message", "Holiday on Monday").put("type", "info")));
    }

    private AccountClientsTest.Result login(String url) throws Exception {
        AccountClientsTest.Result result = new AccountClientsTest.Result();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "9800000001");
        params.put("password", PASSWORD);
        LoginManager.getInstance(context).requestLogin(result, "9800000001", PASSWORD, true, url, params);
        TestServer.await(() -> result.status != null);
        return result;
    }

    @Test
    public void loginSuccessStoresTheSessionAndNotices() throws Exception {
        JSONObject last = new JSONObject().put("providername", "Jio").put("mn", "9800000002").put("amt", "199")
                .put("timestamp", "2024-03-05T14:07:00").put("status", "SUCCESS");
        TestServer.reply("/login", 200, reply("SUCCESS", "false", last).toString());

        AccountClientsTest.Result result = login(TestServer.url("/login"));

        assertEquals("SUCCESS", result.status);
        assertEquals("Welcome Asha", result.message);
        // The client adds "app" under EXTRA_PARAM_KEY and sends the password unchanged in the
        // request.
        assertEquals("app", TestServer.received("/login").get(AppConfig.EXTRA_PARAM_KEY));
        assertEquals(PASSWORD, TestServer.received("/login").get("password"));
        AppPreferences prefs = new AppPreferences(context);
        assertEquals("login", session.getString("state", null));
        // A SUCCESS reply stores state "login". The user id stored is the mobile number.
        assertEquals("9800000001", prefs.getUserId());
        assertEquals("tok-1", prefs.getToken());
        assertEquals("1500.50", prefs.getBalance());
        assertEquals("Rao", session.getString("lastname", null));
        // The credit flag is taken from "allowaddbalance" and the KYC flag from "enablekyc". KYC
        // values are saved under keys prefixed with "kyc".
        assertEquals("true", prefs.getCreditEnabled());
        assertEquals("true", prefs.getKycEnabled());
        assertEquals("pancard-kyc", session.getString("kycpancard", null));
        assertEquals("Jio", session.getString("lastrechargeoperator", null));
        assertEquals("199", session.getString("lastrechargeamount", null));
        assertEquals(1, AppData.notices.size());
        // The first notice's message becomes the marquee text.
        assertEquals("Holiday on Monday", prefs.getMarqueeText());
    }

    @Test
    public void loginOtpStoresLoggedOutWithoutTokenAndFailedPassesTheMessage() throws Exception {
        // The string "null" as lastrecharge stores an empty operator, amount "0.0" and time
        // "null".
        TestServer.reply("/login", 200, reply("LOGINOTP", "true", "null").toString());
        AccountClientsTest.Result result = login(TestServer.url("/login"));

        assertEquals("LOGINOTP", result.status);
        assertEquals("logout", session.getString("state", null));
        // LOGINOTP stores state "logout" and token "0", even though the reply carries "tok-1".
        assertEquals("0", new AppPreferences(context).getToken());
        assertEquals("", session.getString("lastrechargeoperator", null));
        assertEquals("0.0", session.getString("lastrechargeamount", null));
        assertEquals("null", session.getString("lastrechargetime", null));

        // A FAILED reply with only statuscode and status still passes its message to the listener.
        TestServer.reply("/login", 200, "{\"statuscode\":\"FAILED\",\"status\":\"Invalid password\"}");
        result = login(TestServer.url("/login"));
        assertEquals("FAILED", result.status);
        assertEquals("Invalid password", result.message);
    }

    @Test
    public void httpErrorsMapToConfigMessagesAndNoLogCarriesThePasswordOrToken() throws Exception {
        ShadowLog.clear();
        // Status codes 404, 500, 503 and 504 each have their own message. Any other code, here
        // 400, falls back to the generic message.
        Object[][] cases = {{404, AppConfig.MSG_NOT_FOUND}, {500, AppConfig.MSG_SERVER_ERROR},
                {503, AppConfig.MSG_SERVICE_UNAVAILABLE}, {504, AppConfig.MSG_GATEWAY_TIMEOUT},
                {400, AppConfig.MSG_GENERIC_ERROR}};
        for (Object[] c : cases) {
            TestServer.reply("/login", (Integer) c[0], "busy");
            AccountClientsTest.Result result = login(TestServer.url("/login"));
            assertEquals("ERROR", result.status);
            assertEquals("HTTP " + c[0], c[1], result.message);
        }
        // no response at all (connection refused)
        AccountClientsTest.Result result = login("http://127.0.0.1:1/login");
        assertEquals("ERROR", result.status);
        assertEquals(AppConfig.MSG_GENERIC_ERROR, result.message);
        // a reply that does not parse is logged too
        TestServer.reply("/login", 200, "{broken");
        assertEquals("ERROR", login(TestServer.url("/login")).status);
        JSONObject partial = reply("SUCCESS", "false", "null");
        partial.remove("dmrbalance");
        TestServer.reply("/login", 200, partial.toString());
        assertEquals("ERROR", login(TestServer.url("/login")).status);

        // At least one log line must show the password masked as "password=****". No line may
        // contain the password, the token or a KYC value.
        boolean masked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String text = item.msg + " " + item.throwable;
            assertFalse(text, text.contains(PASSWORD));
            assertFalse(text, text.contains("tok-1") || text.contains("pancard-kyc"));
            masked |= text.contains("password=****");
        }
        assertTrue(masked);
    }
}
