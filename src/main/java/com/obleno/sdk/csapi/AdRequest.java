package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.listener.AdRequestListener;

/**
 * Requests ads from the ad server.
 */
public interface AdRequest {
    void loadAds(AdRequestParameters adRequestParameters, AdRequestListener requestListener);
}
