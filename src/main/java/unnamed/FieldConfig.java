/*
 * Wraps one operator's JSON settings and reads each one on demand with a fallback, so a missing
 * key never throws. Nothing is copied or checked up front: every getter reads the stored object at
 * call time. The enabled flags come back as text and the other flags as booleans, so callers must
 * compare the two kinds differently.
 */
package unnamed;

import org.json.JSONObject;

/**
 * An operator's input settings on a recharge screen: number and amount limits and hints, and the
 * two extra fields (enabled, "textbox" or "dropdown", hint, input type, required).
 */
public class FieldConfig {

    /**
     * Held by reference, so later changes to this JSONObject show through every getter.
     */
    private final JSONObject config;

    public FieldConfig(JSONObject config) {
        this.config = config;
    }

    public String getOperatorCode() {
        return config.optString("operatorcode");
    }

    public String getEnabled() {
        // Read as text, not as a boolean: a JSON true comes back as "true", and a missing key
        // gives "false".
        return config.optString("enabled", "false");
    }

    public String getNumberHint() {
        return config.optString("numberhint");
    }

    public int getMinLength() {
        // A missing or non-numeric value falls back to 1, and maxlength falls back to 16, so a
        // bare config still allows numbers of 1 to 16 characters.
        return config.optInt("minlength", 1);
    }

    public int getMaxLength() {
        return config.optInt("maxlength", 16);
    }

    public String getNumberInputType() {
        return config.optString("numberinputtype");
    }

    public String getAmountHint() {
        return config.optString("amounthint");
    }

    public int getMinAmount() {
        // With no settings at all, the amount range falls back to 1 through 100000.
        return config.optInt("minamount", 1);
    }

    public int getMaxAmount() {
        return config.optInt("maxamount", 100000);
    }

    public String getField1Enabled() {
        return config.optString("field1enabled", "false");
    }

    public String getField1Type() {
        return config.optString("field1type");
    }

    public String getField1Hint() {
        return config.optString("field1hint");
    }

    public String getField1InputType() {
        return config.optString("field1inputtype");
    }

    public boolean isField1Required() {
        // False when the key is missing, so an extra field is optional unless the config says
        // otherwise.
        return config.optBoolean("field1required");
    }

    public String getField2Enabled() {
        return config.optString("field2enabled", "false");
    }

    public String getField2Type() {
        return config.optString("field2type");
    }

    public String getField2Hint() {
        return config.optString("field2hint");
    }

    public String getField2InputType() {
        return config.optString("field2inputtype");
    }

    public boolean isField2Required() {
        return config.optBoolean("field2required");
    }

    /**
     * Like the other boolean flags, a missing key reads as false.
     */
    public boolean isCustomerInfoEnabled() {
        return config.optBoolean("customerinfo");
    }

    public boolean isFixedAmount() {
        return config.optBoolean("fixedamount");
    }

    public boolean isBillFetch() {
        return config.optBoolean("billfetch");
    }
}
