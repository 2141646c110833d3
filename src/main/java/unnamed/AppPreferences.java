/*
 * Wraps the app's default shared preferences with named getters that have defaults, plus a setter
 * for the proxy the tunnel reads. getInstance builds a new wrapper on every call, over the
 * application context. Each wrapper makes one editor, and setters apply their changes
 * asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context.getApplicationContext());
    }

    public boolean isMode1() {
        // Defaults to true when the key has never been written.
        return preferences.getBoolean("isMode1", true);
    }

    public String getUsername() {
        return preferences.getString("USERNAME", "");
    }

    public String getPassword() {
        return preferences.getString("PASSWORD", "");
    }

    public void setProxy(String proxy) {
        editor.putString("PROXY", proxy).apply();
    }

    // The panel that serves the config and checks the device
    public String getPanelAddress() {
        return preferences.getString("PANEL_ADDRESS", "https://vpn-panel.example");
    }
}
