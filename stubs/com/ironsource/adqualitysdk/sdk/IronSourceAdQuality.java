/**
 * Stand-in for the IronSource AdQuality SDK (outside service, not available here): the
 * singleton entry point. initialize() reports success to the config's init listener on the
 * main looper.
 */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class IronSourceAdQuality {

    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    private volatile boolean initialized;

    private IronSourceAdQuality() {
    }

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        ISAdQualityInitListener listener = config == null ? null : config.getInitListener();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.adQualitySdkInitSuccess();
        });
    }
}
