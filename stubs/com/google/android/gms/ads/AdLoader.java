/**
 * Stand-in for Google Mobile Ads (outside service, not available here): loads native ads.
 * loadAd() delivers a stand-in native creative (generic texts, a plain icon, image media
 * without video) to the OnNativeAdLoadedListener on the main looper; a request without an ad
 * unit id fails to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.nativead.NativeAd;

public final class AdLoader {

    private static final int ERROR_INVALID_REQUEST = 1;

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_INVALID_REQUEST, "Invalid ad unit id"));
                }
                return;
            }
            NativeAd ad = new NativeAd(
                    "Stand-in ad",
                    "A sample ad served by the stand-in network.",
                    "Learn more",
                    new ColorDrawable(Color.LTGRAY),
                    adListener);
            if (nativeAdLoadedListener != null) nativeAdLoadedListener.onNativeAdLoaded(ad);
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
