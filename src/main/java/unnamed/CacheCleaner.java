/*
 * Clears the house-ad (MAD) image cache some time after the call. Only image files lying directly
 * in the storage dir are removed (AdImageCache keeps its images there); other cached files, such
 * as the JSON lists that share the dir, stay.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class CacheCleaner {

    public static void clear(final Context context, long delayMillis) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteImages(StorageUtils.getStorageDir(appContext));
                    }
                }, "ad-cache-clear").start();
            }
        }, Math.max(0L, delayMillis));
    }

    /**
     * Returns how many image files were deleted.
     */
    static int deleteImages(File dir) {
        int deleted = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) return 0;
        for (File file : files) {
            try {
                if (!file.isFile()) continue;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                if (options.outWidth > 0 && options.outHeight > 0 && file.delete()) deleted++;
            } catch (Throwable ignored) {
            }
        }
        return deleted;
    }
}
