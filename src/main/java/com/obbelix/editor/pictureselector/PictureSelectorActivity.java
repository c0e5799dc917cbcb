/*
 * Pass-through activity that asks the system for any video and returns its file path to whoever
 * started it.
 */
package com.obbelix.editor.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 请系统选一个视频，把它的文件路径作为 image_Path 返回
 */
public class PictureSelectorActivity extends Activity {

    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so a rotation while the system picker is open does not open a
        // second one.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("video/*");
            startActivityForResult(pick, PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = PictureSelectUtils.getPath(this, data.getData());
        }
        // With no path no result is set, so the caller sees the default RESULT_CANCELED; finish
        // runs in every case, including an unrelated requestCode.
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("image_Path", path));
        }
        finish();
    }
}
