package com.obleno.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The listener id: a random UUID made once per install and kept in the SDK preferences. The
 * advertising-id service that would supply the id and the user's tracking choice is not rebuilt,
 * so tracking is always allowed.
 */
final class ListenerIdProvider {

    private ListenerIdProvider() {
    }

    static synchronized String getListenerId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE);
        String id = preferences.getString("sdk-listener-id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("sdk-listener-id", id).apply();
        }
        return id;
    }

    static boolean isTrackingAllowed(Context context) {
        return true;
    }
}
