/*
 * Holds permission name constants as static strings: one prefixed with the app's package name and
 * one platform permission.
 */
package org.elroren.tcards.app;

public final class Manifest { 
    public static final class permission { 
        public static final String MIPUSH_RECEIVE="org.elroren.tcards.app.permission.MIPUSH_RECEIVE";
        public static final String SET_PREFERRED_APPLICATIONS="android.permission.SET_PREFERRED_APPLICATIONS";
    } 
}
