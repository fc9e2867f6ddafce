/*
 * Parses trimmed text into int, long or boolean, falling back to the caller's default. Null, empty
 * or unparsable input gives the default; e.g. " 42 " gives 42, and "4x" or "   " gives the
 * default, with a stack trace.
 */
package unnamed;

public class StringParser {

    public static int parseIntOrDefault(String string, int defaultValue) {
        if (string != null && string.length() > 0) {
            try {
                defaultValue = Integer.parseInt(string.trim());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static long parseLongOrDefault(String string, long defaultValue) {
        if (string != null && string.length() > 0) {
            try {
                defaultValue = Long.parseLong(string.trim());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static boolean parseBooleanOrDefault(String string, boolean defaultValue) {
        if (string != null && string.length() > 0) {
            try {
                // parseBoolean never throws: any text other than a case-insensitive "true" yields
                // false, not the default.
                defaultValue = Boolean.parseBoolean(string.trim());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }
}
