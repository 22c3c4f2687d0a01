/*
 * Holds an ad event's type and ad data unchanged, as given by the core, and returns them through
 * the OblenoAdEvent getters.
 */
package com.obleno.sdk.core;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;

/**
 * The ad event the core dispatches.
 */
class ObleNoAdEvent extends OblenoAdEvent {
    private final AdEventType type;
    private final AdData adData;

    ObleNoAdEvent(AdEventType type, AdData adData) {
        this.type = type;
        this.adData = adData;
    }

    @Override
    public AdEventType getType() {
        return type;
    }

    @Override
    public AdData getAdData() {
        return adData;
    }
}
