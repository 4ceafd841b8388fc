/*
 * Drives the SDK facade from an Activity's lifecycle. onCreate registers PrintingCallback and then
 * makes a run of calls, and onResume and onDestroy pass their events on. Each call goes through
 * Host.call, so a throw is printed and the next call still runs.
 */
package com.example.host

import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.WCommercialSDK

/** The host's first Activity: registers its callback, then makes a few calls of the facade. */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first, so the callback is in place before any of the calls below.
        Host.call("registerSDKCallBack") { WCommercialSDK.registerSDKCallBack(this, PrintingCallback) }
        Host.call("getOnlineConfig") { WCommercialSDK.getOnlineConfig() }
        Host.call("getGaId") { WCommercialSDK.getGaId() }
        Host.call("setRemoveAd(true)") { WCommercialSDK.setRemoveAd(true) }
        Host.call("isRemoveAd") { WCommercialSDK.isRemoveAd() }
        Host.call("showInterAd") { WCommercialSDK.showInterAd() }
        Host.call("showRewardAd") { WCommercialSDK.showRewardAd() }
        Host.call("getProductList") { WCommercialSDK.getProductList() }
        Host.call("purchase") { WCommercialSDK.purchase(this, "coins_100") }
        Host.call("vibrate(50)") { WCommercialSDK.vibrate(50) }
    }

    override fun onResume() {
        super.onResume()
        Host.call("onResume") { WCommercialSDK.onResume(this) }
    }

    override fun onDestroy() {
        // Sent before super.onDestroy, so the SDK hears of the close before the Activity runs its
        // own teardown.
        Host.call("onDestroy") { WCommercialSDK.onDestroy() }
        super.onDestroy()
    }
}
