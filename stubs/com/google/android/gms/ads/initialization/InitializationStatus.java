/**
 * Stand-in for Google Mobile Ads (outside service, not available here): the status handed to
 * the MobileAds init listener. The project only receives it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
