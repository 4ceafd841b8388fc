// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient
// (the outside Play Billing library is not available here): the client of the Play Store's billing service.
// It acts as the store would toward the app, answering asynchronously on the main looper, for a user who pays nothing:
//  - connection set-up succeeds;
//  - product details queries answer for every requested id, with the stand-in store's one price rule
//    (0.99 USD; a subscription has one offer at that price);
//  - owned-purchase queries answer with what this user owns: nothing;
//  - a launched billing flow ends with the user not paying: the PurchasesUpdatedListener hears USER_CANCELED;
//  - acknowledge and consume answer OK for a purchase token (the stand-in keeps no record of purchases,
//    as none completes through it; what grants a purchase is the signed Purchase the app receives).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // The stand-in store's price rule, the same for every product.
    private static final long PRICE_MICROS = 990_000L;
    private static final String PRICE_CURRENCY = "USD";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult refusal = refusal();
        if (refusal != null) {
            mainHandler.post(() -> listener.onProductDetailsResponse(refusal, Collections.emptyList()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String type = product.getProductType();
            if (TextUtils.isEmpty(product.getProductId()) || !(ProductType.INAPP.equals(type) || ProductType.SUBS.equals(type))) {
                final BillingResult bad = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid product id or product type.");
                mainHandler.post(() -> listener.onProductDetailsResponse(bad, Collections.emptyList()));
                return;
            }
            details.add(offer(product.getProductId(), type));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        BillingResult answer = refusal();
        if (answer == null) {
            String type = params.getProductType();
            answer = ProductType.INAPP.equals(type) || ProductType.SUBS.equals(type)
                    ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.DEVELOPER_ERROR, "Invalid product type.");
        }
        final BillingResult finalAnswer = answer;
        // This user owns nothing.
        mainHandler.post(() -> listener.onQueryPurchasesResponse(finalAnswer, Collections.emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (activity == null || list.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No activity or no product to buy.");
        }
        for (BillingFlowParams.ProductDetailsParams item : list) {
            ProductDetails details = item.getProductDetails();
            if (details == null) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "No product details.");
            }
            if (ProductType.SUBS.equals(details.getProductType()) && TextUtils.isEmpty(item.getOfferToken())) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs an offer token.");
            }
        }
        // The purchase screen is shown; this user leaves it without paying.
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer = tokenAnswer(params.getPurchaseToken());
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult answer = tokenAnswer(token);
        mainHandler.post(() -> listener.onConsumeResponse(answer, token));
    }

    private BillingResult tokenAnswer(String purchaseToken) {
        BillingResult refusal = refusal();
        if (refusal != null) {
            return refusal;
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
        }
        return result(BillingResponseCode.OK, "");
    }

    /** The answer when the service is not connected, else null. */
    private BillingResult refusal() {
        return ready ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
    }

    private static ProductDetails offer(String productId, String productType) {
        if (ProductType.SUBS.equals(productType)) {
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(PRICE_MICROS, PRICE_CURRENCY);
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                    productId + ":base", new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, null, Collections.singletonList(offer));
        }
        return new ProductDetails(productId, productType,
                new ProductDetails.OneTimePurchaseOfferDetails(PRICE_MICROS, PRICE_CURRENCY), null);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
