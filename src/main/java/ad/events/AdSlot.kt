/*
 * Ad slot that ties a unit id and config to an AdPlatform from the network registered under the
 * config's business. loadAd reports a missing business or network as a failure with code 999999,
 * otherwise it starts the platform load through an AdEventReporter. switchPlacement then shows a
 * ready ad, or reloads while a 5-second timer runs. If that timer expires, the slot is marked
 * timed out and a show failure is reported.
 */
package ad.events

import ad.callback.AdController
import ad.callback.AdShowManager
import ad.callback.SdkBootstrap
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import android.os.CountDownTimer
import com.example.ad_lib.sdk.bean.AdConfigBean
import net.syrovel.StringCipher

/** 广告位对象，封装渠道广告、超时控制及定时器 */
class AdSlot(
    val unitId: String,
    placement: String,
    val config: AdConfigBean?,
) {
    /**
     * Mutable so that switchPlacement can retarget the slot; the timeout failure reports the
     * current value.
     */
    var placement: String = placement
    var listener: AdListener2? = null
    var platformAd: AdPlatform? = null
    /**
     * True while a show waits on a load. It is cleared by a ready show, by the timeout or by
     * stopLoading.
     */
    var loading: Boolean = false
    var timedOut: Boolean = false
    var timeoutTimer: TimeoutTimer? = null
    var failCount: Double = 0.0

    fun stopLoading() {
        this.loading = false
    }

    /**
     * Resets timedOut and replaces any earlier timer, so only the newest countdown fires.
     */
    private fun startTimeout() {
        this.timedOut = false
        if (this.timeoutTimer != null) {
            this.timeoutTimer!!.cancel()
        }
        this.timeoutTimer = TimeoutTimer(this)
        this.timeoutTimer!!.start()
    }

    fun cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer!!.cancel()
        }
    }

    fun isReady(): Boolean {
        return platformAd != null && platformAd!!.isReady()
    }

    fun startTimeoutAsync() {
        MainThreadExecutor.post {
            startTimeout()
        }
    }

    /**
     * isLoading chooses the failure path: true reports onShowFailure with the placement, false
     * reports onBidFailure.
     */
    fun loadAd(listener: AdController, isLoading: Boolean) {
        loading = isLoading
        this.listener = listener
        val business = if (config == null) null else config.business

        if (business == null) {
            if (isLoading) {
                listener.onShowFailure(
                    999999,
                    StringCipher.decrypt("", ""),
                    placement,
                )
            } else {
                listener.onBidFailure(
                    999999,
                    StringCipher.decrypt("", ""),
                )
            }
            Logger.log(StringCipher.decrypt("", ""))
            return
        }
        // The config's adPosition, not unitId, is the id passed to the platform load.
        val adPosition = if (config == null) null else config.adPosition

        val network = AdShowManager.getBusinessMap()[business]
        if (network == null) {
            if (isLoading) {
                listener.onShowFailure(
                    999999,
                    StringCipher.decrypt("", "") + business,
                    placement,
                )
            } else {
                listener.onBidFailure(
                    999999,
                    StringCipher.decrypt("", "") + business,
                )
            }
            Logger.log(StringCipher.decrypt("", "") + business)
            return
        }

        // unitId serves as the findPlatform action key. If it matches no format, platformAd stays
        // null and no load or callback follows.
        this.platformAd = network.findPlatform(this.unitId)
        val eventForwarder = AdEventReporter(business, this, listener)
        if (platformAd != null) {
            platformAd!!.load(adPosition!!, eventForwarder)
        }
    }

    /**
     * A ready ad is shown at once after its timer stops. Otherwise the timeout is armed and the
     * platform reloads with its stored placement and listener.
     */
    fun switchPlacement(newPlacement: String) {
        this.placement = newPlacement
        if (isReady()) {
            this.loading = false
            if (timeoutTimer != null) {
                timeoutTimer!!.cancel()
            }
            if (platformAd != null) {
                platformAd!!.show(newPlacement)
            }
        } else {
            this.startTimeoutAsync()
            this.loading = true
            if (platformAd != null) {
                platformAd!!.load(platformAd!!.placement, platformAd!!.listener)
            }
        }
    }

    class TimeoutTimer(private val ad: AdSlot) :
        CountDownTimer(5000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}

        /**
         * Fires 5 s after startTimeout, reports through the slot's current listener, then
         * dismisses the loading UI on the main thread.
         */
        override fun onFinish() {
            ad.loading = false
            ad.timedOut = true
            if (ad.listener != null) {
                ad.listener!!.onShowFailure(
                    999999,
                    StringCipher.decrypt("", ""),
                    ad.placement,
                )
            }
            SdkBootstrap.dismissLoadingOnMain()
        }
    }
}
