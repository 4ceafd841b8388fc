/**
 * Stand-in for Google Mobile Ads (outside service, not available here): a loaded native ad
 * (headline, body, call to action, icon, media without video). Its impression is recorded once,
 * when a NativeAdView is given the ad: the loader's AdListener hears onAdImpression and the
 * paid-event listener gets a fixed stand-in amount, both on the main looper.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;

public final class NativeAd {

    /** Earnings the stand-in network reports for one impression: 1000 micros = 0.001 USD. */
    private static final long IMPRESSION_VALUE_MICROS = 1000L;
    private static final String CURRENCY = "USD";

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset of the ad. */
    public static final class Image {
        private final Drawable drawable;

        private Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final AdListener adListener;
    private volatile OnPaidEventListener onPaidEventListener;
    private volatile boolean impressionRecorded;
    private volatile boolean destroyed;

    public NativeAd(String headline, String body, String callToAction, Drawable icon, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon == null ? null : new Image(icon);
        this.adListener = adListener;
        VideoController videoController = new VideoController();
        this.mediaContent = new MediaContent() {
            @Override
            public VideoController getVideoController() {
                return videoController;
            }

            @Override
            public boolean hasVideoContent() {
                return false;
            }
        };
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    /** Called by NativeAdView.setNativeAd: the ad is on screen. */
    void recordImpression() {
        if (destroyed || impressionRecorded) return;
        impressionRecorded = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (!destroyed && adListener != null) adListener.onAdImpression();
        });
        main.post(() -> {
            OnPaidEventListener l = onPaidEventListener;
            if (!destroyed && l != null) {
                l.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, CURRENCY, IMPRESSION_VALUE_MICROS));
            }
        });
    }
}
