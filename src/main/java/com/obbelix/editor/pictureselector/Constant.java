/*
 * Picture-selector constants: a storage directory named after APP_NAME under
 * FileUtils.getRootPath(), computed once at class load, and distinct codes for the camera, album
 * and cancel choices.
 */
package com.obbelix.editor.pictureselector;

import java.io.File;

public class Constant {
    public static final String APP_NAME = "PictureSelector";

    public static final String BASE_DIR = APP_NAME + File.separator;
    public static final String DIR_ROOT = FileUtils.getRootPath() + File.separator + BASE_DIR;

    public static final int CAMERA = 1;
    public static final int ALBUM = 2;
    public static final int CANCEL = 0;
}
