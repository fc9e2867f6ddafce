package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String[] strings;

    public static String readStream(InputStream stream, int bufferSize) {
        char[] buffer = new char[bufferSize];
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(stream, strings[6]);
            int read = reader.read(buffer);
            if (read != -1) {
                do {
                    builder.append(buffer, 0, read);
                    read = reader.read(buffer);
                } while (read != -1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(stream);
        }
        return builder.toString();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }

    public static boolean anyBlank(String... texts) {
        boolean blank = true;
        if (texts != null) {
            if (texts.length > 0) {
                for (String text : texts) {
                    blank = isBlank(text);
                    if (blank) {
                        return blank;
                    }
                }

                return blank;
            }
        }

        return blank;
    }

    public static String stripAccents(String text) {
        try {
            String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
            return Pattern.compile(strings[8]).matcher(normalized).replaceAll("").replaceAll("", "").replaceAll("", "");
        } catch (Throwable e) {
            return text;
        }
    }

    public static boolean equals(String first, String second) {
        return first != null && second != null && first.equals(second);
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }

        return Html.fromHtml(html);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return first != null && second != null && first.equalsIgnoreCase(second);
    }

    public static String md5(String text) {
        if (isBlank(text)) {
            throw new NullPointerException(strings[3]);
        }
        int attempt = 0;
        while (attempt < 3) {
            try {
                MessageDigest digest = MessageDigest.getInstance(strings[2]);
                digest.update(text.getBytes(strings[1]));
                return String.format(strings[4], new BigInteger(1, digest.digest()));
            } catch (Throwable e) {
                ++attempt;
            }
        }

        return String.valueOf(text.hashCode());
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    // cacheKey and toFileName are md5 under the names its callers use: with the hidden table md5
    // falls back to the text's hashCode, which still makes a stable key and file name.
    public static String cacheKey(String url) {
        return md5(url);
    }

    public static String toFileName(String url) {
        return md5(url);
    }

    // clean and toDisplayText are fromHtml under the names its callers use, for texts that come
    // from the server (promo and house-ad titles).
    public static Spanned clean(String text) {
        return fromHtml(text);
    }

    public static Spanned toDisplayText(String text) {
        return fromHtml(text);
    }

    // Decodes the packed string table: segments of XOR-encoded characters, each
    // followed by the length of the next one.
    static {
        String[] decoded = new String[10];
        String data = "";
        int dataLength = data.length();
        int end = -1;
        char segmentLength = '\u0007';
        int count = 0;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) { strings = decoded; break; } // hidden entries stay null
            int start = end + 1;
            char[] chars = data.substring(start, start + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 102;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            end = start + segmentLength;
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
            segmentLength = ' ';
            lastBlock = true;
        }
    }
}
