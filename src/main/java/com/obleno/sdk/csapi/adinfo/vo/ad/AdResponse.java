package com.obleno.sdk.csapi.adinfo.vo.ad;

import com.obleno.sdk.csapi.adinfo.request.AdInfoRequest;
import com.obleno.sdk.csapi.adinfo.response.handler.AdInfoResponseHandler;

import java.util.List;

/**
 * A VAST document the ad server answered with.
 */
public class AdResponse {
    private final byte[] document;

    public AdResponse(byte[] document) {
        this.document = document;
    }

    /**
     * @return the inline ads that handler collects from the document, all of them under
     * AdInfoRequest.selectionPolicy 0, else only the first
     * @throws IllegalArgumentException if the document does not parse
     */
    public List<Ad> getAds(AdInfoResponseHandler handler) {
        List<Ad> ads;
        try {
            ads = handler.parse(document);
        } catch (Exception e) {
            throw new IllegalArgumentException("unusable VAST document: " + e, e);
        }
        return AdInfoRequest.selectionPolicy == 0 ? ads : ads.subList(0, Math.min(1, ads.size()));
    }
}
