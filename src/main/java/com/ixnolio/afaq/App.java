/*
 * Runs once when the app process starts: it stores itself in a static field and sets up the
 * Universal Image Loader singleton with shared display and cache settings.
 */
package com.ixnolio.afaq;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class App extends MultiDexApplication {
   public static Application instance ;
    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until this line runs, so code that reads it before the application
        // is created gets null.
        instance=this;
        // Every image shows the gray logo while loading, for an empty uri and on failure, and
        // results are cached both in memory and on disk; RGB_565 stores two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder() .showImageOnLoading(R.drawable.logo_afaq_gray)
                .showImageForEmptyUri(R.drawable.logo_afaq_gray)
                .showImageOnFail(R.drawable.logo_afaq_gray)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Create global configuration and initialize the image loader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .diskCacheFileCount(1000)
                .defaultDisplayImageOptions(options)
                .build();
        // The loader must be initialised before any display call; here that happens with five
        // loading threads, at most 1000 disk cache files, and the options above as defaults for
        // calls that pass none.
        ImageLoader.getInstance().init(config);

    }
}
