package com.obleno.sdk.core;

import com.obleno.sdk.ads.AdBreak;

/**
 * Knows the ad break that is playing.
 */
public interface AdPlaybackListener {
    AdBreak getCurrentAdBreak();
}
