/*
 * Reads and writes strings, ints and longs in the default SharedPreferences. Most methods use
 * WordApplication.appContext, so that context must be set before they run; the int methods take a
 * context instead. Every put uses apply(), so later reads see the value at once, but it is written
 * to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrevan.kaoyanword.WordApplication;

/**
 * The app's settings and saved positions, in its default SharedPreferences. Writes are applied in
 * the background; commit() returns once they are on disk.
 */
public class PrefUtil {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(String key, String value) {
        prefs(WordApplication.appContext).edit().putString(key, value).apply();
    }

    /**
     * Null when unset.
     */
    public static String getString(String key) {
        return prefs(WordApplication.appContext).getString(key, null);
    }

    /**
     * A switch is stored as text: on when it is "1" or "true".
     */
    public static boolean isTrue(String value) {
        // Any other text, null included, counts as off, so "TRUE" and "yes" both read as off.
        return "1".equals(value) || "true".equals(value);
    }

    /**
     * -1 when unset.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    /**
     * The value comes before the key here, unlike in putString and putLong.
     */
    public static void putInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs(WordApplication.appContext).edit().putLong(key, value).apply();
    }

    /**
     * 0 when unset.
     */
    public static long getLong(String key) {
        return prefs(WordApplication.appContext).getLong(key, 0);
    }

    /**
     * An empty commit waits behind the applied writes, so they are on disk when it returns.
     */
    public static void commit() {
        prefs(WordApplication.appContext).edit().commit();
    }
}
