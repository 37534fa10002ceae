/*
 * Holds permission name strings as compile-time constants in a nested class, so code can refer to
 * them as Manifest.permission.NAME instead of repeating the literal strings.
 */
package com.bravivio.liaochengliao;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravivio.liaochengliao.permission.C2D_MESSAGE";
        /**
         * Unlike the other constants, this one names a platform permission rather than one under
         * the app's own package prefix.
         */
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MESSAGE = "com.bravivio.liaochengliao.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.bravivio.liaochengliao.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.bravivio.liaochengliao.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.bravivio.liaochengliao.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.bravivio.liaochengliao.permission.PUSH_WRITE_PROVIDER";
    }
}
