/**
 * Stand-in for Google Mobile Ads (outside service, not available here): callback of
 * MobileAds.initialize.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
