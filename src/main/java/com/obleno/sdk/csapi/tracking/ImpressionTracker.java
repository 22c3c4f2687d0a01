package com.obleno.sdk.csapi.tracking;

/**
 * Holds the impression tracking URLs of an ad for whoever plays it.
 */
public class ImpressionTracker {
    public final ImpressionTrackingInfo info;

    public ImpressionTracker(ImpressionTrackingInfo info) {
        this.info = info;
    }
}
