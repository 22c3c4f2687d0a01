package com.obleno.sdk.ads.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obleno.sdk.ads.AdBreak;

/**
 * Times the ad breaks on the main looper: a break starts when it is handled and ends at its start
 * plus its duration, or at the end an interaction ad extended it to.
 */
public class InteractionAdTracker {

    public interface InteractionAdCallback {
        void onAdBreakStarted(AdBreak adBreak);

        /**
         * @param finished true when the break is over, false when a new break cut it short
         */
        void onAdBreakEnded(boolean finished);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running;
    /**
     * True once an interaction ad extended the current break.
     */
    public boolean extended;
    /**
     * SystemClock.uptimeMillis() at the start and end of the current break.
     */
    public long startTime;
    public long endTime;
    private InteractionAdCallback callback;

    public final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };

    public void setCallback(InteractionAdCallback callback) {
        this.callback = callback;
    }

    public void handleAdBreak(final AdBreak adBreak) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    cancelTimer();
                    finish(false);
                }
                running = true;
                extended = false;
                startTime = SystemClock.uptimeMillis();
                endTime = startTime + adBreak.duration;
                callback.onAdBreakStarted(adBreak);
                scheduleEnd();
            }
        });
    }

    public void cancelTimer() {
        handler.removeCallbacks(endRunnable);
    }

    public void scheduleEnd() {
        handler.postAtTime(endRunnable, endTime);
    }

    public void finish(boolean finished) {
        running = false;
        callback.onAdBreakEnded(finished);
    }
}
