/*
 * Wraps the bill reply's JSON object and reads each field only when asked.
 */
package unnamed;

import org.json.JSONObject;

/** A fetched bill as the server describes it; a missing value reads as null. */
public class BillDetail {

    private final JSONObject bill;

    public BillDetail(JSONObject bill) {
        this.bill = bill;
    }

    private String get(String key) {
        // isNull is true for both a missing key and a JSON null, and both give Java null. Other
        // values are turned into text, so a number 450.5 reads as "450.5".
        return bill.isNull(key) ? null : bill.optString(key);
    }

    public String getCustomerName() {
        return get("customername");
    }

    public String getBillNumber() {
        return get("billnumber");
    }

    public String getBillAmount() {
        return get("billamount");
    }

    public String getBillDate() {
        return get("billdate");
    }

    public String getBillPeriod() {
        return get("billperiod");
    }

    public String getDueDate() {
        return get("duedate");
    }

    public String getMaxBillAmount() {
        return get("maxbillamount");
    }

    public String getMessage() {
        return get("message");
    }
}
