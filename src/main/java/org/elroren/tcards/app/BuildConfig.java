package org.elroren.tcards.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
