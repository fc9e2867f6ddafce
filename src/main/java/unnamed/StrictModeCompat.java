/*
 * On API 24 and above, looks up a no-argument StrictMode method named by an entry of the string
 * table and invokes it statically by reflection. If the lookup or the call throws, an empty VM
 * policy is installed instead. The string table is filled once, in the static initializer, from
 * packed segments.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Method;

public class StrictModeCompat {

    private static final String[] strings;

    public static void disableFileUriExposure() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // getMethod throws rather than returning null when the method is absent, so the
                // fallback normally runs from the catch block.
                Method method = StrictMode.class.getMethod(strings[5]);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null);
                    return;
                }
                StrictModeCompat.resetVmPolicy();
            } catch (Throwable e) {
                StrictModeCompat.resetVmPolicy();
            }
        }
    }

    /**
     * Replaces the current VM policy with one that has no detections or penalties. Any failure is
     * ignored.
     */
    public static void resetVmPolicy() {
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Throwable e) {
        }
    }

    // Decodes the packed string table: segments of XOR-encoded characters, each
    // followed by the length of the next one.
    static {
        // Six slots, each decoded segment filling the next one in order.
        String[] decoded = new String[6];
        String data = "";
        int dataLength = data.length();
        int end = -1;
        char segmentLength = '\u0011';
        int count = 0;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) { strings = decoded; break; } // hidden entries stay null
            int start = end + 1;
            char[] chars = data.substring(start, start + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by char position, restarting at position
                // zero for every segment.
                switch (index % 7) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 17;
                        break;
                    case 4:
                        key = 44;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            end = start + segmentLength;
            // After each segment, the char at end gives the next segment's length. When the data
            // runs out, a second block is loaded once, and the table is published after that block
            // ends.
            if (end < dataLength) {
                segmentLength = data.charAt(end);
                continue;
            }
            if (lastBlock) {
                strings = decoded;
                break;
            }
            dataLength = "".length();
            data = "";
            end = -1;
            segmentLength = '\u0012';
            lastBlock = true;
        }
    }
}
