package com.obleno.sdk.csapi.listener;

import com.obleno.sdk.SdkError;
import com.obleno.sdk.csapi.AdResponse;

import java.util.ArrayList;

/**
 * Hears, on the main thread, the ads an ad request received or why it failed.
 */
public interface AdRequestListener {
    void onAdsReceived(ArrayList<AdResponse> ads);

    void onError(SdkError error);
}
