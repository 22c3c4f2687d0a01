package com.obleno.sdk.companionView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obleno.sdk.ads.tracking.CompanionAdTracker;
import com.obleno.sdk.OblenoSDK;

/**
 * Shows the companion page of the current ad break in its WebView, child 0. While attached to a
 * window it is registered with the SDK's companion tracker, which hands it the pages to load.
 */
public class OblenoCompanionView extends FrameLayout {

    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OblenoCompanionListener listener;
    /**
     * The page being loaded; null once it was displayed or failed.
     */
    private String loadingUrl;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            failed("Request timed out", loadingUrl);
        }
    };

    public OblenoCompanionView(Context context) {
        this(context, null);
    }

    public OblenoCompanionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingUrl != null) {
                    loadingUrl = null;
                    handler.removeCallbacks(timeoutRunnable);
                    if (listener != null) {
                        listener.onCompanionViewDidDisplayAd(OblenoCompanionView.this);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed(description, failingUrl);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCompanionListener(OblenoCompanionListener listener) {
        this.listener = listener;
        CompanionAdTracker.setCompanionListener(listener);
    }

    /**
     * Loads the page, then reports to the listener that it was displayed, or that it failed, also
     * when it has not loaded within the companion request timeout.
     */
    public void loadCompanion(String url) {
        handler.removeCallbacks(timeoutRunnable);
        loadingUrl = url;
        webView.loadUrl(url);
        handler.postDelayed(timeoutRunnable, CompanionAdTracker.getRequestTimeout());
    }

    private void failed(String description, String failingUrl) {
        if (loadingUrl != null) {
            loadingUrl = null;
            handler.removeCallbacks(timeoutRunnable);
            if (listener != null) {
                listener.onCompanionViewDidFailToDisplay(this, description, failingUrl);
            }
        }
    }

    /**
     * Called by the tracker when the break's companions end.
     */
    public void onOutOfContext() {
        loadingUrl = null;
        handler.removeCallbacks(timeoutRunnable);
        if (listener != null) {
            listener.onCompanionViewOutOfContext(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        OblenoSDK sdk = OblenoSDK.getInstance();
        if (sdk != null) {
            sdk.companionTracker.companionViews.add(this);
            // A view attached during a break shows its companion at once.
            sdk.companionTracker.show(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(timeoutRunnable);
        OblenoSDK sdk = OblenoSDK.getInstance();
        if (sdk != null) {
            sdk.companionTracker.companionViews.remove(this);
        }
    }
}
