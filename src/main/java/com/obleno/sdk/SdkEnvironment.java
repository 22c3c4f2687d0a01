/*
 * Holds the build constants and two single-thread executors, one general and one for sonar work.
 * Tasks handed to either executor run one at a time, in the order they were submitted.
 */
package com.obleno.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's background executors and build constants.
 */
public final class SdkEnvironment {
    public static final String VERSION = "1.0.0";
    public static final String REPO_KEY = "laylio";
    public static final Executor executor = Executors.newSingleThreadExecutor();
    public static final Executor sonarExecutor = Executors.newSingleThreadExecutor();

    private SdkEnvironment() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getRepoKey() {
        return REPO_KEY;
    }
}
