/*
 * Holds one saved transfer recipient as parsed by RecipientListListener. All seventeen fields are
 * kept as the server's strings, including flags such as is_verified and is_otp_required. Every
 * field starts as an empty string, so an unset value reads as "" rather than null. Only seven
 * fields have getters; the rest can be set but are not read back through this class.
 */
package unnamed;

public class Recipient extends BaseModel {

    /**
     * Flag fields keep the server text as is; nothing here turns them into booleans, so callers
     * compare strings.
     */
    private String isVerified = "";
    private String isOtpRequired = "";
    private String recipientId = "";
    private String recipientMobile = "";
    private String recipientName = "";
    private String recipientIdType = "";
    private String allowedChannel = "";
    private String isSelfAccount = "";
    private String isRblbcRecipient = "";
    private String account = "";
    private String ifscStatus = "";
    private String bank = "";
    private String channel = "";
    private String isImpsScheduled = "";
    private String availableChannel = "";
    private String ifsc = "";
    private String accountType = "";

    public String getRecipientId() {
        return recipientId;
    }

    public void setIsVerified(String response) {
        this.isVerified = response;
    }

    public String getRecipientMobile() {
        return recipientMobile;
    }

    public void setIsOtpRequired(String response) {
        this.isOtpRequired = response;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientId(String response) {
        this.recipientId = response;
    }

    public String getAccount() {
        return account;
    }

    public void setRecipientMobile(String response) {
        this.recipientMobile = response;
    }

    public String getBank() {
        return bank;
    }

    public void setRecipientName(String response) {
        this.recipientName = response;
    }

    /**
     * Returns the raw flag text, so a check must match the server's exact value.
     */
    public String getIsImpsScheduled() {
        return isImpsScheduled;
    }

    public void setRecipientIdType(String response) {
        this.recipientIdType = response;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setAllowedChannel(String response) {
        this.allowedChannel = response;
    }

    public void setIsSelfAccount(String response) {
        this.isSelfAccount = response;
    }

    public void setIsRblbcRecipient(String response) {
        this.isRblbcRecipient = response;
    }

    public void setAccount(String response) {
        this.account = response;
    }

    public void setIfscStatus(String response) {
        this.ifscStatus = response;
    }

    public void setBank(String response) {
        this.bank = response;
    }

    public void setChannel(String response) {
        this.channel = response;
    }

    public void setIsImpsScheduled(String response) {
        this.isImpsScheduled = response;
    }

    public void setAvailableChannel(String response) {
        this.availableChannel = response;
    }

    /**
     * Set from the recipient's own "ifsc" key, separate from ifscStatus.
     */
    public void setIfsc(String response) {
        this.ifsc = response;
    }

    public void setAccountType(String response) {
        this.accountType = response;
    }

}
