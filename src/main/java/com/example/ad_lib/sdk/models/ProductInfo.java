package com.example.ad_lib.sdk.models;

import com.android.billingclient.api.ProductDetails;
import com.example.ad_lib.sdk.enums.SkuProductType;

import java.util.List;

/** A configured product as the store offers it: its id, its kind, and the store's product details (prices). */
public class ProductInfo {
    private final String product;
    private final SkuProductType skuProductType;
    private final ProductDetails productDetails;

    public ProductInfo(SkuProductType skuProductType, ProductDetails productDetails) {
        this.skuProductType = skuProductType;
        this.productDetails = productDetails;
        this.product = productDetails.getProductId();
    }

    /** The product id. */
    public String getProduct() {
        return product;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /** Price of a consumable or non-consumable; null for a subscription. */
    public ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productDetails.getOneTimePurchaseOfferDetails();
    }

    /** Offers of a subscription; null for a consumable or non-consumable. */
    public List<ProductDetails.SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productDetails.getSubscriptionOfferDetails();
    }
}
