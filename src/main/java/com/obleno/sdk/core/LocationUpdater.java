/*
 * Registers itself with the platform LocationManager when constructed and forwards each location
 * the chosen provider reports to the SDK listener. The static helpers only read provider state and
 * last known fixes, and never register anything. A missing location permission is logged, not
 * thrown. When no enabled provider fits the accuracy, no updates are requested, and this object
 * never calls the listener.
 */
package com.obleno.sdk.core;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

/**
 * Hands the device's location updates, at the given interval, to the SDK listener.
 */
final class LocationUpdater implements LocationListener {
    private final OblenoSdkListener listener;

    /**
     * @param accuracy Criteria.ACCURACY_FINE or Criteria.ACCURACY_COARSE, to choose the provider
     */
    LocationUpdater(Context context, OblenoSdkListener listener, long updateInterval, int accuracy) {
        this.listener = listener;
        LocationManager manager = getManager(context);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        // Passing true limits the choice to enabled providers, and the result is null when none
        // fits the criteria.
        String provider = manager.getBestProvider(criteria, true);
        if (provider != null) {
            try {
                // A minimum distance of 0 sends every update the interval allows, whether or not
                // the device moved. Passing the main looper makes the callbacks arrive on the main
                // thread, whatever thread built this object.
                manager.requestLocationUpdates(provider, updateInterval, 0, this, Looper.getMainLooper());
            } catch (SecurityException e) {
                Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "No location permission: " + e.getMessage());
            }
        }
    }

    private static LocationManager getManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean isLocationEnabled(Context context) {
        LocationManager manager = getManager(context);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return the newest last known location of the enabled providers, or null
     */
    static Location getLastLocation(Context context) {
        LocationManager manager = getManager(context);
        Location last = null;
        // Fixes are compared by their time. With a GPS fix at 10000 ms and a network fix at 12000
        // ms, the network fix wins. A provider that refuses access for lack of permission is
        // skipped.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (SecurityException ignored) {
            }
        }
        return last;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update reaches the listener on the main looper, as requested in the constructor.
        listener.onLocationChanged(location);
    }

    // Abstract before API 30, so implemented for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
