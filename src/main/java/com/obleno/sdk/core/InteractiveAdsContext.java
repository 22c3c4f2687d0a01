package com.obleno.sdk.core;

import android.app.Application;

/**
 * The application the interactive ads run in.
 */
public class InteractiveAdsContext {
    public final Application application;

    InteractiveAdsContext(Application application) {
        this.application = application;
    }
}
