/*
 * Keeps one shared instance whose public fields mirror the SDK's preferences. createLoadTask
 * builds a Runnable that downloads an XML settings file from the configured ad server and parses
 * it into typed values. It commits those values to the preferences, reads the fields back from
 * them and pushes the companion timeout to CompanionAdTracker, then reports to the callback. The
 * preferences field is assigned from outside: while it is null the task reports failure and
 * getApplicationConfig throws. The fields are plain, unsynchronized values, written by whichever
 * thread runs the task.
 */
package com.obleno.sdk;

import android.content.SharedPreferences;
import android.util.Xml;

import com.obleno.sdk.ads.tracking.CompanionAdTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.sonar.data.DataFormat;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK's settings: read from its preferences, which the settings file on the ad server updates.
 */
public final class SdkSettings {

    /**
     * Exactly one of the two is called for each run of the load task, after the connection is
     * closed.
     */
    public interface SettingsCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Created eagerly, so every field holds its Java default (false, 0 or null) until a load task
     * has read the preferences.
     */
    private static final SdkSettings INSTANCE = new SdkSettings();

    /**
     * Every write and read of settings goes through this instance, and the load task relies on it
     * being set before it runs.
     */
    public SharedPreferences preferences;
    public boolean interactiveAdsEnabled;
    public boolean grServiceEnabledForNativeShake;
    public boolean geolocationEnabled;
    public boolean metricsEnabled;
    public String metricsUrl;
    public int fallbackRefreshInterval;
    public int companionRequestTimeout;
    public int impressionRequestsTimeout;
    public int uniqueHostImpressionRequestInterval;
    public int impressionRequestsMaxInterval;
    public int impressionRequestsQueueByteSize;
    public int impressionRequestsMaxAgeHours;
    public boolean sonarEnabled;
    public String sonarBaseUrl;
    public boolean sonarProfileEnabled;
    public long sonarDynamicUploadInterval;
    public long sonarPollingInterval;
    public long sonarPollingAdBreakInterval;
    public long sonarDynamicCollectTime;
    public long sonarDynamicCheckInterval;
    public boolean sonarSelfDeclaredEnabled;
    public boolean sonarTrackingEnabled;
    public DataFormat sonarGlobalDataFormat;
    public DataFormat sonarDynamicDataFormat;
    public boolean sonarAppListCollection;
    public long sonarTrackingInterval;
    public int maxWrapperRedirects;
    public int gpsDecimalNumbers;
    public boolean dfpSupportEnabled;
    public long gpsUpdateInterval;
    /**
     * The settings file the load task fetched, and the values it holds.
     */
    public String cachedConfigData;
    public Map<String, Object> cachedConfig;

    private SdkSettings() {
    }

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the values just read take effect where another class keeps its own copy.
     */
    public void applyPreferences() {
        // Only the companion request timeout is pushed out; CompanionAdTracker keeps it in a
        // static that each companion view reads when it starts loading a page.
        CompanionAdTracker.setRequestTimeout(companionRequestTimeout);
    }

    /**
     * @return the settings in force, for the application helper
     */
    public Map<String, ?> getApplicationConfig() {
        // Returns every stored key, including keys from the settings file that no field reads.
        return preferences.getAll();
    }

    /**
     * Fetches the settings file name from the ad server: a map in the XML format of
     * SharedPreferences. Its values are written to the preferences and read into the fields.
     */
    public Runnable createLoadTask(final String name, final SettingsCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                // Set only after every step has succeeded, so a failure at any step leads to
                // onFailure.
                boolean loaded = false;
                HttpURLConnection connection = null;
                try {
                    OblenoSDKServer server = SdkConfig.getServer();
                    connection = (HttpURLConnection) new URL(server.getScheme() + "://" + server.host + "/" + name).openConnection();
                    // Any final status other than 200 fails the load; the exception lands in the
                    // catch below.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IllegalStateException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // The \A delimiter makes next() return the whole body, and an empty body
                        // throws NoSuchElementException, which fails the load. The raw text is
                        // stored before parsing, so after a parse error it no longer matches
                        // cachedConfig.
                        cachedConfigData = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    }
                    cachedConfig = parseMap(cachedConfigData);
                    // Writing before reading lets readPreferences see the committed values; keys
                    // absent from the file keep whatever is already stored.
                    write(cachedConfig);
                    readPreferences();
                    // Must come after readPreferences so that it pushes the newly read timeout
                    // rather than the previous one.
                    applyPreferences();
                    loaded = true;
                } catch (Exception e) {
                    // Every load failure is logged and swallowed here, so run does not throw for
                    // it.
                    Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "Settings not loaded: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The callbacks run outside the try, on the task's thread, so an exception thrown
                // by a callback is not logged as a load failure and propagates out of run.
                if (loaded) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        };
    }

    /**
     * Reads the SharedPreferences map format. For example, an int element with name a and value 5
     * becomes a mapped to Integer 5, and a string element named b with body x becomes b mapped to
     * "x". Elements without a name attribute, such as the map root, are skipped, and so are
     * unknown tags such as set.
     */
    private static Map<String, Object> parseMap(String xml) throws Exception {
        Map<String, Object> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Only a start tag is asked for its name attribute; any other event, or a tag without
            // the attribute, gives a null key and is skipped.
            String key = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
            if (key == null) {
                continue;
            }
            String value = parser.getAttributeValue(null, "value");
            switch (parser.getName()) {
                case "boolean":
                    // Boolean.valueOf gives false for a missing or non-true value, whereas the
                    // numeric parses below throw and fail the whole load.
                    map.put(key, Boolean.valueOf(value));
                    break;
                case "int":
                    map.put(key, Integer.valueOf(value));
                    break;
                case "long":
                    map.put(key, Long.valueOf(value));
                    break;
                case "float":
                    map.put(key, Float.valueOf(value));
                    break;
                case "string":
                    // nextText reads the element body and moves to its end tag, so the loop's
                    // next() continues after the string element; an empty element yields an empty
                    // string.
                    map.put(key, parser.nextText());
                    break;
                default:
                    break;
            }
        }
        return map;
    }

    /**
     * parseMap, the only source of these values, yields only these five types, so the final branch
     * only ever sees strings.
     */
    private void write(Map<String, Object> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // commit writes synchronously on this thread and keeps keys the file does not name, since
        // the editor was never cleared.
        editor.commit();
    }

    /**
     * Reads the preferences the settings file may have changed; the values in force are the
     * defaults.
     */
    private void readPreferences() {
        // Each getter falls back to the field's current value. So on the first load a missing key
        // leaves the Java default, and later loads keep the previous value. A stored value whose
        // type differs from what the getter expects makes it throw ClassCastException, which fails
        // the load.
        SharedPreferences p = preferences;
        interactiveAdsEnabled = p.getBoolean("sdk-interactive-ads-enabled", interactiveAdsEnabled);
        grServiceEnabledForNativeShake = p.getBoolean("sdk-interactive-ads-grservice-enabled-for-native-shake", grServiceEnabledForNativeShake);
        geolocationEnabled = p.getBoolean("sdk-geolocation-enabled", geolocationEnabled);
        metricsEnabled = p.getBoolean("sdk-metrics-enabled", metricsEnabled);
        metricsUrl = p.getString("sdk-metrics-url", metricsUrl);
        fallbackRefreshInterval = p.getInt("sdk-fallback-refresh-interval", fallbackRefreshInterval);
        companionRequestTimeout = p.getInt("sdk-timeout-companion-request", companionRequestTimeout);
        impressionRequestsTimeout = p.getInt("sdk-impression-requests-timeout", impressionRequestsTimeout);
        uniqueHostImpressionRequestInterval = p.getInt("sdk-unique-host-impression-request-interval-ms", uniqueHostImpressionRequestInterval);
        impressionRequestsMaxInterval = p.getInt("sdk-impression-requests-max-interval-ms", impressionRequestsMaxInterval);
        impressionRequestsQueueByteSize = p.getInt("sdk-impression-requests-queue-byte-size", impressionRequestsQueueByteSize);
        impressionRequestsMaxAgeHours = p.getInt("sdk-impression-requests-max-age-hours", impressionRequestsMaxAgeHours);
        sonarEnabled = p.getBoolean("sdk-sonar-enabled", sonarEnabled);
        sonarBaseUrl = p.getString("sdk-sonar-base-url", sonarBaseUrl);
        sonarProfileEnabled = p.getBoolean("sdk-sonar-profile-enabled", sonarProfileEnabled);
        sonarDynamicUploadInterval = p.getLong("sdk-sonar-dynamic-upload-interval", sonarDynamicUploadInterval);
        sonarPollingInterval = p.getLong("sdk-sonar-polling-interval", sonarPollingInterval);
        sonarPollingAdBreakInterval = p.getLong("sdk-sonar-polling-ad-break-interval", sonarPollingAdBreakInterval);
        sonarDynamicCollectTime = p.getLong("sdk-sonar-dynamic-collect-time", sonarDynamicCollectTime);
        sonarDynamicCheckInterval = p.getLong("sdk-sonar-dynamic-check-interval", sonarDynamicCheckInterval);
        sonarSelfDeclaredEnabled = p.getBoolean("sdk-sonar-self-declared-enabled", sonarSelfDeclaredEnabled);
        sonarTrackingEnabled = p.getBoolean("sdk-sonar-tracking-enabled", sonarTrackingEnabled);
        // A null format is passed to the getter as the text "null"; when the key is stored, its
        // string is what fromString parses instead.
        sonarGlobalDataFormat = DataFormat.fromString(p.getString("sdk-sonar-global-data-format", String.valueOf(sonarGlobalDataFormat)));
        sonarDynamicDataFormat = DataFormat.fromString(p.getString("sdk-sonar-dynamic-data-format", String.valueOf(sonarDynamicDataFormat)));
        sonarAppListCollection = p.getBoolean("sdk-sonar-applist-collection", sonarAppListCollection);
        sonarTrackingInterval = p.getLong("sdk-sonar-tracking-interval", sonarTrackingInterval);
        maxWrapperRedirects = p.getInt("sdk-max-wrapper-redirects", maxWrapperRedirects);
        gpsDecimalNumbers = p.getInt("sdk-gps-decimal-numbers", gpsDecimalNumbers);
        dfpSupportEnabled = p.getBoolean("sdk-enable-dfp-support", dfpSupportEnabled);
        gpsUpdateInterval = p.getLong("sdk-gps-update-interval", gpsUpdateInterval);
    }
}
