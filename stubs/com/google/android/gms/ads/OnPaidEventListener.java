/**
 * Stand-in for Google Mobile Ads (outside service, not available here): receiver of an ad's
 * paid event (its estimated earnings).
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
