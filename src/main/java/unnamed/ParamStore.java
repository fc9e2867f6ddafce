/*
 * Parses one parameter string into a concurrent string map. The source is first read as a JSON
 * object; if that throws, it is split on the separator into key=value pairs. The typed getters
 * fetch the raw string and hand it, with the caller's default, to StringParser. After clear() the
 * map is gone, so lookups return their defaults.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ParamStore {
    private static final String separator;
    /**
     * ConcurrentHashMap rejects null keys and values. The parser only stores trimmed, non-null
     * strings, so puts do not hit that.
     */
    private Map<String, String> values = new ConcurrentHashMap<>();
    private String source;
    public ParamStore(String source) {
        this.source = source;
        // Parsing happens once, here; the stored source is not read again.
        parseSource();
    }
    static {
        char[] chars = "".toCharArray();
        int len = chars.length, i = 0;
        // each character is xored with a key that repeats every seven characters
        if (len > 0) do {
            char original = chars[i];
            int keyMod = i % 7;
            char key = keyMod == 0 ? 'f' : keyMod == 1 ? '&' : keyMod == 2 ? 'r' : keyMod == 3
                    ? '\032' : keyMod == 4 ? '[' : keyMod == 5 ? '{' : ')';
            chars[i] = (char) (original ^ key);
            i++;
        } while (i < len);
        separator = len > 0 ? new String(chars).intern() : null; // hidden entry stays null
    }
    private void parseSource() {
        if (!StringUtils.isEmpty(source)) {
            Iterator<String> keysIter;
            String key;
            try {
                // The whole source must be a JSON object; anything else lands in the catch. Values
                // of any JSON type are stored in their string form, so {"n": 5} stores "5". Keys
                // are trimmed, so " a " and "a" collide and the later one wins.
                JSONObject jo = new JSONObject(source);
                keysIter = jo.keys();
                if (keysIter.hasNext()) {
                    do {
                        key = keysIter.next().trim();
                        String value = jo.optString(key, "").trim();
                        values.put(key, value);
                    } while (keysIter.hasNext());
                }
            } catch (Throwable e) {
                // not JSON: read the source as separated key=value pairs
                String[] parts = source.split(separator);
                // String.split treats the separator as a regular expression.
                int len = parts.length;
                int i = 0;
                if (i < len) {
                    do {
                        // The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives key
                        // "a" and value "b=c". Parts with no '=' are skipped.
                        String[] kv = parts[i].split("=", 2);
                        if (kv.length == 2) {
                            values.put(kv[0].trim(), kv[1].trim());
                        }
                    } while (++i < len);
                }
            }
        }
    }
    public int getInt(String key, int defaultValue) {
        // A missing key passes null to StringParser together with the default.
        return StringParser.parseIntOrDefault(getString(key, null), defaultValue);
    }
    public long getLong(String key, long defaultValue) {
        return StringParser.parseLongOrDefault(getString(key, null), defaultValue);
    }
    public String getString(String key) {
        return getString(key, null);
    }
    public String getString(String key, String defaultValue) {
        if (key == null || values == null)
            return defaultValue;
        // A stored empty string is returned as it is and wins over the default.
        if (values.containsKey(key)) {
            return values.get(key);
        }
        return defaultValue;
    }
    public boolean isEmpty() {
        return values == null || values.isEmpty();
    }
    public boolean getBoolean(String key, boolean defaultValue) {
        return StringParser.parseBooleanOrDefault(getString(key, null), defaultValue);
    }
    public Map<String, String> getValues() {
        return values;
    }
    /**
     * After this, values is null: getters return their defaults, isEmpty reports true and
     * getValues returns null.
     */
    public void clear() {
        source = null;
        values.clear();
        values = null;
    }
}
