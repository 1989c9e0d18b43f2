/*
 * Holds eight string values with a getter and setter each and no other logic. Values are stored
 * exactly as given, with no checks or conversion.
 */
package unnamed;

public class DetailRecord extends BaseModel {

    /**
     * Every field defaults to null, so each getter returns null until its matching setter has been
     * called; a caller reading a record must handle that case.
     */
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    private String sixth;
    private String seventh;
    private String eighth;

    public String getFirst() {
        return first;
    }

    public void setFirst(String response) {
        this.first = response;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String response) {
        this.second = response;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String response) {
        this.third = response;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String response) {
        this.fourth = response;
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String response) {
        this.fifth = response;
    }

    public String getSixth() {
        return sixth;
    }

    public void setSixth(String response) {
        this.sixth = response;
    }

    public String getSeventh() {
        return seventh;
    }

    public void setSeventh(String response) {
        this.seventh = response;
    }

    public String getEighth() {
        return eighth;
    }

    public void setEighth(String response) {
        this.eighth = response;
    }

}
