package com.obleno.sdk;

import android.location.Criteria;

/**
 * The configuration the app initialises the SDK with. The no-arg constructor gives the defaults.
 */
public class OblenoSDKConfig {

    /**
     * Null turns location off.
     */
    public LocationConfig locationConfig = new LocationConfig(600000L, Criteria.ACCURACY_COARSE);
    /**
     * Seconds between two metrics pings; must be positive.
     */
    public int pingInterval = 60;
    public boolean sonarDisabled;
    public String customSetting;

    public static class LocationConfig {
        private final long updateInterval;
        private final int accuracy;

        /**
         * @param updateInterval milliseconds between location updates; negative turns location off
         * @param accuracy Criteria.ACCURACY_FINE or Criteria.ACCURACY_COARSE
         */
        public LocationConfig(long updateInterval, int accuracy) {
            this.updateInterval = updateInterval;
            this.accuracy = accuracy;
        }

        public long getUpdateInterval() {
            return updateInterval;
        }

        public int getAccuracy() {
            return accuracy;
        }
    }
}
