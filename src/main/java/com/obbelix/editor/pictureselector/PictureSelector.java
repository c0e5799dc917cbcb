/*
 * Fluent starter for picking a video: create binds the calling activity and a request code, and
 * selectVideo opens PictureSelectorActivity for a result under that code.
 */
package com.obbelix.editor.pictureselector;

import android.app.Activity;
import android.content.Intent;

/**
 * 选择视频：结果以 image_Path 回到调用的 Activity 的 onActivityResult(requestCode)
 */
public class PictureSelector {

    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    public void selectVideo() {
        // The chosen path comes back in the caller's onActivityResult under the requestCode given
        // to create.
        activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class), requestCode);
    }
}
