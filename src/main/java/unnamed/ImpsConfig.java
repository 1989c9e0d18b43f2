/*
 * Carries preset values (status "0", empty message and data) that have getters only. Nothing in
 * the class changes them after construction.
 */
package unnamed;

public class ImpsConfig extends BaseModel {

    private String type = "IMPS";
    private String status = "0";
    private String code = "0";
    private String message = "";
    private String data = "";

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

}
