package com.obleno.sdk;

/**
 * The ad data an ad event carries.
 */
public interface AdData {

    enum AdSource {
        CLIENT_SIDE
    }
}
