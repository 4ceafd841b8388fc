/*
 * Purchase flag with a nullable license key, three ProduceBean lists and an Adjust event key.
 */
package com.example.ad_lib.sdk.bean

data class GpConfig(
    var isNeedPurchase: Boolean,
    var license_key: String?,
    var consumableIds: MutableList<ProduceBean>?,
    var nonConsumableIds: MutableList<ProduceBean>?,
    var subscribeIds: MutableList<ProduceBean>?,
    var adjust_event_key: String?
)
