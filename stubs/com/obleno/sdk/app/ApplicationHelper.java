package com.obleno.sdk.app;

import android.app.Application;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.Map;

/**
 * Stand-in for the application helper, which applies the ad company's app-wide settings through
 * its services and is not rebuilt. It only logs the settings it is given.
 */
public final class ApplicationHelper {

    private ApplicationHelper() {
    }

    public static void configure(Application application, Map<String, ?> config) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "ApplicationHelper", "Configured (stand-in) with " + config);
    }
}
