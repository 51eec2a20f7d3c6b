package com.garlanix.taozhubao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
