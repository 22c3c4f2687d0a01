package com.obleno.sdk.sonar;

import android.content.Context;

import com.obleno.sdk.ads.tracking.InteractionAdTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

/**
 * Stand-in for the audience data collection, which gathers device data for the ad company's data
 * servers and is not rebuilt. It keeps the state the SDK core reads and collects and sends
 * nothing: its URL decorator is disabled and decorates nothing, its self-declared task only logs.
 */
public class SonarManager {

    private static final SonarManager INSTANCE = new SonarManager();

    public class SonarConfig {
        public boolean profileEnabled;
        public boolean dynamicEnabled;
        public boolean pollingEnabled;
        public boolean trackingEnabled;
    }

    public static class UrlDecorator {
        public boolean enabled;

        /**
         * @return the decorated url, or null when it is left as it is: always null here
         */
        public String decorate(String url) {
            return null;
        }
    }

    public final UrlDecorator urlDecorator = new UrlDecorator();
    public boolean enabled;
    public boolean selfDeclaredSent;

    public static SonarManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InteractionAdTracker tracker, SonarConfig config) {
        enabled = true;
    }

    public Runnable createSelfDeclaredTask(final String url) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.log(LoggingBehavior.INFORMATIONAL, "SonarManager", "Self-declared data not sent (stand-in): " + url);
            }
        };
    }

    public void onMetricsStarted() {
    }
}
