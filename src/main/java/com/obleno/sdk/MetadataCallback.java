package com.obleno.sdk;

/**
 * Receives the metadata of the playing stream.
 */
public interface MetadataCallback {
    void onMetadata(MetadataInfo metadata);
}
