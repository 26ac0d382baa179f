/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.mivolin.musoshare;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mivolin.musoshare.permission.C2D_MESSAGE";
    }
}
