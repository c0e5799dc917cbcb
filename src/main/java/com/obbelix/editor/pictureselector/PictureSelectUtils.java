/*
 * Helpers for picked media: read a photo's EXIF orientation as degrees, decode a photo and rotate
 * it by a given angle, and turn a file or content Uri into a file path. getRotateDegree yields
 * exactly the angles toturn takes, so the two chain to turn a photo upright.
 */
package com.obbelix.editor.pictureselector;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class PictureSelectUtils {

    /** 照片 EXIF 中记录的旋转角度，读不到时为 0 */
    public static int getRotateDegree(String path) {
        try {
            // Mirrored and transposed orientations fall to the default branch and count as 0, as
            // does a missing tag.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 把照片按角度转正 */
    public static Bitmap toturn(String path, int degree) {
        // Precondition: path must name an image BitmapFactory can decode, because the width and
        // height are read from the result.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps the output's width and height, and filtering is on so
        // rotated pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 选中文件的路径：file 直接取，content 从 MediaStore 查 */
    static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so index 0 is the path; a null cursor or one with no
        // rows leaves the result null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
