package com.obleno.sdk.csapi.adinfo.vo.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An inline ad of a VAST document.
 */
public class Ad {
    /** The Ad element's id and sequence attributes, null when absent. */
    public String adId;
    public String sequence;
    public String title;
    public String advertiser;
    public String description;
    public String errorUrl;
    /** The first Impression URL. */
    public String impressionUrl;
    /** The text of each element inside Extensions, by element name. */
    public Map<String, String> extensions = new HashMap<String, String>();
    /** The linear creative. */
    public Creative creative = new Creative();
    public List<Companion> companions = new ArrayList<Companion>();
}
