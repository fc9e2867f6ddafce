/*
 * Starts other apps' screens through intents built from a static string table, and reads version
 * and install data from PackageManager. Opening a store page falls back in a chain: openStorePage,
 * then openUri, then openUriInStore. The last step lets setStoreComponent pin a component, and
 * that method falls back to setFirstResolvedComponent. Every launcher sets new-task and clear-task
 * flags so it also works from a non-Activity context. Each launcher catches any Throwable, so a
 * failure ends silently. The table is filled once in the static initializer and is only read after
 * that.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {

    /**
     * Read only by fixed index, so each method depends on its entry's position: reordering entries
     * changes which action, URI prefix or component name a call uses.
     */
    private static final String[] strings;

    // Unpacks the length-prefixed, XOR-encoded string table
    static {
        // The capacity must cover every chunk of both parts; one extra chunk would throw
        // ArrayIndexOutOfBoundsException while the class initializes.
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int start = 0;
        // Only the first chunk's length is a constant; each later length is read from the char
        // that follows the previous chunk.
        int chunkLength = '0';
        boolean secondPart = false;
        while (true) {
            if (data.isEmpty()) break; // hidden entries stay null
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                // The key depends only on the position within the chunk and repeats every 7 chars,
                // restarting at j = 0 for each chunk.
                switch (j % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 67;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 96;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[count++] = new String(chars).intern();

            int end = start + chunkLength;
            // If data remains, the char at end is the next length and the next chunk starts after
            // it; e.g. a chunk at 0 of length 3 ends at 3, char 3 holds the next length, and the
            // chunk after it starts at 4.
            if (end < dataLength) {
                chunkLength = data.charAt(end);
                start = end + 1;
            } else if (!secondPart) {
                data = "";
                dataLength = data.length();
                start = 0;
                chunkLength = '\u0014';
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /**
     * Appends packageName to table entry 14 and uses entry 3 as the intent action; unlike the
     * store methods, a failure here has no fallback.
     */
    public static void openAppDetails(Context context, String packageName) {
        try {
            Uri uri = Uri.parse(strings[14] + packageName);
            Intent intent = new Intent(strings[3], uri);
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            context.startActivity(intent);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Plain concatenation with no escaping; a null packageName appends the text "null".
     */
    public static String buildWebUri(String packageName) {
        return strings[17] + packageName;
    }

    public static String buildUri(String packageName) {
        return strings[6] + packageName;
    }

    /**
     * Tries the web form with action entry 2 first; any Throwable from startActivity, such as no
     * matching activity, falls through to openUri with the buildUri form.
     */
    public static void openStorePage(Context context, String packageName) {
        try {
            Uri uri = Uri.parse(buildWebUri(packageName));
            Intent intent = new Intent(strings[2], uri);
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            context.startActivity(intent);

        } catch (Throwable ignored) {
            openUri(context, buildUri(packageName));
        }
    }

    /**
     * Tries an implicit intent first; if it fails, openUriInStore retries the same URI with an
     * explicit component.
     */
    public static void openUri(Context context, String uri) {
        try {
            Intent intent = new Intent(strings[11], Uri.parse(uri));
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            context.startActivity(intent);

        } catch (Throwable ignored) {
            openUriInStore(context, uri);
        }
    }

    public static void openUriInStore(Context context, String uri) {
        try {
            Intent intent = new Intent(strings[11], Uri.parse(uri));
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            // Must run before startActivity so the component is applied; if no candidate is found,
            // the intent is unchanged and the start behaves like openUri's.
            setStoreComponent(context, intent);
            context.startActivity(intent);

        } catch (Throwable ignored) {
        }
    }

    /**
     * getPackageInfo throws when a package is not installed, so each call works as an installed
     * check; the first installed candidate sets the class name, else the first resolved activity
     * is used.
     */
    public static void setStoreComponent(Context context, Intent intent) {
        try {
            context.getPackageManager().getPackageInfo(strings[15], PackageManager.GET_ACTIVITIES);
            intent.setClassName(strings[9], strings[8]);

        } catch (Throwable e) {
            try {
                context.getPackageManager().getPackageInfo(strings[13], PackageManager.GET_ACTIVITIES);
                intent.setClassName(strings[12], strings[18]);
                // The extra's value is entry 12, the same package name passed to setClassName just
                // above.
                intent.putExtra(strings[7], strings[12]);

            } catch (Throwable ignored) {
                setFirstResolvedComponent(context, intent);
            }
        }
    }

    /**
     * Queries activities for action entry 16 with category entry 5, keeping only default-category
     * matches. It takes the first non-null match and leaves the intent unchanged when there is
     * none or on any error.
     */
    public static void setFirstResolvedComponent(Context context, Intent intent) {
        try {
            Intent baseIntent = new Intent(strings[16]);
            baseIntent.addCategory(strings[5]);

            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                for (ResolveInfo info : resolveInfos) {
                    if (info != null) {
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        break;
                    }
                }
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing on a null context. It starts only when Preconditions.equal says the id differs
     * from this app's package, and when the package has a launch intent.
     */
    public static void launchPackage(Context context, String applicationId) {
        if (context != null) {
            try {
                if (!Preconditions.equal(applicationId, context.getPackageName())) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(applicationId);
                    if (intent != null) {
                        intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );

                        context.startActivity(intent);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns true only when a launch intent exists; a null context or a missing package ends in
     * false.
     */
    public static boolean hasLaunchIntent(Context context, String applicationId) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(applicationId);
            return intent != null;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Tries table entry 1 as the URL prefix and, if starting fails, retries with entry 0; a
     * failure on the retry is dropped.
     */
    public static void openWebPage(Context context, String url) {
        try {
            Intent intent = new Intent(strings[11], Uri.parse(strings[1] + url));
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                Intent intent = new Intent(strings[11], Uri.parse(strings[0] + url));
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                );

                context.startActivity(intent);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Same as the three-argument form, using this app's own package.
     */
    public static int getVersionCode(Context context, int defaultValue) {
        return getVersionCode(context, context.getPackageName(), defaultValue);
    }

    /**
     * A package that is not installed throws, which is caught, so defaultValue is returned.
     */
    public static int getVersionCode(Context context, String applicationId, int defaultValue) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationId, PackageManager.GET_META_DATA);
            return packageInfo != null ? packageInfo.versionCode : defaultValue;
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public static String getVersionName(Context context, String applicationId, String defaultValue) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationId, PackageManager.GET_META_DATA);
            return packageInfo != null ? packageInfo.versionName : defaultValue;
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    /**
     * Index 0 of getInstallTimes, so 0 when the package is unknown.
     */
    public static long getFirstInstallTime(Context context, String applicationId) {
        long[] times = getInstallTimes(context, applicationId);
        return times[0];
    }

    /**
     * Returns {firstInstallTime, lastUpdateTime}. A null context, an empty id or any failure gives
     * {0, 0}, never null, so callers can index it without checks.
     */
    public static long[] getInstallTimes(Context context, String applicationId) {
        if (context != null && !TextUtils.isEmpty(applicationId)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationId, PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    return new long[] { packageInfo.firstInstallTime, packageInfo.lastUpdateTime };
                }

            } catch (Throwable ignored) {
            }
        }

        return new long[2];
    }

}
