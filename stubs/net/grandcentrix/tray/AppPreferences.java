// Stand-in for Tray's AppPreferences (net.grandcentrix.tray:tray, not served): a SharedPreferences file re-read on each access (MODE_MULTI_PROCESS), so the web process and the app process see each other's values.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class AppPreferences {

    private static final String FILE = "tray_app_preferences";

    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public boolean getBoolean(String key) throws ItemNotFoundException {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(key)) {
            throw new ItemNotFoundException("Value for key <" + key + "> not found");
        }
        return prefs.getBoolean(key, false);
    }

    public boolean put(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }
}
