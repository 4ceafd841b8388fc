// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener
// (the outside Play Billing library is not available here): hears how the connection set-up ends.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
