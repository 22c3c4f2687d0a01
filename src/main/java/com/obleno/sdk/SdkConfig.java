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
     * @return the url decorated with the SDK's parameters; unchanged before the SDK's init
     */
    public static String prepareUrl(String url) {
        OblenoSDK sdk = OblenoSDK.getInstance();
        return sdk != null ? sdk.decorateUrlSimple(url) : url;
    }
}
