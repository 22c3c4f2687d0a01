package com.obleno.sdk;

/**
 * A stream metadata item: its key, such as "StreamTitle", and its value.
 */
public class f_2 {
    public final String key;
    public final String value;

    public f_2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
