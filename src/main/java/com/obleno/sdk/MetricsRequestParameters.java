/*
 * Describes the played content with two enums, each turning its constant into the lowercase value
 * that is sent, such as PODCAST to podcast.
 */
package com.obleno.sdk;

import java.util.Locale;

/**
 * What the listener plays, sent with each metrics ping.
 */
public class MetricsRequestParameters {

    public enum ContentType {
        LIVE, PODCAST;

        public String getValue() {
            // Locale.US keeps the lowercasing independent of the device locale.
            return name().toLowerCase(Locale.US);
        }
    }

    public enum DownloadType {
        STREAMING, DOWNLOADED;

        public String getValue() {
            return name().toLowerCase(Locale.US);
        }
    }

    public ContentType contentType;
    public DownloadType downloadType;
}
