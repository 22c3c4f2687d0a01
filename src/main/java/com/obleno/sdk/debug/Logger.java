/*
 * Formats SDK messages and writes them to the Android log. Every overload ends in the
 * three-argument log, which puts the behavior name in front. INFORMATIONAL and NETWORK_REQUESTS
 * are written at INFO priority, and every other behavior at ERROR.
 */
package com.obleno.sdk.debug;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log, written to android.util.Log.
 */
public final class Logger {

    public enum Category {
        APP_LIFE_CYCLE, FETCHING_ADS
    }

    private Logger() {
    }

    public static void log(LoggingBehavior behavior, String tag, String message) {
        Log.println(behavior == LoggingBehavior.INFORMATIONAL || behavior == LoggingBehavior.NETWORK_REQUESTS ? Log.INFO : Log.ERROR,
                tag, behavior + ": " + message);
    }

    public static void log(LoggingBehavior behavior, String tag, String eventName, Category category, String message, Map<String, Object> data) {
        logEventWithData(behavior, tag, eventName, category, message, data);
    }

    public static void logEvent(LoggingBehavior behavior, String tag, String eventName, Category category, String message) {
        logEventWithData(behavior, tag, eventName, category, message, null);
    }

    public static void logEventWithData(LoggingBehavior behavior, String tag, String eventName, Category category, String message, Map<String, Object> data) {
        // With category FETCHING_ADS, event load and message ok, this gives "FETCHING_ADS load:
        // ok" after the behavior prefix. A non-null data map is appended in its toString form.
        log(behavior, tag, category + " " + eventName + ": " + message + (data != null ? " " + data : ""));
    }
}
