package com.obleno.sdk.csapi.adinfo.vo.ad;

/**
 * A companion of an ad.
 */
public class Companion {
    private final String resourceUrl;

    public Companion(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * @return the content of the companion's first StaticResource, HTMLResource or IFrameResource
     */
    public String getResourceUrl() {
        return resourceUrl;
    }
}
