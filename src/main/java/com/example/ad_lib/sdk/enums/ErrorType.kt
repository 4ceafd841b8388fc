package com.example.ad_lib.sdk.enums

/** Kind of a billing failure that billing.BillingClient reports in a BillingResponse. */
enum class ErrorType {
    /** The Play Billing connection is not set up (yet). */
    CLIENT_NOT_READY,
    /** The Play Billing service dropped the connection. */
    CLIENT_DISCONNECTED,
    /** The product id is not among the loaded products. */
    PRODUCT_NOT_EXIST,
    /** Consuming a consumable purchase failed. */
    CONSUME_ERROR,
    /** A consumable purchase is not consumed because it is not paid yet (pending). */
    CONSUME_WARNING,
    /** Acknowledging a purchase failed. */
    ACKNOWLEDGE_ERROR,
    /** A purchase is not acknowledged because it is not paid yet (pending). */
    ACKNOWLEDGE_WARNING,
    /** Querying the owned purchases failed. */
    FETCH_PURCHASED_PRODUCTS_ERROR,
    /** A background failure (connection set-up, loading products) outside any purchase the user started. */
    BILLING_ERROR,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    /** Any other failure, also a purchase whose signature does not verify. */
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
}
