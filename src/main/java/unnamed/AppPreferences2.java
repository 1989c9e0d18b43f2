/*
 * Opens the private "store" SharedPreferences file, which is separate from AppPreferences'
 * "session" file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's second store, beside the session, for values kept across sign-ins. */
public class AppPreferences2 {

    private final SharedPreferences prefs;

    public AppPreferences2(Context context) {
        prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }
}
