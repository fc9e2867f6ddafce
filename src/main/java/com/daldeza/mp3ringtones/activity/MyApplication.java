/*
 * Sets up the process at start. StrictModeCompat turns off file URI exposure checks before the
 * superclass onCreate. Then the ImageLoader singleton is configured once, with caching on by
 * default and a placeholder icon for loading, empty and failed images. Last, native setup runs
 * with the application.
 */
package com.daldeza.mp3ringtones.activity;

import androidx.appsupport.internal.ads.app.AdApplication;

import com.daldeza.mp3ringtones.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import unnamed.StrictModeCompat;

public class MyApplication extends AdApplication {

    @Override
    public void onCreate() {
        StrictModeCompat.disableFileUriExposure();
        super.onCreate();
        // 4 loader threads, 5 * 1024 * 1024 = 5,242,880 bytes of memory cache, 100 files of disk
        // cache. LIFO loads the most recently requested image first, such as rows just scrolled
        // into view.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(4)
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new FadeInBitmapDisplayer(250, true, true, false))
                        .showImageOnLoading(R.drawable.ic_photo_black_24dp)
                        .showImageForEmptyUri(R.drawable.ic_photo_black_24dp)
                        .showImageOnFail(R.drawable.ic_photo_black_24dp)
                        .build())
                .build();
        // ImageLoader must be initialized before use, and this call does it once per process. The
        // display options built above apply to any display call made without its own options,
        // including a 250 ms fade-in.
        ImageLoader.getInstance().init(config);

        NativeLoader.native_setup(this);
    }
}
