// Stand-in for Google Play Billing's com.android.billingclient.api.ConsumeResponseListener
// (the outside Play Billing library is not available here): hears the answer to a consumption.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
