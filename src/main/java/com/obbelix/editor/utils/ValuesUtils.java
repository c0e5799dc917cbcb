/*
 * Reads a colour resource through ContextCompat, so the same call works on old and new API levels.
 */
package com.obbelix.editor.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ValuesUtils {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
