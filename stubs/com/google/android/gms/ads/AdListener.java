/**
 * Stand-in for Google Mobile Ads (outside service, not available here): ad lifecycle events of
 * an AdLoader's ads; subclasses override the ones they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
