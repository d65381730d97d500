package com.welronor.xegg;

/**
 * The build's type, as an Android build would generate it. This build is the release one.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
