/*
 * SplashActivity implements it and acts only on the code "log".
 */
package unnamed;

/** An app-wide event with the session store, an optional payload, a code and an extra text. */
public interface ActionCallback {
    void onAction(AppPreferences prefs, Object data, String code, String extra);
}
