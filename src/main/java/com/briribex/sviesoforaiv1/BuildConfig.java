package com.briribex.sviesoforaiv1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
