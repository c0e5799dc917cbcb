/*
 * Reads device identifiers for the SDK: the Android ID, the telephony device ID and the hardware
 * serial. Depending on the OS level, each read is either direct or gated on READ_PHONE_STATE. Each
 * public getter starts from an empty string and swallows exceptions, so callers get "" rather than
 * a crash when a read fails. The private helpers return the default they were given when the
 * permission is not granted.
 */
package tech.velreto.tpdirect.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";


    public static String getAndroidId(Context context) {
        String result = "";
        try {
            // A null context or a failed settings read leaves the result as "".
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) { }
        return  result;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static String getDeviceIdWithPermission(Context context, String defaultValue) {
        int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Runtime permissions apply from API 23, so without the grant the caller's default comes
        // back unchanged and the telephony service is never queried.
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            // Android 23+ Must declare "Use Permission" in AndroidManifest
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                defaultValue = tm.getDeviceId();
            }
        }
        return defaultValue;
    }

    /**
     * Reads the serial via `Build.getSerial()` when READ_PHONE_STATE is granted
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String getSerialWithPermission(Context context, String defaultValue) {
        int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            // Build.getSerial needs READ_PHONE_STATE, hence the check above. The serial value is
            // printed only when SDK logging is switched on.
            String serial = Build.getSerial();
            SDKLog.d(TAG, "serial ="+ serial);
            defaultValue = serial;
        }
        return defaultValue;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+ permission hooks
                SDKLog.d(TAG, "API >= 26 (Android Marshmallow)");
                // The empty result is passed as the default, so a missing permission yields "".
                return DeviceUtil.getDeviceIdWithPermission(context, result);
            } else {
                SDKLog.d(TAG, "API < 26 (Android Marshmallow)");
                // Before API 23 the manifest declaration is enough, so the device ID is read with
                // no runtime check; a missing TelephonyManager yields "".
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                result = tm != null ? tm.getDeviceId() : "";
            }
        } catch (Exception e) { }

        return result;
    }

    public static String getSerial(Context context) {
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SDKLog.d(TAG, "API >= 28 (Android Pie)");
                return DeviceUtil.getSerialWithPermission(context, result);
            } else {
                SDKLog.d(TAG, "API < 28 (Android Pie)");
                // Below API 26 the serial is read from a static field with no permission check.
                result = Build.SERIAL;
            }
        } catch (Exception e) { }

        return result;
    }
}
