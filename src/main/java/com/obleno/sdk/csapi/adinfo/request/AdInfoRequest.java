package com.obleno.sdk.csapi.adinfo.request;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.adinfo.AdResponseCallback;
import com.obleno.sdk.csapi.adinfo.response.handler.AdInfoResponseHandler;
import com.obleno.sdk.csapi.adinfo.vo.ad.AdResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a VAST document from the ad server or a stream and tells the callback, before load
 * returns, whether it could be parsed.
 */
public class AdInfoRequest {
    /** The number of documents requested from the ad server since the last reset. */
    public static int requestCount;
    /** How AdResponse.getAds picks ads: 0 keeps them all. */
    public static int selectionPolicy;

    public AdResponseCallback callback;
    /** The parsed answer, null until one was loaded. */
    public AdResponse response;
    /** The answer's length in bytes. */
    public int dataLength;
    /** How long loading the answer took, in milliseconds. */
    public long duration;

    public void load(String url, AdData.AdSource source) {
        requestCount++;
        long start = System.currentTimeMillis();
        InputStream in;
        try {
            in = new URL(url).openConnection().getInputStream();
        } catch (IOException e) {
            callback.onResponseFailed(e.toString());
            return;
        }
        read(in, start);
    }

    public void load(InputStream in, AdData.AdSource source) {
        read(in, System.currentTimeMillis());
    }

    private void read(InputStream in, long start) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
            in.close();
            duration = System.currentTimeMillis() - start;
            dataLength = bytes.size();
            AdResponse parsed = new AdResponse(bytes.toByteArray());
            // parsed here, so that an unusable document fails the request
            parsed.getAds(new AdInfoResponseHandler());
            response = parsed;
        } catch (Exception e) {
            callback.onResponseFailed(e.toString());
            return;
        }
        callback.onResponseCompleted();
    }
}
