package com.obleno.sdk.ads;

import android.net.Uri;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.adinfo.response.handler.AdInfoResponseHandler;
import com.obleno.sdk.csapi.adinfo.vo.ad.Ad;
import com.obleno.sdk.csapi.adinfo.vo.ad.AdResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad break announced in the stream's metadata.
 */
public class AdBreak implements AdData {

    /**
     * The media file URLs of the break and the one selected to play.
     */
    public static class MediaFiles {
        private final List<URL> urls;
        public int selectedIndex;

        MediaFiles(List<URL> urls) {
            this.urls = urls;
        }

        public List<URL> getUrls() {
            return urls;
        }
    }

    public String id;
    /**
     * Milliseconds.
     */
    public long duration;
    public MediaFiles mediaFiles;
    /**
     * The page shown in the companion views during the break; null for none.
     */
    public String companionUrl;

    /**
     * Reads adwData, a query string: id, duration (ms), media (repeatable) and companion.
     *
     * @throws IllegalArgumentException when the duration is no number or a media URL is malformed
     */
    public static AdBreak parse(String adwData) {
        Uri uri = new Uri.Builder().encodedQuery(adwData).build();
        AdBreak adBreak = new AdBreak();
        adBreak.id = uri.getQueryParameter("id");
        adBreak.duration = Long.parseLong(uri.getQueryParameter("duration"));
        adBreak.mediaFiles = new MediaFiles(toUrls(uri.getQueryParameters("media")));
        adBreak.companionUrl = uri.getQueryParameter("companion");
        return adBreak;
    }

    private static List<URL> toUrls(List<String> urls) {
        List<URL> result = new ArrayList<>();
        try {
            for (String url : urls) {
                result.add(new URL(url));
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /**
     * The first ad of the response becomes the break's media files and companion.
     */
    public void updateFromResponse(AdResponse response) {
        List<Ad> ads = response.getAds(new AdInfoResponseHandler());
        if (!ads.isEmpty()) {
            Ad ad = ads.get(0);
            mediaFiles = new MediaFiles(toUrls(ad.creative.mediaFileUrls));
            companionUrl = ad.companions.isEmpty() ? null : ad.companions.get(0).getResourceUrl();
        }
    }
}
