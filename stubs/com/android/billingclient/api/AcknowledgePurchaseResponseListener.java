// Stand-in for Google Play Billing's com.android.billingclient.api.AcknowledgePurchaseResponseListener
// (the outside Play Billing library is not available here): hears the answer to an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
