package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Loads images from URLs into views through Universal Image Loader, cached in memory and on disk.
 */
public class ImageHelper {
    private final ImageLoader mImageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions mOptions;

    public ImageHelper(Context pContext) {
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(pContext.getApplicationContext()));
        }
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.frame_default_load_image)
                .showImageOnFail(R.drawable.frame_load_error_image)
                .showImageForEmptyUri(R.drawable.frame_default_load_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void loadImage(String pUrl, ImageView pView) {
        mImageLoader.displayImage(pUrl, pView, mOptions);
    }

    public void loadImage(String pUrl, ImageView pView, ImageLoadingListener pListener) {
        mImageLoader.displayImage(pUrl, pView, mOptions, pListener);
    }

    /**
     * The image of pUrl when it has been loaded before (from the disk cache), else null.
     */
    public Bitmap getBitmap(String pUrl) {
        DiskCache vCache = mImageLoader.getDiskCache();
        File vFile = vCache == null ? null : vCache.get(pUrl);
        if (vFile == null || !vFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(vFile.getAbsolutePath());
    }
}
