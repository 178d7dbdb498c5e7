package com.zendetor.connect;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.zendetor.connect";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PN_SDK_VERSION = "1.4.43";
}
