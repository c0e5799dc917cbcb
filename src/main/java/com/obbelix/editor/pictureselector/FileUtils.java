/*
 * Returns the absolute path of the external storage root.
 */
package com.obbelix.editor.pictureselector;

import android.os.Environment;

public class FileUtils {

    /** 外部存储根目录 */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
