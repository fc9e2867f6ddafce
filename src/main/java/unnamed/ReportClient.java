/*
 * Posts one form value to a report address and returns the answer body, or null when the address
 * is missing, the server does not answer 200, or anything fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ReportClient {

    public static String sendReport(Context context, String url, String paramName, String paramValue) {
        // An empty or null address returns before any connection is opened, so the finally block
        // has nothing to disconnect.
        if (TextUtils.isEmpty(url)) return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Each timeout is ten seconds; a stalled connect or read throws, and the catch turns
            // that into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // With no parameter name the body is empty; a null value is sent as an empty string,
            // and both parts are form-encoded, so name q with value a b is sent as q=a+b.
            String body = TextUtils.isEmpty(paramName) ? ""
                    : URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(paramValue == null ? "" : paramValue, "UTF-8");
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            // The body is written and closed before getResponseCode, which sends the request and
            // waits for the status line.
            output.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream input = connection.getInputStream();
            // Reads the whole answer in 4096-byte chunks into memory, and the bytes are then
            // decoded as UTF-8.
            StreamUtils.copy(input, bytes, 4096);
            input.close();
            return bytes.toString("UTF-8");
        } catch (Throwable throwable) {
            if (AdLogger.isLogEnabled()) AdLogger.logError("ReportClient: " + throwable.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early null for a status other than 200, so the
            // connection is released each time.
            if (connection != null) connection.disconnect();
        }
    }
}
