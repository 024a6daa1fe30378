package com.fs.wimp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
