package com.privelor.auramaster;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.privelor.auramaster";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String VERSION_NAME = "2.14.0";
    public static final int VERSION_CODE = 76;
}
