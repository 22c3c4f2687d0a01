package com.obleno.sdk.core;

/**
 * Receives the metadata of the playing stream.
 */
public interface MetadataListener {
}
