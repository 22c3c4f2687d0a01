package com.obleno.sdk.companionView;

/**
 * Hears what becomes of the companion shown in an OblenoCompanionView.
 */
public interface OblenoCompanionListener {
    void onCompanionViewDidDisplayAd(OblenoCompanionView companionView);

    void onCompanionViewDidFailToDisplay(OblenoCompanionView companionView, String description, String failingUrl);

    /**
     * The companions of the ad break ended; the view shows nothing current any more.
     */
    void onCompanionViewOutOfContext(OblenoCompanionView companionView);
}
