package com.example.ad_lib.sdk.enums

/** Kind of a configured product: it decides whether a purchase is consumed or acknowledged. */
enum class SkuProductType {
    /** Bought again and again: each purchase is consumed. */
    CONSUMABLE,
    /** Bought once and kept: each purchase is acknowledged. */
    NON_CONSUMABLE,
    /** Subscription: each purchase is acknowledged. */
    SUBSCRIPTION,
}
