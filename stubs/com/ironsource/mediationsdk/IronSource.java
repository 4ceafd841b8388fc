/**
 * Stand-in for the IronSource LevelPlay SDK (outside service, not available here): the static
 * entry point of the mediation SDK. Keeps init state, one loaded interstitial and one loaded
 * rewarded video, and delivers load/show results to the single LevelPlay listener of each ad
 * unit on the main looper, as the real SDK does asynchronously. Every shown ad yields one
 * impression with a fixed stand-in revenue, reported to all impression-data listeners.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing is shown or fetched, unlike the LevelPlay SDK: each load succeeds once init has run,
 * each show posts its callbacks in a fixed order on the main looper, and every impression reports
 * the same fixed revenue to all impression listeners.
 */
public final class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final String TAG = "IronSourceStandIn";
    /** Revenue (USD) the stand-in network pays for each impression. */
    private static final double IMPRESSION_REVENUE = 0.001;
    private static final String NETWORK = "stand-in network";
    private static final String INSTANCE = "stand-in instance";
    private static final String DEFAULT_PLACEMENT = "default";
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NO_ADS_TO_SHOW = 2;
    private static final int ERROR_BANNER_DESTROYED = 3;

    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    private static volatile boolean initialized;
    private static volatile boolean interstitialLoaded;
    private static volatile boolean rewardedLoaded;
    private static volatile LevelPlayInterstitialListener interstitialListener;
    private static volatile LevelPlayRewardedVideoListener rewardedListener;
    /**
     * userId, trackNetworkState and paused are written by their setters but never read in this
     * class.
     */
    private static volatile String userId;
    private static volatile boolean trackNetworkState;
    private static volatile boolean paused;

    private IronSource() {
    }

    /**
     * The app key and ad units are ignored; any call marks the SDK initialized on the next
     * main-looper turn.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        post(() -> {
            initialized = true;
            if (listener != null) listener.onInitializationComplete();
        });
    }

    public static String getAdvertiserId(Context context) {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null) impressionListeners.add(listener);
    }

    // ---- interstitial ----

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (!initialized) {
                if (l != null) l.onAdLoadFailed(notInitialized());
                return;
            }
            interstitialLoaded = true;
            if (l != null) l.onAdReady(new AdInfo(AD_UNIT.INTERSTITIAL.name()));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialLoaded;
    }

    public static void showInterstitial() {
        AdInfo info = new AdInfo(AD_UNIT.INTERSTITIAL.name());
        if (!interstitialLoaded) {
            post(() -> {
                LevelPlayInterstitialListener l = interstitialListener;
                if (l != null) l.onAdShowFailed(noAdsToShow(), info);
            });
            return;
        }
        interstitialLoaded = false;
        // No screen appears: opened, show succeeded, the impression and closed run back to back as
        // separate main-looper posts, in this order.
        post(() -> { LevelPlayInterstitialListener l = interstitialListener; if (l != null) l.onAdOpened(info); });
        post(() -> { LevelPlayInterstitialListener l = interstitialListener; if (l != null) l.onAdShowSucceeded(info); });
        postImpression("interstitial", DEFAULT_PLACEMENT);
        post(() -> { LevelPlayInterstitialListener l = interstitialListener; if (l != null) l.onAdClosed(info); });
    }

    // ---- rewarded video ----

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        post(() -> {
            LevelPlayRewardedVideoListener l = rewardedListener;
            if (!initialized) {
                if (l != null) l.onAdUnavailable();
                return;
            }
            rewardedLoaded = true;
            if (l != null) l.onAdAvailable(new AdInfo(AD_UNIT.REWARDED_VIDEO.name()));
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedLoaded;
    }

    public static void showRewardedVideo() {
        AdInfo info = new AdInfo(AD_UNIT.REWARDED_VIDEO.name());
        if (!rewardedLoaded) {
            post(() -> {
                LevelPlayRewardedVideoListener l = rewardedListener;
                if (l != null) l.onAdShowFailed(noAdsToShow(), info);
            });
            return;
        }
        rewardedLoaded = false;
        Placement placement = new Placement(DEFAULT_PLACEMENT);
        post(() -> { LevelPlayRewardedVideoListener l = rewardedListener; if (l != null) l.onAdOpened(info); });
        postImpression("rewarded_video", DEFAULT_PLACEMENT);
        // The reward is always granted, with the default placement, before onAdClosed.
        post(() -> { LevelPlayRewardedVideoListener l = rewardedListener; if (l != null) l.onAdRewarded(placement, info); });
        post(() -> { LevelPlayRewardedVideoListener l = rewardedListener; if (l != null) l.onAdClosed(info); });
    }

    // ---- banner ----

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        // The requested size is ignored.
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        if (layout == null) {
            Log.w(TAG, "loadBanner called without a banner layout");
            return;
        }
        post(() -> {
            LevelPlayBannerListener l = layout.getLevelPlayBannerListener();
            if (layout.isDestroyed()) {
                if (l != null) l.onAdLoadFailed(new IronSourceError(ERROR_BANNER_DESTROYED, "Banner layout is destroyed"));
                return;
            }
            if (!initialized) {
                if (l != null) l.onAdLoadFailed(notInitialized());
                return;
            }
            if (l != null) l.onAdLoaded(new AdInfo(AD_UNIT.BANNER.name()));
            // A banner impression is counted on each successful load, not on display.
            deliverImpression("banner", DEFAULT_PLACEMENT);
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        if (layout != null) layout.markDestroyed();
    }

    // ---- helpers ----

    private static IronSourceError notInitialized() {
        return new IronSourceError(ERROR_NOT_INITIALIZED, "IronSource SDK is not initialized");
    }

    private static IronSourceError noAdsToShow() {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void postImpression(String adUnit, String placement) {
        post(() -> deliverImpression(adUnit, placement));
    }

    private static void deliverImpression(String adUnit, String placement) {
        ImpressionData data = new ImpressionData(adUnit, INSTANCE, NETWORK, placement, IMPRESSION_REVENUE);
        for (ImpressionDataListener l : impressionListeners) {
            l.onImpressionSuccess(data);
        }
    }
}
