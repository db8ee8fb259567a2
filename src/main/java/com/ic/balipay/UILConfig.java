package com.ic.balipay;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader set-up shared by the screens that show images from URLs. Screens call
 * ImageLoader.getInstance().init(UILConfig.config(this)) in onCreate; only the first init takes
 * effect, later ones are ignored by the loader.
 */
public class UILConfig {

    /**
     * Images are cached in memory and on disk.
     */
    public static ImageLoaderConfiguration config(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
    }
}
