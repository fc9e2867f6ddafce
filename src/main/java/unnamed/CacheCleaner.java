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

    public static void clear(Context context, long delayMillis) {
        final Context appContext = context.getApplicationContext();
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
        }, delayMillis);
    }

    private static void deleteImages(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) return;
        for (File file : files) {
            try {
                if (!file.isFile()) continue;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) file.delete();
            } catch (Throwable ignored) {
            }
        }
    }
}
