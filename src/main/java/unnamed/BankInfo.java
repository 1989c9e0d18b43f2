/*
 * Holds one bank entry parsed by BankListListener, with all values as strings that start empty
 * rather than null. Only bank name, ifsc and bank id can be read back; id and bank code have
 * setters only.
 */
package unnamed;

public class BankInfo extends BaseModel {

    private String id = "";
    private String bankName = "";
    private String ifsc = "";
    private String bankCode = "";
    private String bankId = "";


    public String getBankName() {
        return bankName;
    }

    public void setId(String response) {
        this.id = response;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setBankName(String response) {
        this.bankName = response;
    }

    public String getBankId() {
        return bankId;
    }

    public void setIfsc(String response) {
        this.ifsc = response;
    }

    public void setBankCode(String response) {
        this.bankCode = response;
    }

    public void setBankId(String response) {
        this.bankId = response;
    }

}
