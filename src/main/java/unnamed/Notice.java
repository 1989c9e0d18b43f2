/*
 * Holds one login notice's text and type; only the text can be read back.
 */
package unnamed;

/** A notice sent with the login, shown in the screens' marquee. */
public class Notice {

    private String message, type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }
}
