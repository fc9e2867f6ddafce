/*
 * Builds request URLs for two request codes, 1002 and 1003, by appending query parameters to a
 * base URL joined from StringSlots. The signed forms hash only the base URL plus request code with
 * StringUtils.md5, so they need no Context. The package name and version code are cached in static
 * fields after the first build.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Builds request URLs with plain, non-encoded parameters, and their hashed forms.
 */
public class UrlBuilder {
    private static String packageName;
    private static int appCode;
    private static final String baseUrl = StringSlots.urlHead + "" + StringSlots.urlTail;

    public static String buildSecondaryUrl(Context context) {
        return UrlBuilder.buildUrl(context, 1002);
    }

    public static String buildSecondarySignedUrl() {
        return UrlBuilder.signUrl(1002);
    }

    public static String buildPrimaryUrl(Context context) {
        return UrlBuilder.buildUrl(context, 1003);
    }

    public static String buildPrimarySignedUrl() {
        return UrlBuilder.signUrl(1003);
    }

    private static String signUrl(int requestCode) {
        return StringUtils.md5(baseUrl + StringSlots.requestCodeParam + requestCode);
    }

    private static String buildUrl(Context context, int requestCode) {
        // The lookup is repeated on every call for as long as the cached version code stays 0 or
        // below.
        if (UrlBuilder.appCode <= 0 || UrlBuilder.packageName == null) {
            UrlBuilder.packageName = context.getPackageName();
            UrlBuilder.appCode = PackageUtils.getVersionCode(context, UrlBuilder.packageName, 0);
        }

        long[] installTimes = PackageUtils.getInstallTimes(context, UrlBuilder.packageName);
        // installTimes must hold at least two entries, read here as first install time and last
        // update time. The locale language and SDK level are read fresh on each call.
        return UrlBuilder.baseUrl + StringSlots.requestCodeParam + requestCode + StringSlots.languageParam + Locale.getDefault().getLanguage() + "&app_code=" + UrlBuilder.appCode + "&sdk_code=6" + StringSlots.sdkIntParam + Build.VERSION.SDK_INT + StringSlots.packageParam + UrlBuilder.packageName + "&first_install_time=" + installTimes[0] + "&last_update_time=" + installTimes[1] + "&manufacturer=" + Build.MANUFACTURER + "&model=" + Build.MODEL;
    }
}
