package com.obleno.sdk;

/**
 * A stream metadata item: its key, such as "StreamTitle", and its value.
 */
public class MetadataItem {
    public final String key;
    public final String value;

    public MetadataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
