/*
 * Process-wide image-picking settings held in one lazily created instance. They cover the loader
 * that draws thumbnails, single or multi select, the camera cell, cropping and the selection cap.
 * Values persist until they are changed, so every picker screen reads whatever was last set.
 */
package com.quasatra;

import com.quasatra.loader.ImageLoader;

/** 图片选择的设置，ImageGridActivity 读取 */
public class ImagePicker {

    /**
     * Created on the first getInstance call; the second null check inside the lock keeps two
     * threads from each creating one.
     */
    private static ImagePicker mInstance;

    /**
     * Null until set, and the grid calls it for every thumbnail, so it has to be set before a grid
     * is shown.
     */
    private ImageLoader imageLoader;     //图片加载器
    private boolean multiMode = true;    //多选
    private boolean showCamera = true;   //显示拍照按钮
    private boolean crop = true;         //裁剪（单选才有效）
    private int selectLimit = 9;         //最大选择数量

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** 单选时只能选一张 */
    public int getSelectLimit() {
        // Example: with selectLimit 9, multi mode allows 9, while single mode allows 1 whatever
        // selectLimit holds.
        return multiMode ? selectLimit : 1;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }
}
