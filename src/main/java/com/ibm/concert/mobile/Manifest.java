/*
 * Holds the package's push message permission name as a string constant.
 */
package com.ibm.concert.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ibm.concert.mobile.permission.C2D_MESSAGE";
    }
}
