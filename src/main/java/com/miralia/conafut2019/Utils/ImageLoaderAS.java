package com.miralia.conafut2019.Utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader once, with the first context given, and hands it out.
 */
public class ImageLoaderAS {

    public static ImageLoader getInstance(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
