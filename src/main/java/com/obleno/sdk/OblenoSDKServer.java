package com.obleno.sdk;

/**
 * The ad server the SDK requests ads from.
 */
public class OblenoSDKServer {
    public String scheme;
    public String host;

    public OblenoSDKServer(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }

    public String getScheme() {
        return scheme;
    }
}
