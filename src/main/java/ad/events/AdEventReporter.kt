package ad.events

import ad.callback.AdCallbackListener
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
class AdEventReporter(val tag: String, val slot: AdSlot, listener: AdCallbackListener?) :
    AdListener2 {

    val listener: AdListener2? = listener

    override fun onAdLoaded() {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onAdLoaded()
    }

    override fun onAdShown(placement: String?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onAdShown(slot.placement)
    }

    override fun onAdRequested(placement: String?) {
        Logger.log(
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onAdRequested(slot.placement)
        if (StringLookup.decrypt("", "") == slot.placement) {
            val ad_count = EventTracker.getInstance()
                .getIntValue(EventTracker.REQUEST_COUNT_KEY) + 1
            EventTracker.getInstance().setIntValue(ad_count, EventTracker.REQUEST_COUNT_KEY)
            Logger.log(StringLookup.decrypt("", "") + ad_count)
        }
        if (StringLookup.decrypt("", "") == slot.unitId ||
            StringLookup.decrypt("", "") == slot.unitId
        ) {
            SdkBootstrap.dismissLoadingOnMain()
        }
    }

    override fun onPriceUpdated(platformAd: AdPlatform?, revenue: Float?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${revenue}${StringLookup.decrypt("", "")}"
        )

        slot.revenue = 0.0
        slot.platformAd = platformAd
        listener?.onPriceUpdated(platformAd, revenue)
        if (slot.isLoading && !slot.timedOut) {
            slot.switchPlacement(slot.placement)
        }
    }

    override fun onAdFailed(error_code: Int?, message: String?, adPrice: Float?) {
        Logger.log("$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${error_code}${StringLookup.decrypt("", "")}${message}")
        if (slot.isLoading) {
            if (StringLookup.decrypt("", "") == slot.placement) {
                val callback = SdkBootstrap.callback
                callback?.onBannerShowFail(message)
                SdkBootstrap.dismissLoadingOnMain()
            } else if (StringLookup.decrypt("", "") == slot.placement) {
                val callback = SdkBootstrap.callback
                callback?.onRewardVideoShowFail(
                    message,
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
                    message,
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
            slot.revenue += 1.0
            // Exponential backoff: 2^n seconds, capped at 2^6
            val delay = TimeUnit.SECONDS.toMillis(
                2.0.pow(minOf(6.0, slot.revenue)).toLong()
            )
            Logger.log(
                "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${slot.revenue}${StringLookup.decrypt("", "")}$delay "
            )
            MainThreadExecutor.handler.postDelayed({
                releaseSlot(slot)
            }, delay)
        }
        slot.cancelTimeout()
        listener?.onAdFailed(error_code, message)
    }

    override fun onAdDismissed(
        error_code: Int?,
        message: String?,
        placement: String?
    ) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}${error_code}${StringLookup.decrypt("", "")}$message"
        )
        slot.timeoutTimer?.cancel()
        slot.platformAd?.destroy()
        listener?.onAdDismissed(placement = slot.placement)
    }

    override fun onAdFinished(finished: Boolean, placement: String?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        slot.timeoutTimer?.cancel()
        slot.platformAd?.destroy()
        listener?.onAdFinished(finished, slot.placement)
    }

    override fun onAdSuccess(value: String?) {
        Logger.log(
            Logger.tag,
            "$tag ${slot.unitId} ${slot.platformAd?.placement}${StringLookup.decrypt("", "")}"
        )
        listener?.onAdSuccess(slot.placement)
    }

    companion object {

        @JvmStatic
        fun releaseSlot(slot: AdSlot) {
            slot.platformAd?.destroy()
        }
    }

}
