/*
 * A single callback receives every recharge outcome; the response object accompanies the RECHARGE
 * result.
 */
package unnamed;

/** Receives a recharge result: "RECHARGE" with the parsed response, or "ERROR" with a message. */
public interface InfoListener {
    void onRechargeResult(String result, String message, RechargeResponse response);
}
