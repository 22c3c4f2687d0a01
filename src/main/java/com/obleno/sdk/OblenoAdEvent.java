package com.obleno.sdk;

/**
 * An ad event the SDK reports to its listener, with the ad data it concerns.
 */
public abstract class OblenoAdEvent {

    public enum AdEventType {
        AD_BREAK_STARTED, AD_BREAK_ENDED, INTERACTION_AD_EXTENDED, INTERACTION_AD_EXTENDED_FINISHED
    }

    public interface OblenoAdEventListener {
        void onOblenoEvent(OblenoAdEvent event);
    }

    public abstract AdEventType getType();

    /**
     * @return the ad data of the event, null when no break was current
     */
    public abstract AdData getAdData();
}
