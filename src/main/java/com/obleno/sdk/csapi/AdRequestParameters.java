package com.obleno.sdk.csapi;

import java.util.List;

/**
 * The parameters of an ad request. Empty strings and zero numbers are not sent.
 */
public class AdRequestParameters {

    public enum OblenoProtocolType {
        VAST, DAAST
    }

    public enum ProtocolVersion {
        V20("2.0"), V20_COMPLIANT("2.0-compliant"), V40("4.0");

        private final String number;

        ProtocolVersion(String number) {
            this.number = number;
        }

        @Override
        public String toString() {
            return number;
        }

        /**
         * @return the version whose number is version, or null
         */
        public static ProtocolVersion fromString(String version) {
            for (ProtocolVersion protocolVersion : values()) {
                if (protocolVersion.number.equals(version))
                    return protocolVersion;
            }
            return null;
        }
    }

    public OblenoProtocolType protocolType = OblenoProtocolType.VAST;
    /** The number of a ProtocolVersion, such as "2.0". */
    public String protocolVersion = ProtocolVersion.V20.toString();
    /** Sent for DAAST requests unless null. */
    public String protocolAnswer;
    public String referrer = "";
    public String zoneId = "";
    public String zoneAlias = "";
    public List<String> zoneAliases;
    public String tags = "";
    public int duration;
    public String companionZones = "";
    public String companionZonesAlias = "";
    public String customParameters = "";
    public int maxAds;
    public String profileId = "";
    public float volume;
    public String companionType = "";
    public String blockedCategories = "";
    public String includedCategories = "";
    public String userAgent = "";
    public String pageUrl = "";
    public String ip = "";
    public String region = "";
    public String city = "";
    public String postalCode = "";
    public String dma = "";
    public String areaCode = "";
    public String continent = "";
    public String subregion = "";
    public String country = "";
    public String age = "";
    public String gender = "";
    /** 0 keeps every ad of the answer, any other value only the first. */
    public int selectionPolicy;
}
