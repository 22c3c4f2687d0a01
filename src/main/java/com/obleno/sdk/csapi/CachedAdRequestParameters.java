package com.obleno.sdk.csapi;

import com.obleno.sdk.AdData;

/**
 * Request parameters whose request URL is already known: a non-empty requestUrl is requested as it
 * is, and its ads come from adSource.
 */
public class CachedAdRequestParameters extends AdRequestParameters {
    public String requestUrl;
    public AdData.AdSource adSource = AdData.AdSource.CLIENT_SIDE;
}
