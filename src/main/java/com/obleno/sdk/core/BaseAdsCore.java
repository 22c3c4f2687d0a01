package com.obleno.sdk.core;

import android.os.Build;

import com.obleno.sdk.SdkEnvironment;

/**
 * What every ads core shares: the app's custom setting, the user agent of the SDK's requests and
 * the extra parameters added to each decorated URL.
 */
public abstract class BaseAdsCore {

    /**
     * An already encoded query fragment, without a leading '&'; null or empty for none.
     */
    public static String extraParameters;

    public String customSetting;

    protected String userAgent = "OblenoSDK/" + SdkEnvironment.getVersion() + " (Android " + Build.VERSION.RELEASE + ")";

    public static boolean hasExtraParameters() {
        return extraParameters != null && !extraParameters.isEmpty();
    }

    public static String getExtraParameters() {
        return extraParameters;
    }
}
