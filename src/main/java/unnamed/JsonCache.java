/*
 * Provides the HTTP and cache-file helpers behind CachedRequest. fetchJson and readCachedJson turn
 * a body from the network, or from a file in the app's cache directory, into a JSONObject. Both
 * return null on an empty body or any error. cacheLastModified supplies the file time used for
 * expiry, and writeCache stores a fresh response under the same file name. Both read paths go
 * through readAll, which decodes UTF-8 and closes the stream.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetching and file-caching helpers for JSON requests.
 */
class JsonCache {

    static JSONObject fetchJson(String url) {
        try {
            String body = JsonCache.fetchString(url);
            if (!TextUtils.isEmpty(body)) {
                return new JSONObject(body);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    static JSONObject readCachedJson(Context context, String fileName) {
        try {
            String body = JsonCache.readCachedString(context, fileName);
            if (!TextUtils.isEmpty(body)) {
                return new JSONObject(body);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Only an HTTP 200 yields a body. Any other status code, a connect or read taking over 10
     * seconds, or any exception gives null.
     */
    static String fetchString(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Custom-User-Agent", "MAD-SUPPORT");
            connection.setDoInput(true);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                return JsonCache.readAll(connection.getInputStream(), 1024);
            }
        } catch (Throwable e) {
        }

        return null;
    }

    static String readCachedString(Context context, String fileName) {
        try {
            JsonCache.ensureCacheDir(context);
            File file = new File(context.getCacheDir(), fileName);
            if (!file.exists() || !file.canRead()) {
                return null;
            }

            return JsonCache.readAll(new FileInputStream(file), 1024);
        } catch (Throwable e) {
            return null;
        }
    }

    static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            context.getCacheDir().mkdirs();
        }
    }

    /**
     * Returns 0 for an absent file, which CachedRequest treats as expired.
     */
    static long cacheLastModified(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        return file.exists() ? file.lastModified() : 0L;
    }

    /**
     * Overwrites any earlier file of that name. Errors are printed and swallowed, so callers
     * cannot tell whether the write succeeded.
     */
    static void writeCache(Context context, String content, String fileName) {
        FileOutputStream stream = null;
        try {
            JsonCache.ensureCacheDir(context);
            stream = new FileOutputStream(new File(context.getCacheDir(), fileName));
            stream.write(content.getBytes("UTF-8"));
            stream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    /**
     * Reads to end of stream in chunks of bufferSize chars. If a read fails partway, the text
     * gathered so far is returned rather than null.
     */
    private static String readAll(InputStream in, int bufferSize) {
        char[] buffer = new char[bufferSize];
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(in, "UTF-8");
            for (int read = reader.read(buffer); read != -1; read = reader.read(buffer)) {
                builder.append(buffer, 0, read);
            }
        } catch (Throwable e) {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(in);
            return builder.toString();
        }

        IoUtils.closeQuietly(reader);
        IoUtils.closeQuietly(in);
        return builder.toString();
    }
}
