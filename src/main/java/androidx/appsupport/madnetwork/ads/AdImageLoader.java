package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows an ad image from the AdImageCache file of its URL, downloading it first when needed, off
 * the main thread. The view keeps the URL as its tag, so only the last requested image is set.
 */
public class AdImageLoader {

    public static void load(final String imageUrl, final ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(imageUrl)) return;
        imageView.setTag(imageUrl);
        final Context context = imageView.getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AdImageCache.cacheImage(context, imageUrl)) return;
                    final Bitmap bitmap = BitmapFactory.decodeFile(AdImageCache.getCacheFile(context, imageUrl).getPath());
                    if (bitmap == null) return;
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageUrl.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        }).start();
    }
}
