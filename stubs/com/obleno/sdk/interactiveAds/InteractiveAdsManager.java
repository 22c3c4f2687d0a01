package com.obleno.sdk.interactiveAds;

import android.content.Context;

import com.obleno.sdk.MetadataCallback;
import com.obleno.sdk.MetadataInfo;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.PlayerConfig;
import com.obleno.sdk.ads.AdBreak;
import com.obleno.sdk.core.AdPlaybackListener;
import com.obleno.sdk.core.InteractiveAdsContext;
import com.obleno.sdk.csapi.adinfo.vo.ad.AdResponse;

import java.util.Map;

/**
 * Stand-in for the interactive ads, which the listener answers through device features and the ad
 * company's services; they are not rebuilt. It keeps the state the SDK core reads (its context,
 * the player config, no in-app notification listener) and starts no interaction: its metadata
 * callback ignores what it gets, and it reports no ad event to its listener.
 */
public class InteractiveAdsManager {

    /**
     * Hears the interaction ad events, with the interaction's metadata and ad response.
     */
    public interface InteractiveAdsListener {
        void onAdEvent(OblenoAdEvent.AdEventType eventType, Map metadata, AdResponse adResponse);
    }

    public static class InAppNotifications {
        public Object listener;
    }

    public final Context context;
    public PlayerConfig playerConfig;
    public final InAppNotifications inAppNotifications = new InAppNotifications();
    public MetadataCallback metadataCallback;

    public InteractiveAdsManager(Context context, InteractiveAdsListener listener, AdPlaybackListener playbackListener,
                                 InteractiveAdsContext adsContext) {
        this.context = context;
    }

    public MetadataCallback createMetadataCallback() {
        return new MetadataCallback() {
            @Override
            public void onMetadata(MetadataInfo metadata) {
            }
        };
    }

    public void onAdBreak(AdBreak adBreak) {
    }

    public void stop() {
    }
}
