package com.obleno.sdk.csapi.listener;

import com.obleno.sdk.SdkError;
import com.obleno.sdk.csapi.AdResponse;

/**
 * Hears, on the main thread, the first ad an ad request received or why it failed.
 */
public interface AdRequestCallback {
    void onAdReceived(AdResponse ad);

    void onError(SdkError error);
}
