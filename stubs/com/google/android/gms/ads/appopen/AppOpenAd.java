/**
 * Stand-in for Google Mobile Ads (outside service, not available here): an app-open ad.
 * load() delivers a fresh ad to its callback on the main looper (a request without an ad unit
 * id fails). show() plays it once: showed, impression, paid event (a fixed stand-in amount),
 * then dismissed as the user closes it; showing an ad a second time fails.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public final class AppOpenAd {

    /** Earnings the stand-in network reports for one impression: 1000 micros = 0.001 USD. */
    private static final long IMPRESSION_VALUE_MICROS = 1000L;
    private static final String CURRENCY = "USD";
    private static final String AD_SOURCE = "stand-in network";
    private static final int ERROR_INVALID_REQUEST = 1;
    private static final int ERROR_AD_REUSED = 2;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    private final ResponseInfo responseInfo = new ResponseInfo(new AdapterResponseInfo(AD_SOURCE));
    private volatile FullScreenContentCallback fullScreenContentCallback;
    private volatile OnPaidEventListener onPaidEventListener;
    private volatile boolean shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        post(() -> {
            if (callback == null) return;
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_INVALID_REQUEST, "Invalid ad unit id"));
            } else {
                callback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity) {
        if (shown) {
            post(() -> {
                FullScreenContentCallback c = fullScreenContentCallback;
                if (c != null) c.onAdFailedToShowFullScreenContent(new AdError(ERROR_AD_REUSED, "The ad has already been shown"));
            });
            return;
        }
        shown = true;
        post(() -> { FullScreenContentCallback c = fullScreenContentCallback; if (c != null) c.onAdShowedFullScreenContent(); });
        post(() -> { FullScreenContentCallback c = fullScreenContentCallback; if (c != null) c.onAdImpression(); });
        post(() -> {
            OnPaidEventListener l = onPaidEventListener;
            if (l != null) l.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, CURRENCY, IMPRESSION_VALUE_MICROS));
        });
        post(() -> { FullScreenContentCallback c = fullScreenContentCallback; if (c != null) c.onAdDismissedFullScreenContent(); });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
