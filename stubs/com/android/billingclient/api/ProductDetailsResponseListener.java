// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetailsResponseListener
// (the outside Play Billing library is not available here): hears the answer to a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
