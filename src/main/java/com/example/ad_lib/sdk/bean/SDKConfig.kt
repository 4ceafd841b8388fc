/*
 * Bundles the app key, request config and other config objects; thConfig and fool may be null.
 */
package com.example.ad_lib.sdk.bean

data class SDKConfig(
    var isAppKey: String,
    var requestConfig: RequestConfig,
    var ajConfig: AjConfig,
    var thConfig: ThinkingConfig?,
    var gpConfig: GpConfig,
    var fool: List<String>?
)
