/*
 * Holds one retailer payment request's fields as plain strings, filled through setters and never
 * read back here.
 */
package unnamed;

/** One payment request of the retailer's. */
public class PaymentRequest {

    /**
     * The amount, the mode id and the timestamp stay as text, so nothing here parses, rounds or
     * formats them.
     */
    private String paymentRequestId, amount, paymentMode, paymentModeId, paymentInfo, timestamp, type, status;

    public void setPaymentRequestId(String paymentRequestId) {
        this.paymentRequestId = paymentRequestId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentModeId(String paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
