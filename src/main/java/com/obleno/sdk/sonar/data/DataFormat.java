package com.obleno.sdk.sonar.data;

/**
 * The format audience data is sent in.
 */
public enum DataFormat {
    JSON, PROTOBUF;

    /**
     * @return the format named, ignoring case; null for null or an unknown name
     */
    public static DataFormat fromString(String name) {
        for (DataFormat format : values()) {
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return null;
    }
}
