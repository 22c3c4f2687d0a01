package com.obleno.sdk.csapi.adinfo;

/**
 * Hears whether an AdInfoRequest could load and parse its VAST answer.
 */
public interface AdResponseCallback {
    void onResponseCompleted();

    void onResponseFailed(String reason);
}
