/*
 * Sends form parameters as a POST body through Volley, blanking out null values first.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** A string request that POSTs the given params as a form; a null value is sent empty. */
public class PostRequest extends StringRequest {

    /**
     * Held by reference and read only when Volley builds the body, so changes made to the caller's
     * map before then are still sent.
     */
    private final Map<String, String> params;

    public PostRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Builds a new map on each call, so the caller's map is never modified.
        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value becomes "", so the key is still sent as an empty field; for example
            // {field1=null} is sent as field1= with no value.
            sent.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return sent;
    }
}
