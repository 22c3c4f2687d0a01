package com.obleno.sdk;

import android.app.Application;

import com.obleno.sdk.core.OblenoSdkCore;

/**
 * The SDK's single instance.
 */
public class c_2 extends OblenoSdkCore {

    private static c_2 instance;

    private c_2(Application application, OblenoSDKConfig config) {
        super(application, config);
    }

    /**
     * Called once, from the app's Application: creates the SDK's instance and loads its settings.
     */
    public static synchronized c_2 init(Application application, OblenoSDKConfig config) {
        instance = new c_2(application, config);
        instance.locationState.settingsName = application.getPackageName();
        instance.loadPreferences();
        return instance;
    }

    /**
     * @return the SDK's instance, null before init
     */
    public static synchronized c_2 getInstance() {
        return instance;
    }

    /**
     * Hands a stream metadata item to the SDK: a StreamTitle carrying adwData starts its ad break.
     *
     * @return the metadata without the ad data
     */
    public static MetadataInfo a(f_2 item) {
        MetadataInfo metadata = new MetadataInfo();
        if ("StreamTitle".equals(item.key)) {
            metadata.streamTitle = item.value;
        }
        c_2 sdk = getInstance();
        return sdk != null ? sdk.parseMetadata(metadata) : metadata;
    }
}
