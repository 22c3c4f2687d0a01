package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, which is not available here: messages and exceptions
 * go to the device log instead.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
