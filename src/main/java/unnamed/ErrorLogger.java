/*
 * Sends messages at warning level and throwables at error level, with their stack traces, all
 * under one tag.
 */
package unnamed;

import android.util.Log;

/** Writes breadcrumbs and caught exceptions to the device log. */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so a null never reaches Log.
        Log.w(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
