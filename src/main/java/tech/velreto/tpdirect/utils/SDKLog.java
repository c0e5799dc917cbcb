/*
 * Wraps android.util.Log at the debug, error, verbose and warning levels. Each message is
 * forwarded only when BuildConfig.isShowLog is true and is otherwise dropped.
 */
package tech.velreto.tpdirect.utils;

import android.util.Log;

import tech.velreto.tpdirect.BuildConfig;

public class SDKLog {

    public static void d(String tag, String msg) {
        if(BuildConfig.isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(BuildConfig.isShowLog) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if(BuildConfig.isShowLog) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(BuildConfig.isShowLog) {
            Log.w(tag, msg);
        }
    }
}
