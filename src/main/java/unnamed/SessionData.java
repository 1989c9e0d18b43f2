/*
 * Shares the money-transfer lists app-wide through static package-private fields, each null until
 * something assigns it.
 */
package unnamed;

import java.util.List;

/** Money-transfer lists published by the clients for the screens to read. */
public class SessionData {
    static List<BankInfo> bankList;
    static List<Recipient> recipients;
    static List<TransferLimit> limits;
}
