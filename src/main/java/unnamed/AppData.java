/*
 * Holds static lists shared between screens. Each is null until something assigns it.
 * SplashActivity assigns one list to several names, so those names alias the same object, and
 * BillClient replaces billDetails on each bill reply.
 */
package unnamed;

import java.util.List;

/** Lists loaded from the server, held for the screens that show them. */
public class AppData {
    public static List<AccountEntry> accountStatements;
    public static List<InboxMessage> inboxMessages;
    public static List<PaymentRequest> paymentRequests;
    public static List<Notice> notices;
    /** Dropdown options of the DTH, prepaid and bill screens' extra fields one and two. */
    public static List<OptionItem> bankListOne, bankListTwo, bankItemsOne, bankItemsTwo, fieldOneOptions, fieldTwoOptions;
    public static List<BillDetail> billDetails;
    /** Per-operator field configs of the DTH, prepaid and bill screens. */
    public static List<FieldConfig> dthFields, fieldConfigs, operatorConfigs;
}
