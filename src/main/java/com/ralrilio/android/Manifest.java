/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.ralrilio.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralrilio.android.permission.C2D_MESSAGE";
    }
}
