/*
 * Holds one ad slot's name, type, business and position as mutable strings.
 */
package com.example.ad_lib.sdk.bean

data class AdConfigBean(
    var name: String,
    var type: String,
    var business: String,
    var adPosition: String
)
