/*
 * A plain holder of one statement row's text values. setSummary writes the field that getInfo
 * reads, and setTimestamp writes the field that getTime reads.
 */
package unnamed;

/** One account statement row. */
public class AccountEntry {

    /**
     * All values are stored as text, exactly as received. id has a setter but no getter.
     */
    private String id, credit, debit, balance, info, time;

    public void setId(String id) {
        this.id = id;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getInfo() {
        return info;
    }

    public void setSummary(String summary) {
        this.info = summary;
    }

    public String getTime() {
        return time;
    }

    public void setTimestamp(String timestamp) {
        this.time = timestamp;
    }
}
