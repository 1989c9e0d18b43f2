/*
 * Holds the request keys, intent extra names, messages and server URLs, all built from BASE_URL.
 * It also holds the static callbacks through which one screen hands results to another. The
 * mutable statics keep only the last value assigned.
 */
package unnamed;

/**
 * Constants shared by the screens and the server clients, the server's URLs, and the few mutable
 * globals through which screens hand results to each other.
 */
public class AppConfig {

    /**
     * Gates the raw reply logging in ApiClient and BillClient.
     */
    public static final boolean DEBUG = false;

    /** The retailer's server. The system property "elvetor.server" points the app at another one. */
    public static final String BASE_URL = System.getProperty("elvetor.server", "http://127.0.0.1:8089/");
    /**
     * Each URL is BASE_URL plus a path, so BASE_URL must end with "/". For example, PLANS_URL is
     * BASE_URL + "plans".
     */
    public static final String URL_RECHARGE = BASE_URL + "recharge";
    public static final String BILL_FETCH_URL = BASE_URL + "billfetch";
    public static final String PLANS_URL = BASE_URL + "plans";
    public static final String LIMITS_URL = BASE_URL + "limits";
    public static final String ACCOUNT_STATEMENT_URL = BASE_URL + "statement";
    public static final String OPERATORS_URL = BASE_URL + "operators";
    /**
     * The customer-info request joins this base to the template that
     * AppPreferences.getCustomerInfoTemplate returns.
     */
    public static final String CUSTOMER_INFO_BASE_URL = BASE_URL;
    /** Customer-info path with the placeholders below, used until the server stores another. */
    public static final String CUSTOMER_INFO_TEMPLATE = "customerinfo?userid={userid}&number={number}&operator={customer}";
    /**
     * The braces are escaped because these are regular expressions for String.replaceAll. For
     * example, replaceAll(PLACEHOLDER_NUMBER, "123") turns "number={number}" into "number=123".
     */
    public static final String PLACEHOLDER_USER_ID = "\\{userid\\}";
    public static final String PLACEHOLDER_NUMBER = "\\{number\\}";
    public static final String PLACEHOLDER_CUSTOMER = "\\{customer\\}";

    /**
     * The KEY_ constants name POST parameters. For example, PlanActivity sends the operator code
     * under "operator".
     */
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_AUTH_TOKEN = "authtoken";
    public static final String KEY_CUSTOMER_ID = "customerid";
    public static final String KEY_ACCESS_TOKEN = "accesstoken";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_OPERATOR_CODE = "operator";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_FIELD1 = "field1";
    public static final String KEY_FIELD2 = "field2";
    public static final String KEY_TYPE = "type";
    public static final String VALUE_DTH = "DTH";
    public static final String KEY_ACTION = "action";
    public static final String ACTION_RECHARGE = "recharge";
    public static final String KEY_FORMAT = "format";
    public static final String DEFAULT_FORMAT = "json";
    public static final String KEY_REQUEST_TYPE = "requesttype";
    public static final String VALUE_REQUEST_TYPE = "limits";
    public static final String KEY_CLIENT_TYPE = "client";
    public static final String CLIENT_TYPE = "android";
    public static final String KEY_START_INDEX = "start";
    public static final String KEY_PAGE_SIZE = "size";
    public static final String EXTRA_PARAM_KEY = "source";
    public static final String EXTRA_PARAM_VALUE = "app";
    /**
     * PlanActivity fills this "code" parameter with the operator name extra.
     */
    public static final String KEY_PLAN_CODE = "code";
    public static final String KEY_PLAN_MODE = "mode";

    /**
     * The numeric and text forms must change together.
     */
    public static final int PAGE_SIZE = 50;
    public static final String PAGE_SIZE_TEXT = "50";

    /**
     * The EXTRA_ constants name intent extras. EXTRA_NUMBER and KEY_NUMBER share the text "number"
     * but belong to different maps.
     */
    public static final String EXTRA_SERVICE_TYPE = "service_type";
    public static final String VALUE_SERVICE_TYPE = "Recharge";
    public static final String EXTRA_PLAN_MODE = "plan_mode";
    public static final String MODE_PLAN = "plan";
    public static final String MODE_ROFFER = "roffer";
    public static final String EXTRA_OPERATOR_CODE = "operator_code";
    public static final String EXTRA_OPERATOR_NAME = "operator_name";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_ICON_URL = "icon_url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_USER_TYPE = "user_type";

    /**
     * A currency sign followed by a space, meant as a prefix for amounts.
     */
    public static final String CURRENCY = "\u20b9 ";
    public static final String LOADING_MESSAGE = "Please wait...";
    public static final String MSG_NOT_FOUND = "Requested resource not found.";
    public static final String MSG_SERVER_ERROR = "Something went wrong at the server.";
    public static final String MSG_SERVICE_UNAVAILABLE = "Service unavailable. Please try again later.";
    public static final String MSG_GATEWAY_TIMEOUT = "The server took too long to answer.";
    /**
     * Shown on any Volley failure by ApiClient, BillClient and PlanActivity.
     */
    public static final String MSG_GENERIC_ERROR = "Please check your internet connection and try again.";

    /** Login state, mobile and password that a logout stores. */
    public static final String SESSION_DEFAULT = "logout";
    public static final String SESSION_EMPTY = "";

    public static String logKey = "";
    public static boolean hasMorePages = true;
    /** The recharge screen waiting for a plan picked in PlanActivity. */
    public static ActivityCallback GLOBAL_LISTENER;
    /**
     * SplashActivity.onCreate sets sessionListener. Each static holds only the most recent
     * callback assigned to it.
     */
    public static ActionCallback LIMITS_CALLBACK;
    public static ActionCallback sessionListener;
}
