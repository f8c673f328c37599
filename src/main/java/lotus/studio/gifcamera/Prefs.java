/*
 * Opens the named preferences file afresh on each read, from the Context StorageHelper holds, and
 * returns the caller's default when the key is absent.
 */
package lotus.studio.gifcamera;

import android.content.Context;
import android.content.SharedPreferences;

import lotus.studio.events.StorageHelper;

/**
 * Reads the named SharedPreferences file of the context held by StorageHelper.
 */
public class Prefs {

    private static SharedPreferences open(String file) {
        // The holder must be a Context, set before any read.
        return ((Context) StorageHelper.getHolder()).getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int def) {
        return open(file).getInt(key, def);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return open(file).getBoolean(key, def);
    }

    public static String getString(String file, String key, String def) {
        return open(file).getString(key, def);
    }
}
