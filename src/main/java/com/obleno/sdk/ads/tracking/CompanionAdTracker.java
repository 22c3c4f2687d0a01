package com.obleno.sdk.ads.tracking;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.ads.AdBreak;
import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the companion of the current ad break in the registered companion views, refreshes it
 * every fallbackRefreshInterval while the break is active, and tells the views they are out of
 * context when the break's companions end.
 */
public class CompanionAdTracker {

    private static int requestTimeout = 5000;
    private static OblenoCompanionListener companionListener;

    /**
     * The views attached to a window, which register and unregister themselves.
     */
    public final List<OblenoCompanionView> companionViews = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds; 0 or less means no refresh.
     */
    public int fallbackRefreshInterval = 30000;
    /**
     * The break whose companions are shown; null when none is.
     */
    public AdBreak currentAd;
    /**
     * The page shown and refreshed; null once cleared, when the companions end on a schedule.
     */
    private String companion;

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            show();
            schedule(this, fallbackRefreshInterval);
        }
    };

    public final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            cancelRefresh();
            companion = null;
            currentAd = null;
            for (OblenoCompanionView view : new ArrayList<>(companionViews)) {
                view.onOutOfContext();
            }
        }
    };

    /**
     * @return the milliseconds a companion view waits for its page before it reports a failure
     */
    public static int getRequestTimeout() {
        return requestTimeout;
    }

    public static void setRequestTimeout(int timeout) {
        requestTimeout = timeout;
    }

    /**
     * @return the listener last given to a companion view
     */
    public static OblenoCompanionListener getCompanionListener() {
        return companionListener;
    }

    public static void setCompanionListener(OblenoCompanionListener listener) {
        companionListener = listener;
    }

    /**
     * @param companionUrl the page to show instead of the break's companion; null for the break's
     */
    public void onAdBreakStarted(AdBreak adBreak, String companionUrl) {
        handler.removeCallbacks(endRunnable);
        cancelRefresh();
        currentAd = adBreak;
        companion = companionUrl != null ? companionUrl : adBreak.companionUrl;
        show();
        if (hasFallbackRefresh()) {
            schedule(refreshRunnable, fallbackRefreshInterval);
        }
    }

    /**
     * @param finished true when the break is over: its companions end now, unless they were
     *                  cleared to end later
     */
    public void onAdBreakEnded(boolean finished) {
        if (finished && companion != null) {
            handler.removeCallbacks(endRunnable);
            endRunnable.run();
        }
    }

    private void show() {
        for (OblenoCompanionView view : companionViews) {
            show(view);
        }
    }

    /**
     * Loads the current companion in the view, if there is one.
     */
    public void show(OblenoCompanionView view) {
        if (companion != null) {
            view.loadCompanion(companion);
        }
    }

    public boolean isActive() {
        return currentAd != null;
    }

    public boolean hasFallbackRefresh() {
        return fallbackRefreshInterval > 0;
    }

    public void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    public void clearCompanions() {
        companion = null;
    }

    public void schedule(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }
}
