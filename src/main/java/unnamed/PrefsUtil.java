package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default preferences. Every value is stored as a string, and the typed
 * getters parse it, so a value written with writeString("true") reads back from getBoolean.
 */
public class PrefsUtil {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored string, or defaultValue when there is none or it can't be read.
     */
    public static String readString(Context context, String key, String defaultValue) {
        try {
            return getPreferences(context).getString(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static String getTrimmedString(Context context, String key, String defaultValue) {
        String value = readString(context, key, null);
        return value != null ? value.trim() : defaultValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return StringParser.parseBooleanOrDefault(readString(context, key, null), defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return StringParser.parseLongOrDefault(readString(context, key, null), defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void writeString(Context context, String key, String value) {
        try {
            getPreferences(context).edit().putString(key, value).apply();
        } catch (Throwable e) {
            // ignore
        }
    }
}
