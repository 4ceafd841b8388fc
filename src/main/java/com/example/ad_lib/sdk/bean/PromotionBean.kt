/*
 * Pairs a double weight with a package name string.
 */
package com.example.ad_lib.sdk.bean

data class PromotionBean(
    var weight: Double,
    var packName: String
)
