package com.obleno.sdk.core;

import android.location.Location;

/**
 * Hears the location updates of the SDK.
 */
public interface OblenoSdkListener {
    void onLocationChanged(Location location);
}
