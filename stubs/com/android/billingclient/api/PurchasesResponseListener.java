// Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesResponseListener
// (the outside Play Billing library is not available here): hears the answer to an owned-purchases query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
