/*
 * BillClient calls it with "BILL" or "ERROR" as the status.
 */
package unnamed;

/** Receives a client's result as a status and a message. */
public interface ChangeListener {
    void onChange(String status, String message);
}
