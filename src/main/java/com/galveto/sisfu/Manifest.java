/*
 * Holds the custom C2D_MESSAGE permission string as a compile-time constant.
 */
package com.galveto.sisfu;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.galveto.sisfu.permission.C2D_MESSAGE";
    }
}
