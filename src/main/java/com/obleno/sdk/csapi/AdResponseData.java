package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.adinfo.vo.ad.Companion;
import com.obleno.sdk.csapi.tracking.ImpressionTracker;

import java.util.List;
import java.util.Map;

/**
 * One ad of a VAST answer, as the ad request listener receives it.
 */
public class AdResponseData implements AdResponse {
    public List<String> mediaFileUrls;
    /** The first of mediaFileUrls. */
    public String mediaFileUrl;
    /** In milliseconds. */
    public long duration;
    public String clickThroughUrl;
    public String adId;
    public String sequence;
    public Map<String, String> extensions;
    public List<Companion> companions;
    public String title;
    public String advertiser;
    public String description;
    public ImpressionTracker impressionTracker;
}
