/*
 * A serializable interface the picker calls to draw thumbnails and full-size images into
 * ImageViews, with the loading library supplied from outside.
 */
package com.quasatra.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/** 创建一个图片加载接口，外部去实现你需要的加载框架 */
public interface ImageLoader extends Serializable{
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height, int position);
    void clearMemoryCache();
    void displayLargeImage(Activity activity, String source, ImageView imageView, int width, int height, int position);
}
