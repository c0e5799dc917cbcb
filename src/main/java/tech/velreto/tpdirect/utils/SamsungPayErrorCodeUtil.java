/*
 * Builds, once and lazily, a map from each public static int ERROR_ constant on SpaySdk, inherited
 * ones included, to its field name, and answers lookups from it.
 */
package tech.velreto.tpdirect.utils;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Names the Samsung Pay SDK's error codes after the SDK's own ERROR_ constants.
 */
public class SamsungPayErrorCodeUtil {

    private static SamsungPayErrorCodeUtil instance;
    private final Map<Integer, String> names = new HashMap<>();

    private SamsungPayErrorCodeUtil() {
        for (Field field : SpaySdk.class.getFields()) {
            // If two constants share a value, the one getFields returns later wins, and that order
            // is not fixed.
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("ERROR_")) {
                try {
                    names.put(field.getInt(null), field.getName());
                } catch (IllegalAccessException e) {
                    SDKLog.e("SamsungPayErrorCodeUtil", e.toString());
                }
            }
        }
    }

    public static synchronized SamsungPayErrorCodeUtil getInstance() {
        if (instance == null) {
            instance = new SamsungPayErrorCodeUtil();
        }
        return instance;
    }

    public String getErrorCodeName(int code) {
        String name = names.get(code);
        // An unmapped code is named from the number itself, so -7 gives UNKNOWN_ERROR_CODE_-7.
        return name == null ? "UNKNOWN_ERROR_CODE_" + code : name;
    }
}
