/*
 * Sends an Adjust event to the SDK only once bootstrap has finished, logging either why the event
 * was dropped or the formatted event.
 */
package com.example.ad_lib.sdk

import ad.callback.SdkBootstrap
import ads.sdk.Logger
import ads.sdk.EventFormatter

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

object AdjustTrackUtils {
    fun trackEvent(adjustEvent: AdjustEvent?) {

        // Checked first, so an uninitialised SDK is reported even when the event is also null.
        if (!SdkBootstrap.initialized) {
            Logger.log("Adjust事件上报失败: Adjust未初始化")
            return;
        }
        if (adjustEvent == null) {
            Logger.log("Adjust事件上报失败: adjustEvent为空")
            return;
        }

        Adjust.trackEvent(adjustEvent)

        Logger.log("Adjust事件上报: ${EventFormatter.format(adjustEvent)}")
    }
}
