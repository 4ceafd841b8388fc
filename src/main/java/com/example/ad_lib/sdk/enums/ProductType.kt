package com.example.ad_lib.sdk.enums

/** Which owned purchases a fetch reports: in-app products, subscriptions, or both together. */
enum class ProductType {
    INAPP,
    SUBS,
    COMBINED,
}
