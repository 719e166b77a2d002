package com.ixnolio.afaq;

import android.app.Application;
import android.graphics.Bitmap;

import support.app.BaseApplication;

import app.images.loader.core.DisplayOptions;
import app.images.loader.core.ImageService;
import app.images.loader.core.LoaderConfiguration;
import app.images.loader.core.display.ScaleMode;

public class App extends BaseApplication {
   public static Application instance ;
    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
        // The loading, empty-URI and failure states all show the same gray logo. RGB_565 uses 2
        // bytes per pixel instead of 4 for ARGB_8888, but drops alpha.
        DisplayOptions options = new DisplayOptions.Builder() .loadingImage(R.drawable.logo_afaq_gray)
                .emptyUriImage(R.drawable.logo_afaq_gray)
                .failureImage(R.drawable.logo_afaq_gray)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .scaleMode(ScaleMode.EXACTLY)
                .build();

        // Create global configuration and initialize the image loader with this configuration
        LoaderConfiguration config = new LoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .cacheFileCount(1000)
                .defaultDisplayOptions(options)
                .build();
        // These options and this configuration become the loader's defaults for the whole process,
        // because they are set once when the application is created.
        ImageService.getInstance().init(config);

    }
}
