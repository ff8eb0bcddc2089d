/*
 * Each mark is a boolean under its key in the "install_prefs" preferences: isMarked reads false
 * until mark has stored true, and nothing here clears it.
 */
package prefs.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetro.netsafe.NetSafeApp;

/**
 * Once-only marks kept for the life of the install.
 */
public class InstallPrefs {

    private static SharedPreferences prefs() {
        return NetSafeApp.getInstance().getSharedPreferences("install_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isMarked(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void mark(String key) {
        prefs().edit().putBoolean(key, true).apply();
    }
}
