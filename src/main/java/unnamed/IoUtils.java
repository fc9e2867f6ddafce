package unnamed;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream or cursor; null and any error on close are ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
