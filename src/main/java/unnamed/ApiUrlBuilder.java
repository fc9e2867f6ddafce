/*
 * Builds request URLs for the ringtone API as plain strings. Every public method starts from the
 * shared base address plus an action id, appends its own query parameters, and then appends the
 * same trailing block of client parameters. For example, searchUrl("a b") yields the base address
 * followed by "/api/action/?action_id=1011&q=a+b&hl=...", ending with the version, SDK level and
 * package parameters. Only keyword values are URL-encoded; numeric values and the category id are
 * appended as given.
 */
package unnamed;

import android.os.Build;

import java.net.URLEncoder;
import java.util.Locale;

public class ApiUrlBuilder {

    /**
     * Evaluated once when the class is initialised, joining ServerInfo's prefix and suffix around
     * the "ringtone." label.
     */
    private static final String baseUrl = ServerInfo.hostPrefix + "ringtone." + ServerInfo.hostSuffix;

    public static String searchUrl(String keyword) {
        return actionUrl(1011)
                .append("&q=").append(encode(keyword))
                .append(commonParams())
                .toString();
    }

    public static String songUrl(long songId) {
        return actionUrl(1003)
                .append("&id=").append(songId)
                .append(commonParams())
                .toString();
    }

    public static String songDetailUrl(long songId) {
        return actionUrl(1013)
                .append("&id=").append(songId)
                .append(commonParams())
                .toString();
    }

    public static String categoriesUrl(int playlistId) {
        return actionUrl(1005)
                .append("&id=").append(playlistId)
                .append(commonParams())
                .toString();
    }

    /**
     * related is sent as r=1 or r=0; maxResults and page are passed through without range checks.
     */
    public static String searchPagedUrl(String keyword, boolean related, int maxResults, int page) {
        return actionUrl(1001)
                .append("&q=").append(encode(keyword))
                .append("&r=").append(related ? 1 : 0)
                .append("&max_results=").append(maxResults)
                .append("&page=").append(page)
                .append(commonParams())
                .toString();
    }

    public static String topSongsUrl(int maxResults, int page) {
        return actionUrl(1007)
                .append("&max_results=").append(maxResults)
                .append("&page=").append(page)
                .append(commonParams())
                .toString();
    }

    public static String newSongsUrl(int maxResults, int page) {
        return actionUrl(1008)
                .append("&max_results=").append(maxResults)
                .append("&page=").append(page)
                .append(commonParams())
                .toString();
    }

    /**
     * categoryId is appended unencoded, so it must already be safe to place in a query string.
     */
    public static String categorySongsUrl(String categoryId, int sortType, int maxResults, int page) {
        return actionUrl(1006)
                .append("&cate_id=").append(categoryId)
                .append("&flag=").append(sortType)
                .append("&max_results=").append(maxResults)
                .append("&page=").append(page)
                .append(commonParams())
                .toString();
    }

    /**
     * Returns a fresh builder on each call, so callers can keep appending to it without affecting
     * other URLs.
     */
    private static StringBuilder actionUrl(int actionId) {
        return new StringBuilder(baseUrl)
                .append("/api/action/?action_id=")
                .append(actionId);
    }

    /**
     * Reads the default locale's language on every call, so a locale change shows up in the next
     * URL built.
     */
    private static StringBuilder commonParams() {
        return new StringBuilder()
                .append("&hl=").append(Locale.getDefault().getLanguage())
                .append("&version_code=").append(14)
                .append("&os_code=").append(Build.VERSION.SDK_INT)
                .append("&pkg=").append("com.daldeza.mp3ringtones");
    }

    /**
     * If encoding throws, the keyword is appended raw instead of failing the whole URL.
     */
    private static String encode(String keyword) {
        String encoded;
        try {
            encoded = URLEncoder.encode(keyword, "UTF-8");
        } catch (Throwable throwable) {
            encoded = keyword;
        }
        return encoded;
    }
}
