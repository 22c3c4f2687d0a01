package com.obleno.sdk;

/**
 * The metadata of the playing stream.
 */
public class MetadataInfo {
    public String streamTitle;
    public String title;
}
