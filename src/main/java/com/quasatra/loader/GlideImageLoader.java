/*
 * ImageLoader that draws local files through Glide, scaled to the requested size and
 * centre-cropped, and large images go the same way. The one shared instance remembers the
 * application context from its last display call so that clearMemoryCache can reach Glide.
 */
package com.quasatra.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** 用 Glide 加载本地图片 */
public class GlideImageLoader implements ImageLoader {

    private static GlideImageLoader mInstance;
    /**
     * Holds the application context rather than the activity, so it does not keep an activity
     * alive; transient keeps it out of serialised form.
     */
    private transient Context context;

    public static GlideImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new GlideImageLoader();
        }
        return mInstance;
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height, int position) {
        context = activity.getApplicationContext();
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Does nothing until displayImage has run at least once.
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    @Override
    public void displayLargeImage(Activity activity, String source, ImageView imageView, int width, int height, int position) {
        displayImage(activity, source, imageView, width, height, position);
    }
}
