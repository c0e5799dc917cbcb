/*
 * Holds the full permission name string as a compile-time constant.
 */
package com.synotia.wt;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
