/*
 * Keeps the signed-in session as strings in the private "session" SharedPreferences file.
 * saveLoginSession writes the login reply's values by position against the LOGIN_KEYS order. The
 * getters read single keys with a default for the signed-out state. Flags stay text such as "true"
 * or "false" and are never parsed here.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/** The signed-in retailer's session, kept in SharedPreferences. */
public class AppPreferences {

    /** The keys of saveLoginSession's values, in the order the login passes them. */
    private static final String[] LOGIN_KEYS = {"state", "mobile", "password", "balance", "lastlogin",
            "lastactivity", "email", "showad", "addunitid", "apiToken", "language", "firstname", "lastname",
            "enablemobile", "enablepostpaid", "enabledth", "enabledatacard", "enableelectricity", "enablegas",
            "enableinsurance", "enablemoneytransferimps", "enabledthconnection", "enablebusbooking",
            "enablelandline", "enablewaterbill", "dob", "role", "lastrechargeoperator", "lastrechargenumber",
            "lastrechargeamount", "lastrechargetime", "lastrechargestatus", "allowaddbalance",
            "allowreversebalance", "allowrequestpayment", "allowupdatepaymentrequests", "showbackground",
            "backgroundimagepath", "enableclareimps", "separatedmrbalance", "dmrbalance", "iconpath",
            "enablemembers", "aadhaarnumber", "pancard", "gstin", "isaadharverified", "ispancardverified",
            "isgstinverified", "aadhaarfilepath", "pancardfilepath", "validateaadharandpan", "note",
            "showcustomermobileinelectricity", "enabletranservedmr", "downlinemasterdistpackage",
            "downlinedistributorpackage", "downlineretailerpackage", "allowcreatevendor", "allowcreatedealer",
            "allowcreatemdealer", "allowcreatesdealer", "enableinstantpaydmr", "enableekoimps",
            "kycaadhaarnumber", "kycpancard", "kycaadhaarfilepath", "kycaadhaarfile2path", "kycpancardfilepath",
            "kycprofilepicturepath", "kycshoppicturepath", "enablekyc", "kycstatus", "kycremark", "enablemplan",
            "saletarget", "totalsales", "remainingtarget"};

    /**
     * The private "session" file that every instance reads and writes, so separate instances see
     * the same values.
     */
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key was never written.
     */
    private String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private void put(String key, String value) {
        // apply saves asynchronously. Each put is a separate edit.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * values must hold at least LOGIN_KEYS.length entries, in key order: values[0] goes to "state"
     * and values[9] to "apiToken". Fewer values throw before apply, so nothing is saved, and extra
     * values are ignored.
     */
    public void saveLoginSession(Context context, String... values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < LOGIN_KEYS.length; i++) {
            editor.putString(LOGIN_KEYS[i], values[i]);
        }
        // A single apply stores every login key together.
        editor.apply();
    }

    /** The logout reset of the login state, mobile and password. */
    public void saveSession(String state, String mobile, String password) {
        // Per AppConfig, a logout passes SESSION_DEFAULT for these three values.
        prefs.edit().putString("state", state).putString("mobile", mobile).putString("password", password).apply();
    }

    public void saveNotices(List<Notice> notices) {
        // Joins the messages with three &nbsp; entities, with none before the first. For example,
        // "A" and "B" become "A&nbsp;&nbsp;&nbsp;B". An empty list stores "".
        StringBuilder text = new StringBuilder();
        for (Notice notice : notices) {
            text.append(text.length() > 0 ? "&nbsp;&nbsp;&nbsp;" : "").append(notice.getMessage());
        }
        put("notices", text.toString());
    }

    public String getMarqueeText() {
        return get("notices", "");
    }

    public void saveCustomerDetails(String balance, String name, String state, String customerIdType,
                                    String customerId, String stateDesc, String currency, String mobile) {
        // All eight values go in one edit. "customerid" is the same key that setCustomerId writes.
        prefs.edit().putString("customerbalance", balance).putString("customername", name)
                .putString("customerstate", state).putString("customeridtype", customerIdType)
                .putString("customerid", customerId).putString("customerstatedesc", stateDesc)
                .putString("customercurrency", currency).putString("customermobile", mobile).apply();
    }

    public void setCustomerId(String customerId) {
        put("customerid", customerId);
    }

    public String getCustomerId() {
        return get("customerid", "");
    }

    public void setBalance(String balance) {
        put("balance", balance);
    }

    public String getBalance() {
        // "0" when no login has stored a balance.
        return get("balance", "0");
    }

    public String getUserId() {
        // The user id is the stored mobile.
        return get("mobile", "");
    }

    public String getToken() {
        // Token and session id both read "apiToken", so they always match.
        return get("apiToken", "");
    }

    public String getSessionId() {
        return get("apiToken", "");
    }

    public String getAccessToken() {
        return get("accesstoken", "");
    }

    public void setOperatorsJson(String operators) {
        put("operators", operators);
    }

    public String getOperatorsJson() {
        return get("operators", "");
    }

    public String getCustomerInfoTemplate() {
        // The template the server stored, or AppConfig's default containing the {userid}, {number}
        // and {customer} placeholders.
        return get("customerinfotemplate", AppConfig.CUSTOMER_INFO_TEMPLATE);
    }

    public String getUserType() {
        return get("role", "");
    }

    public String getCreditEnabled() {
        // This permission getter and the ones below return the stored text, defaulting to "false",
        // so callers compare strings.
        return get("allowaddbalance", "false");
    }

    public String getDebitEnabled() {
        return get("allowreversebalance", "false");
    }

    public String getMDealerListEnabled() {
        return get("allowcreatemdealer", "false");
    }

    public String getDealerListEnabled() {
        return get("allowcreatedealer", "false");
    }

    public String getVendorListEnabled() {
        return get("allowcreatevendor", "false");
    }

    public String getUserPaymentRequestEnabled() {
        return get("allowupdatepaymentrequests", "false");
    }

    public String getPaymentRequestEnabled() {
        return get("allowrequestpayment", "false");
    }

    public String getKycEnabled() {
        return get("enablekyc", "false");
    }

    public String getDmrEnabled() {
        // Reads "separatedmrbalance", not a key named after DMR being enabled.
        return get("separatedmrbalance", "false");
    }

    public String getProfileCompleted() {
        // "profilecompleted" and "profileapproved" are not among LOGIN_KEYS, so saveLoginSession
        // never sets them.
        return get("profilecompleted", "false");
    }

    public String getProfileApproved() {
        return get("profileapproved", "false");
    }
}
