/*
 * Wraps one app name string; as a data class, its equality compares values.
 */
package com.example.ad_lib.sdk.bean

data class RequestConfig(
    var app_name: String
)
