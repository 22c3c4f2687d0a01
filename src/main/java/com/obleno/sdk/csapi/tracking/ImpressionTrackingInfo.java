package com.obleno.sdk.csapi.tracking;

import java.util.List;
import java.util.Map;

/**
 * The URLs that track the impression of one ad.
 */
public class ImpressionTrackingInfo {
    public String clickThroughUrl;
    /** Tracking URLs by VAST event name, such as "start" or "complete". */
    public Map<String, List<String>> trackingEvents;
    public List<String> clickTrackingUrls;
    public List<String> mediaFiles;
    public String errorUrl;
    public String impressionUrl;
    public String creativeId;
    public String companionResourceUrl;
}
