package com.ixrotro.zhs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
