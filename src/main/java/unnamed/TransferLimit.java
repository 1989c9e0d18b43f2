/*
 * Holds one transfer limit entry as parsed by BalanceListener and LimitsFetcher, with all six
 * values kept as server strings. Only remaining and status can be read back; the others start null
 * and have setters only.
 */
package unnamed;

public class TransferLimit extends BaseModel {

    private String remaining;
    private String status;
    private String priority;
    private String name;
    private String used;
    private String pipe;

    public String getRemaining() {
        return remaining;
    }

    public void setRemaining(String response) {
        this.remaining = response;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String response) {
        this.status = response;
    }

    public void setPriority(String response) {
        this.priority = response;
    }

    public void setName(String response) {
        this.name = response;
    }

    public void setUsed(String response) {
        this.used = response;
    }

    public void setPipe(String response) {
        this.pipe = response;
    }

}
