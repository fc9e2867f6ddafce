package com.daldeza.mp3ringtones.activity;

import androidx.appsupport.internal.ads.app.AdApplication;

import com.daldeza.mp3ringtones.R;

import unnamed.Bootstrap;
import unnamed.CacheNameGenerator;
import unnamed.DisplayOptions;
import unnamed.ImageLoaderConfig;
import unnamed.ImageLoaderManager;
import unnamed.QueueOrder;
import unnamed.RoundedDisplayer;

public class MyApplication extends AdApplication {

    @Override
    public void onCreate() {
        // Runs before AdApplication's onCreate.
        Bootstrap.initialize();
        super.onCreate();
        // 4 loader threads and 5 * 1024 * 1024 = 5,242,880 bytes of memory cache, capped at 100
        // entries. LIFO loads the most recently requested image first, such as rows just scrolled
        // into view.
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(getApplicationContext())
                .threadPoolSize(4)
                .memoryCacheSize(5 * 1024 * 1024)
                .maxCacheEntries(100)
                .cacheFileNameGenerator(new CacheNameGenerator())
                .queueOrder(QueueOrder.LIFO)
                .defaultDisplayOptions(new DisplayOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new RoundedDisplayer(250, true, true, false))
                        .showImageOnLoading(R.drawable.ic_photo_black_24dp)
                        .showImageForEmptyUri(R.drawable.ic_photo_black_24dp)
                        .showImageOnFail(R.drawable.ic_photo_black_24dp)
                        .build())
                .build();
        ImageLoaderManager.getInstance().init(config);

        NativeLoader.native_setup(this);
    }
}
