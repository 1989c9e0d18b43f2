/*
 * Carries an inbox message's id, text and timestamp as plain strings, filled in one setter at a
 * time.
 */
package unnamed;

/** One inbox message. */
public class InboxMessage {

    private String id, message, timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
