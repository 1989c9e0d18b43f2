/*
 * An immutable dropdown choice of an extra field: the screen shows name, sends code and filters by
 * operatorCode.
 */
package unnamed;

/** A dropdown option of an extra field: the operator it belongs to, the name shown and the code sent. */
public class OptionItem {

    /**
     * All three values are fixed at construction; nothing checks them for null.
     */
    private final String operatorCode, name, code;

    public OptionItem(String operatorCode, String name, String code) {
        this.operatorCode = operatorCode;
        this.name = name;
        this.code = code;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
