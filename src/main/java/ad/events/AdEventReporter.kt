/*
 * Relays ad lifecycle callbacks for one AdSlot to an optional downstream listener, and logs each
 * event with the tag, unit id and current platform placement. Besides forwarding, it changes the
 * shared slot: revenue clears the failure count and stores the reporting platform ad, and a bid
 * failure stops loading, raises the count and schedules a delayed destroy. A show failure or a
 * close cancels the slot's timer and destroys its ad. On failure it also reports to the global
 * SdkBootstrap callback and TrackingHelper, picking the callback by matching the slot's placement
 * against looked-up strings.
 */
package ad.events

import ad.callback.AdController
import ad.callback.SdkBootstrap
import ad.callback.StringCodes
import ad.cipher.StringLookup
import ads.sdk.AdErrorCode
import ads.sdk.EventTracker
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.TrackingHelper
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * 事件调度器
 */
class AdEventReporter(val tag: String, val slot: AdSlot, listener: AdController?) :
    AdListener2 {

    /**
     * Typed as AdListener2 so each callback can be forwarded with a null-safe call; with no
     * listener, events are only logged and applied to the slot.
     */
    val listener: AdListener2? = listener

    override fun onStart() {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onStart()
    }

    override fun onImpression(placement: String?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        // Forwards the slot's own placement and ignores the argument; onShow, onShowFailure,
        // onClose and onClick do the same.
        listener?.onImpression(slot.placement)
    }

    override fun onShow(placement: String?) {
        Logger.log(
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onShow(slot.placement)
        // For the matching placement, the persisted count under INTERSTITIAL_SHOWN_KEY is read and
        // written back plus one, so a stored 4 becomes 5.
        if (StringLookup.decrypt("", "") == slot.placement) {
            val ad_count = EventTracker.getInstance()
                .readInt(EventTracker.INTERSTITIAL_SHOWN_KEY) + 1
            EventTracker.getInstance().saveInt(ad_count, EventTracker.INTERSTITIAL_SHOWN_KEY)
            Logger.log(StringLookup.decrypt("", "") + ad_count)
        }
        if (StringLookup.decrypt("", "") == slot.unitId ||
            StringLookup.decrypt("", "") == slot.unitId
        ) {
            SdkBootstrap.dismissLoadingOnMain()
        }
    }

    override fun onRevenue(platformAd: AdPlatform?, revenue: Float?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${revenue}${StringLookup.decrypt("", "")}"
        )

        // Revenue counts as success, so after it the next bid failure's backoff starts again at
        // 2^1 seconds.
        slot.failCount = 0.0
        slot.platformAd = platformAd
        listener?.onRevenue(platformAd, revenue)
        // The slot switches to its current placement only while a load is still in flight and its
        // timeout has not fired.
        if (slot.loading && !slot.timedOut) {
            slot.switchPlacement(slot.placement)
        }
    }

    override fun onBidFailure(error_code: Int?, message: String?, adPrice: Float?) {
        Logger.log("$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${error_code}${StringLookup.decrypt("", "")}${message}")
        // Only a slot that is still loading reports upward. The callback is chosen by which
        // looked-up placement equals slot.placement; a placement that matches none of them is only
        // stopped.
        if (slot.loading) {
            if (StringLookup.decrypt("", "") == slot.placement) {
                val callback = SdkBootstrap.callback
                callback?.onBannerShowFail(message ?: "")
                SdkBootstrap.dismissLoadingOnMain()
            } else if (StringLookup.decrypt("", "") == slot.placement) {
                val callback = SdkBootstrap.callback
                callback?.onRewardVideoShowFail(
                    message ?: "",
                    StringCodes.toCode(slot.unitId)
                )
                SdkBootstrap.dismissLoadingOnMain()
                TrackingHelper.trackEventWithTypeOne(AdErrorCode.This,
                    0.0f,
                    999999,
                    message)
            } else if (StringLookup.decrypt("", "") == slot.placement) {
                val callback = SdkBootstrap.callback
                callback?.onInterstitialShowFail(
                    message ?: "",
                    StringCodes.toCode(slot.unitId)
                )
                SdkBootstrap.dismissLoadingOnMain()
                TrackingHelper.trackEventWithDefaults(AdErrorCode.This,
                    0.0f,
                    999999,
                    message)
            }
            slot.stopLoading()
        }
        if (StringLookup.decrypt("", "") != slot.unitId) {
            // Each failure adds one to failCount. A count of 3 gives 2^3 = 8 s = 8000 ms, and any
            // count of 6 or more stays at 64000 ms.
            slot.failCount += 1.0
            // Exponential backoff: 2^n seconds, capped at 2^6
            val delay = TimeUnit.SECONDS.toMillis(
                2.0.pow(minOf(6.0, slot.failCount)).toLong()
            )
            Logger.log(
                "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${slot.failCount}${StringLookup.decrypt("", "")}$delay "
            )
            // The posted runnable destroys whatever platform ad the slot holds when the delay
            // ends, which may not be the ad that failed.
            MainThreadExecutor.handler.postDelayed({
                releaseSlot(slot)
            }, delay)
        }
        // Runs on every bid failure, including for the unit id that skips the backoff.
        slot.cancelTimeout()
        listener?.onBidFailure(error_code, message)
    }

    override fun onShowFailure(
        error_code: Int?,
        message: String?,
        placement: String?
    ) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${error_code}${StringLookup.decrypt("", "")}$message"
        )
        // The timer is cancelled before the ad is destroyed; onClose repeats the same teardown in
        // the same order.
        slot.timeoutTimer?.cancel()
        slot.platformAd?.destroy()
        listener?.onShowFailure(error_code, message, slot.placement)
    }

    override fun onClose(finished: Boolean, placement: String?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        slot.timeoutTimer?.cancel()
        slot.platformAd?.destroy()
        listener?.onClose(finished, slot.placement)
    }

    override fun onClick(value: String?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onClick(slot.placement)
    }

    companion object {

        @JvmStatic
        fun releaseSlot(slot: AdSlot) {
            slot.platformAd?.destroy()
        }
    }

}
