package com.qd.viewlibrary;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading with Glide.
 */
public class GlideUtils {

    private GlideUtils() {
    }

    /** Loads the image at url into imageView, keeping it in Glide's disk cache. */
    public static void initImageWithFileCache(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle; ALL keeps both the source
        // and the resized image on disk.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
