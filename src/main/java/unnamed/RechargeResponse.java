/*
 * Turns a recharge reply's JSON into its status, message and balance, all kept as strings.
 */
package unnamed;

import org.json.JSONObject;

/** The server's answer to a recharge: its status (SUCCESS, PENDING or FAILED), message and the new balance. */
public class RechargeResponse {

    private final String status, message, balance;

    /**
     * getString throws when a key is missing, so all three keys must be present; a numeric balance
     * such as 50 is turned into the text "50".
     */
    public RechargeResponse(JSONObject response) throws org.json.JSONException {
        status = response.getString("status");
        message = response.getString("message");
        balance = response.getString("balance");
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getBalance() {
        return balance;
    }
}
