/*
 * Name plus app key; the key defaults to an empty string.
 */
package com.example.ad_lib.sdk.bean

data class BusinessBean (
    var name: String,
    var appKey: String = "",
)
