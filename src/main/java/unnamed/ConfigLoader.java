/*
 * Fetches a JSON configuration for the app. The static block fills a six-entry string table.
 * loadConfig picks one of two entries as the url according to the preload flag and passes it,
 * another entry and the package name to ReportClient.sendReport. It then parses the reply as a
 * JSON object and returns null on a null reply or on any failure.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class ConfigLoader {
    private static final String[] stringSlots;
    private static final String stringSlot4;
    private static final String stringSlot0;
    private static final String stringSlot1;
    static {
        String packed = "";
        String[] result = new String[6];
        // offset starts at -1 so the first segment begins at index 0. segmentLength holds the
        // first segment's length, and each later length is read from the character just after the
        // previous segment.
        int length = packed.length(), offset = -1, segmentLength = 2, count = 0;
        boolean lastPart = false;
        for (; ; ) {
            if (packed.isEmpty()) break; // hidden entries stay null
            int segmentStart = offset + 1;
            // substring throws if a stored length points past the end of the packed string.
            String segment = packed.substring(segmentStart, segmentStart + segmentLength);
            char[] chars = segment.toCharArray();
            int len = chars.length, i = 0;
            // each character is xored with a key that repeats every seven characters
            do {
                char original = chars[i];
                // i restarts at zero for every segment, so the key position depends only on the
                // index within the segment: index 8 uses keyMod 1.
                int keyMod = i % 7;
                char key = keyMod == 0 ? '\\' : keyMod == 1 ? '^' : keyMod == 2 ? '1' : keyMod == 3
                        ? '\002' : keyMod == 4 ? '/' : keyMod == 5 ? '\023' : 'I';
                chars[i] = (char) (original ^ key);
                i++;
            } while (i < len);
            // count walks the six result slots in order; a seventh segment would overflow the
            // array.
            result[count++] = new String(chars).intern();
            offset = segmentStart + segmentLength;
            if (offset < length) {
                // The character's code is the next segment's length: a character with code 5 means
                // the next segment is 5 characters long.
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            // the remaining strings come from a second packed string
            packed = "";
            length = packed.length();
            offset = -1;
            // This is the length of the first segment in the second packed string.
            segmentLength = 42;
            lastPart = true;
        }
        // Keeps the whole table and also copies three of its entries into their own fields.
        stringSlots = result;
        stringSlot4 = result[4];
        stringSlot0 = result[0];
        stringSlot1 = result[1];
    }
    public static JSONObject loadConfig(Context context, boolean preload) {
        try {
            // preload true selects slot 3; false selects slot 2.
            String url = preload ? stringSlots[3] : stringSlots[2];
            String res = ReportClient.sendReport(context, url, stringSlots[5], context.getPackageName());
            JSONObject jo = null;
            // A null reply returns null without throwing. Text that is not a JSON object makes the
            // constructor throw, and the catch below also returns null.
            if (res != null) {
                jo = new JSONObject(res);
            }
            return jo;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
