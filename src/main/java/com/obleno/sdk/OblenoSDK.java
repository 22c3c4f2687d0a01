package com.obleno.sdk;

import android.app.Application;

import com.obleno.sdk.core.OblenoSdkCore;

/**
 * The SDK's single instance.
 */
public class OblenoSDK extends OblenoSdkCore {

    private static OblenoSDK instance;

    private OblenoSDK(Application application, OblenoSDKConfig config) {
        super(application, config);
    }

    /**
     * Called once, from the app's Application: creates the SDK's instance and loads its settings.
     */
    public static synchronized OblenoSDK init(Application application, OblenoSDKConfig config) {
        instance = new OblenoSDK(application, config);
        instance.locationState.settingsName = application.getPackageName();
        instance.loadPreferences();
        return instance;
    }

    /**
     * @return the SDK's instance, null before init
     */
    public static synchronized OblenoSDK getInstance() {
        return instance;
    }

    /**
     * Hands a stream metadata item to the SDK: a StreamTitle carrying adwData starts its ad break.
     *
     * @return the metadata without the ad data
     */
    public static MetadataInfo handleMetadata(MetadataItem item) {
        MetadataInfo metadata = new MetadataInfo();
        if ("StreamTitle".equals(item.key)) {
            metadata.streamTitle = item.value;
        }
        OblenoSDK sdk = getInstance();
        return sdk != null ? sdk.parseMetadata(metadata) : metadata;
    }
}
