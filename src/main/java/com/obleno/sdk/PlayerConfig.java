package com.obleno.sdk;

/**
 * The player settings given with a stream URL to decorateUrl.
 */
public class PlayerConfig {
    /**
     * Receives the metadata polled while metrics run. The SDK holds it weakly.
     */
    public MetadataCallback metadataCallback;
    public boolean liveReporting;
    /**
     * The player live reporting reports on; required with liveReporting.
     */
    public Object player;
}
