/*
 * Runs a loop that fetches JSON from one URL, builds a MetadataInfo from its streamTitle and
 * title, and passes it to every callback still referenced. A failed poll waits RETRY_DELAY, then
 * retries. stop ends the loop by setting stopped and interrupting pollingThread, if one is set.
 */
package com.obleno.sdk.ads.tracking;

import com.obleno.sdk.MetadataCallback;
import com.obleno.sdk.MetadataInfo;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Long-polls the stream server's metadata URL and hands each answer to the live callbacks. The
 * request carries the session cookies of the default CookieHandler.
 */
public class MetadataPoller {
    public static final String TAG = "MetadataPoller";
    /**
     * Milliseconds to wait after a failed poll, so a failing server is requested at most once per
     * five seconds plus the request time.
     */
    private static final long RETRY_DELAY = 5000L;

    /**
     * Volatile because stop runs on a different thread from the loop that reads it.
     */
    public volatile boolean stopped;
    public Object player;
    public boolean liveReporting;
    /**
     * Weak references let a callback be collected without being unregistered; cleared references
     * are skipped but stay in the list. Copy-on-write lets callbacks be added while the loop
     * iterates.
     */
    public final List<WeakReference<MetadataCallback>> callbacks = new CopyOnWriteArrayList<>();
    public Thread pollingThread;

    public Runnable createPollingTask(final String url) {
        return new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        MetadataInfo metadata = poll(url);
                        for (WeakReference<MetadataCallback> reference : callbacks) {
                            MetadataCallback callback = reference.get();
                            // stopped is checked again for each callback, so the remaining
                            // callbacks are skipped once stop has been called.
                            if (callback != null && !stopped) {
                                callback.onMetadata(metadata);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "Polling failed: " + e);
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException stop) {
                            // An interrupt during the wait ends the task at once, without checking
                            // stopped.
                            return;
                        }
                    }
                }
            }
        };
    }

    private static MetadataInfo poll(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body. An empty body or invalid JSON throws, which leads to a retry.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            MetadataInfo metadata = new MetadataInfo();
            // The null fallback leaves a missing key null rather than an empty string.
            metadata.streamTitle = json.optString("streamTitle", null);
            metadata.title = json.optString("title", null);
            return metadata;
        } finally {
            connection.disconnect();
        }
    }

    public void stop() {
        stopped = true;
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
    }
}
