package com.example.ad_lib.sdk.models;

import com.android.billingclient.api.Purchase;
import com.example.ad_lib.sdk.enums.SkuProductType;

/** A purchase of one product that the user owns, with its verified store purchase and the product's details. */
public class PurchaseInfo {
    private final String product;
    private final SkuProductType skuProductType;
    private final ProductInfo productInfo;
    private final Purchase purchase;
    private final boolean acknowledged;

    public PurchaseInfo(String product, SkuProductType skuProductType, ProductInfo productInfo,
                        Purchase purchase, boolean acknowledged) {
        this.product = product;
        this.skuProductType = skuProductType;
        this.productInfo = productInfo;
        this.purchase = purchase;
        this.acknowledged = acknowledged;
    }

    /** The product id. */
    public String getProduct() {
        return product;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    /** The product's details; null when the product was not among the loaded products. */
    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public int getQuantity() {
        return purchase.getQuantity();
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
