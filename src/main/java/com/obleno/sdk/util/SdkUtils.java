package com.obleno.sdk.util;

import android.app.UiModeManager;
import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Locale;
import java.util.Random;

public final class SdkUtils {
    private static final Random RANDOM = new Random();

    private SdkUtils() {
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static String formatDecimal(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static int getUiMode(Context context) {
        return ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
    }

    /**
     * A random number that keeps a request from being answered from a cache.
     */
    public static int cacheBuster() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static int getCacheBuster() {
        return cacheBuster();
    }

    public static String cleanUrl(String url) {
        return url.trim();
    }

    /**
     * Ends the listening session of the stream at url by dropping its AISSessionId cookie from the
     * default cookie manager.
     */
    public static void endSession(String url) {
        if (CookieHandler.getDefault() instanceof CookieManager) {
            CookieStore store = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
            URI uri = URI.create(url);
            for (HttpCookie cookie : store.get(uri)) {
                if ("AISSessionId".equals(cookie.getName())) {
                    store.remove(uri, cookie);
                }
            }
        }
    }
}
