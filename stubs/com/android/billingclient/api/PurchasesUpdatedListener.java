// Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener
// (the outside Play Billing library is not available here): hears how a launched billing flow ends.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
