package unnamed;

/** One entry of the stored operators JSON: the plan and offer codes and customer-info key of an operator. */
public class OperatorItem {

    /**
     * All six values are kept as strings, null until set; nothing here checks, trims or parses
     * them.
     */
    private String operator, code, simple, roffer, custInfo, plan;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * The operator's code as stored in the operators JSON, such as "1".
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSimple() {
        return simple;
    }

    public void setSimple(String simple) {
        this.simple = simple;
    }

    public String getRoffer() {
        return roffer;
    }

    public void setRoffer(String roffer) {
        this.roffer = roffer;
    }

    /**
     * The key for the customer-info lookup, kept apart from the operator name and code.
     */
    public String getCustInfo() {
        return custInfo;
    }

    public void setCustInfo(String custInfo) {
        this.custInfo = custInfo;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }
}
