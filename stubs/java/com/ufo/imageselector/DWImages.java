/*
 * Stand-in for the image-selector library the editors call (not served by any registry here).
 * It asks the system picker for images under a request code of its own and hands back the picked
 * files' paths, at most the number asked for.
 */
package com.ufo.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class DWImages {

    public static final int REQUEST_CODE = 0x4457;
    private static int maxCount;
    private static Context context;

    public interface GetImagesCallback {
        void onResult(List<String> images);
    }

    /** Opens the system picker; selected is how many the caller already has, max how many it takes. */
    public static void getImages(Activity activity, int selected, int max) {
        context = activity.getApplicationContext();
        maxCount = max - selected;
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(pick, REQUEST_CODE);
    }

    /** Acts on this library's own request code only; a cancelled pick gives no callback. */
    public static void parserResult(int requestCode, Intent data, GetImagesCallback callback) {
        if (requestCode != REQUEST_CODE || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = path(uri);
            if (path != null && paths.size() < maxCount) {
                paths.add(path);
            }
        }
        callback.onResult(paths);
    }

    private static String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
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
