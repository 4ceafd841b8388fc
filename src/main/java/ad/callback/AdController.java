/*
 * Relays ad lifecycle events from an AdListener2 source to AdScheduler.showAd, tagging each event
 * with the id fixed at construction; onShow reports only in its first three branches, and every
 * other handler always reports. onShow, onShowFailure and onClose then pick a branch by comparing
 * the incoming string against values from StringLookup.decode, and the first match wins. The
 * chosen branch may call a matching method on the shared SdkBootstrap.callback and then
 * SdkBootstrap.dismissLoadingOnMain. The callback is optional: each use reads it into a local and
 * skips the call when it is null.
 */
package ad.callback;

import ad.events.AdListener2;
import ad.events.AdPlatform;
import ad.strings.StringLookup;
import ad.tracking.AdEvent;

import com.example.ad_lib.sdk.WCommercialSDKCallBack;

/**
 * Reports ad lifecycle events and forwards them to the host app's SDK callback,
 * depending on the ad type passed in.
 */
public final class AdController implements AdListener2 {
    /**
     * Id of the ad slot this controller serves; it is the second argument of every
     * AdScheduler.showAd call and, converted by StringCodes.toCode, the value handed to the host
     * callbacks.
     */
    public final String adId;

    public AdController(String id) {
        this.adId = id;
    }

    @Override
    public void onImpression(String adId) {
        AdScheduler.showAd(adId, this.adId, AdEvent.IMPRESSION, null, null, null);
    }

    @Override
    public void onShow(String adId) {
        // A null id reports nothing and touches no callback; an id that matches none of the
        // branches is ignored in the same way.
        if (adId != null) {
            if (adId.equals(StringLookup.decode("", ""))) {
                AdScheduler.showAd(adId, this.adId, AdEvent.SHOWN, null, null, null);
                SdkBootstrap.dismissLoadingOnMain();
            } else if (adId.equals(StringLookup.decode("", ""))) {
                // Reading the static field once into a local keeps the null check and the call on
                // the same reference even if the field is reassigned in between.
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    // The host is told before the SHOWN event is reported and before the loading
                    // indicator is dismissed.
                    callback.onRewardVideoShow(StringCodes.toCode(this.adId));
                }
                AdScheduler.showAd(adId, this.adId, AdEvent.SHOWN, null, null, null);
                SdkBootstrap.dismissLoadingOnMain();
            } else if (adId.equals(StringLookup.decode("", ""))) {
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    callback.onInterstitialShow(StringCodes.toCode(this.adId));
                }
                AdScheduler.showAd(adId, this.adId, AdEvent.SHOWN, null, null, null);
                SdkBootstrap.dismissLoadingOnMain();
            } else if (adId.equals(StringLookup.decode("", ""))) {
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    // This branch neither reports SHOWN nor passes an ad code to the host.
                    callback.onBannerShow();
                }
                SdkBootstrap.dismissLoadingOnMain();
            }
        }
    }

    @Override
    public void onRevenue(AdPlatform adPlatform, Float revenue) {
        // The platform argument is not used, and this.adId fills both id slots since the method
        // receives no other id.
        AdScheduler.showAd(this.adId, this.adId, AdEvent.REVENUE, revenue, null, null);
    }

    @Override
    public void onBidFailure(Integer code, String message, Float revenue) {
        // One bid failure yields two events, BID_FAILURE then FAILURE, carrying the same revenue,
        // code and message.
        AdScheduler.showAd(this.adId, this.adId, AdEvent.BID_FAILURE, revenue, code, message);
        AdScheduler.showAd(this.adId, this.adId, AdEvent.FAILURE, revenue, code, message);
    }

    @Override
    public void onShowFailure(Integer adPlatform, String message, String code) {
        // The failure is reported before the null check, so a null code is still reported; the
        // Integer parameter named adPlatform goes into the code slot of showAd.
        AdScheduler.showAd(code, this.adId, AdEvent.SHOW_FAILURE, null, adPlatform, message);
        if (code != null) {
            if (code.equals(StringLookup.decode("", ""))) {
                SdkBootstrap.dismissLoadingOnMain();
            } else if (code.equals(StringLookup.decode("", ""))) {
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    callback.onRewardVideoShowFail(message, StringCodes.toCode(this.adId));
                }
                SdkBootstrap.dismissLoadingOnMain();
            } else if (code.equals(StringLookup.decode("", ""))) {
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    callback.onInterstitialShowFail(message, StringCodes.toCode(this.adId));
                }
                SdkBootstrap.dismissLoadingOnMain();
            } else if (code.equals(StringLookup.decode("", ""))) {
                // Unlike the other failure branches, this one does not dismiss the loading
                // indicator.
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    callback.onBannerShowFail(message);
                }
            }
        }
    }

    @Override
    public void onClose(boolean completed, String code) {
        // CLOSE is reported on every call, even when code is null.
        AdScheduler.showAd(code, this.adId, AdEvent.CLOSE, null, null, null);
        if (code != null) {
            if (code.equals(StringLookup.decode("", ""))) {
                // nothing to forward for this ad type
            } else if (code.equals(StringLookup.decode("", ""))) {
                // completed selects exactly one host callback: true calls onRewardVideoFinish,
                // false calls onRewardVideoClose, never both.
                if (completed) {
                    WCommercialSDKCallBack callback = SdkBootstrap.callback;
                    if (callback != null) {
                        callback.onRewardVideoFinish(StringCodes.toCode(this.adId));
                    }
                } else {
                    WCommercialSDKCallBack callback = SdkBootstrap.callback;
                    if (callback != null) {
                        callback.onRewardVideoClose(StringCodes.toCode(this.adId));
                    }
                }
                SdkBootstrap.dismissLoadingOnMain();
            } else if (code.equals(StringLookup.decode("", ""))) {
                WCommercialSDKCallBack callback = SdkBootstrap.callback;
                if (callback != null) {
                    callback.onInterstitialClose(StringCodes.toCode(this.adId));
                }
                SdkBootstrap.dismissLoadingOnMain();
            } else if (code.equals(StringLookup.decode("", ""))) {
                // nothing to forward for this ad type
            }
        }
    }

    @Override
    public void onClick(String code) {
        // Clicks are only reported; no host callback is invoked.
        AdScheduler.showAd(code, this.adId, AdEvent.CLICK, null, null, null);
    }

    @Override
    public void onStart() {
        // onStart receives no id, so this.adId fills both id slots, and the event is SHOW,
        // distinct from the SHOWN sent by onShow.
        AdScheduler.showAd(this.adId, this.adId, AdEvent.SHOW, null, null, null);
    }
}
