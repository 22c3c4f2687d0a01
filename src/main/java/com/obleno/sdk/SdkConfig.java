package com.obleno.sdk;

/**
 * The ad server and request URL settings of the SDK.
 */
public final class SdkConfig {
    private static OblenoSDKServer server = new OblenoSDKServer("https", "ads.obleno.com");

    private SdkConfig() {
    }

    public static OblenoSDKServer getServer() {
        return server;
    }

    public static void setServer(OblenoSDKServer oblenoSDKServer) {
        server = oblenoSDKServer;
    }

    public static String getVersion() {
        return SdkEnvironment.getVersion();
    }

    /**
     * TODO(integration): decorate through the SDK instance's decorateUrlSimple once it exists.
     */
    public static String prepareUrl(String url) {
        return url;
    }
}
