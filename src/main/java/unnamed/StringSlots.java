/*
 * Builds a table of 32 strings when the class loads and exposes every slot as a public constant
 * named after its index. The six url-related constants used by UrlBuilder are declared null. The
 * static block reads length-prefixed segments from one packed string and then a second one, XORs
 * each character with a seven-character repeating key, interns the result and stores it in the
 * next slot. The named fields are filled only after the loop finishes.
 */
package unnamed;

public class StringSlots {
    public static final String stringSlot16;
    public static final String stringSlot3;
    public static final String stringSlot5;
    public static final String stringSlot18;
    public static final String stringSlot6;
    public static final String stringSlot12;
    public static final String stringSlot10;
    public static final String stringSlot28;
    public static final String stringSlot21;
    public static final String stringSlot11;
    public static final String stringSlot26;
    public static final String stringSlot2;
    public static final String stringSlot25;
    public static final String stringSlot22;
    public static final String stringSlot14;
    public static final String stringSlot27;
    public static final String stringSlot7;
    public static final String stringSlot19;
    public static final String stringSlot29;
    public static final String stringSlot31;
    public static final String stringSlot30;
    public static final String stringSlot20;
    public static final String stringSlot8;
    public static final String stringSlot24;
    public static final String stringSlot17;
    public static final String stringSlot15;
    public static final String stringSlot23;
    public static final String stringSlot1;
    public static final String stringSlot9;
    public static final String stringSlot4;
    public static final String stringSlot0;
    public static final String stringSlot13;
    // Hidden entries that UrlBuilder reads: not recovered from the table, so they hold no text.
    public static final String urlHead = null, urlTail = null, requestCodeParam = null,
            languageParam = null, sdkIntParam = null, packageParam = null;
    static {
        String packed = "";
        // There are 32 slots, and segments fill them in order; more segments than slots would
        // overflow the array.
        String[] result = new String[32];
        // The format matches ConfigLoader's table: the first length is given here and each later
        // length is the character after a segment.
        int length = packed.length(), offset = -1, segmentLength = 31, count = 0;
        boolean lastPart = false;
        for (; ; ) {
            if (packed.isEmpty()) break; // hidden entries stay null
            int segmentStart = offset + 1;
            String segment = packed.substring(segmentStart, segmentStart + segmentLength);
            char[] chars = segment.toCharArray();
            int len = chars.length, i = 0;
            // each character is xored with a key that repeats every seven characters
            do {
                char original = chars[i];
                int keyMod = i % 7;
                // The key index restarts with each segment because i is reset, so character 8 of a
                // segment uses keyMod 1.
                char key = keyMod == 0 ? '\022' : keyMod == 1 ? '\001' : keyMod == 2 ? '\020' : keyMod == 3
                        ? '}' : keyMod == 4 ? '8' : keyMod == 5 ? 'C' : '.';
                chars[i] = (char) (original ^ key);
                i++;
            } while (i < len);
            // Interning makes equal text in different slots share one instance.
            result[count++] = new String(chars).intern();
            offset = segmentStart + segmentLength;
            if (offset < length) {
                // The character's numeric code is taken as the next length: code 5 means a
                // five-character segment.
                segmentLength = packed.charAt(offset);
                continue;
            }
            // Only two packed strings are read: once the second is used up, the loop ends.
            if (lastPart)
                break;
            // the remaining strings come from a second packed string
            packed = "";
            length = packed.length();
            offset = -1;
            // This is the length of the first segment in the second packed string.
            segmentLength = 27;
            lastPart = true;
        }
        // Field declaration order differs from slot order; each stringSlotN field holds result[N].
        stringSlot16 = result[16];
        stringSlot3 = result[3];
        stringSlot5 = result[5];
        stringSlot18 = result[18];
        stringSlot6 = result[6];
        stringSlot12 = result[12];
        stringSlot10 = result[10];
        stringSlot28 = result[28];
        stringSlot21 = result[21];
        stringSlot11 = result[11];
        stringSlot26 = result[26];
        stringSlot2 = result[2];
        stringSlot25 = result[25];
        stringSlot22 = result[22];
        stringSlot14 = result[14];
        stringSlot27 = result[27];
        stringSlot7 = result[7];
        stringSlot19 = result[19];
        stringSlot29 = result[29];
        stringSlot31 = result[31];
        stringSlot30 = result[30];
        stringSlot20 = result[20];
        stringSlot8 = result[8];
        stringSlot24 = result[24];
        stringSlot17 = result[17];
        stringSlot15 = result[15];
        stringSlot23 = result[23];
        stringSlot1 = result[1];
        stringSlot9 = result[9];
        stringSlot4 = result[4];
        stringSlot0 = result[0];
        stringSlot13 = result[13];
    }
}
