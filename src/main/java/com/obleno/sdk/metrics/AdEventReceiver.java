package com.obleno.sdk.metrics;

/**
 * Receives the ad events the SDK measures.
 */
public interface AdEventReceiver {
}
