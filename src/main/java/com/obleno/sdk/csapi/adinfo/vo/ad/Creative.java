package com.obleno.sdk.csapi.adinfo.vo.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The linear creative of an ad.
 */
public class Creative {
    public String creativeId;
    /** In milliseconds. */
    public long duration;
    public List<String> mediaFileUrls = new ArrayList<String>();
    public List<String> clickThroughUrls = new ArrayList<String>();
    public List<String> clickTrackingUrls = new ArrayList<String>();
    /** Tracking URLs by event name, such as "start" or "complete". */
    public Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();
}
