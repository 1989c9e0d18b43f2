/*
 * The recharge screen registers through AppConfig.GLOBAL_LISTENER.
 */
package unnamed;

/** Receives the plan picked in PlanActivity: amount, description and validity. */
public interface ActivityCallback {
    void onAmountFetched(String amount, String description, String validity);
}
