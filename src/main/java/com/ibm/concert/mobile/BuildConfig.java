package com.ibm.concert.mobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
