package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    private static final String[] strings;

    // Unpacks the length-prefixed, XOR-encoded string table
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int start = 0;
        int chunkLength = '\u0007';
        boolean secondPart = false;
        while (true) {
            if (data.isEmpty()) break; // hidden entries stay null
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 4;
                        break;
                    case 4:
                        key = 44;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[count++] = new String(chars).intern();

            int end = start + chunkLength;
            if (end < dataLength) {
                chunkLength = data.charAt(end);
                start = end + 1;
            } else if (!secondPart) {
                data = "";
                dataLength = data.length();
                start = 0;
                chunkLength = '\u0007';
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public static File getStorageDir(Context context) {
        return getStorageDir(context, true);
    }

    public static File getStorageDir(Context context, boolean external) {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Throwable ignored) {
        }

        File file = null;
        if (external && state.equals(strings[0]) && hasStoragePermission(context)) {
            file = getAppExternalDir(context);
        }

        if (file == null) {
            file = context.getCacheDir();
        }

        if (file == null) {
            file = context.getFilesDir();
        }

        return file;
    }

    private static File getAppExternalDir(Context context) {
        File directory;
        if (Build.VERSION.SDK_INT >= 29) {
            directory = context.getExternalFilesDir(strings[1]);
        } else {
            File base = new File(new File(Environment.getExternalStorageDirectory(), strings[7]), strings[2]);
            directory = new File(new File(base, context.getPackageName()), strings[3]);
        }

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
            createNoMediaFile(directory);
        }

        return directory;
    }

    public static void createNoMediaFile(File directory) {
        try {
            File noMedia = new File(directory, strings[4]);
            noMedia.createNewFile();

        } catch (Throwable ignored) {
        }
    }

    public static File getNamedExternalDir(Context context, String name) {
        File result = null;
        if (strings[0].equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            result = new File(Environment.getExternalStorageDirectory(), name);
        }

        if (result == null || !result.exists() && !result.mkdirs()) {
            result = context.getCacheDir();
        }

        return result;
    }

    private static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < 23 ||
                context.checkCallingOrSelfPermission(strings[6]) == PackageManager.PERMISSION_GRANTED;
    }

}
