/*
 * Holds the app's C2D_MESSAGE permission name as a constant inside non-instantiable nested
 * classes.
 */
package com.calneren.wekimeki;

public final class Manifest {
    private Manifest() {
    }

    public static final class permission {
        private permission() {
        }

        public static final String C2D_MESSAGE = "com.calneren.wekimeki.permission.C2D_MESSAGE";
    }
}
