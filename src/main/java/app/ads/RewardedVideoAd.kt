/*
 * Wraps ironSource rewarded video as an AdPlatform and relays SDK callbacks to the AdListener2
 * passed to load. Creating an instance registers it as the SDK's rewarded listener. The state
 * moves to LOADING in load, to READY when an ad is available, and to FAILED when no ad is
 * available or a show fails. A timeout starts at load, and most callbacks cancel it. rewardGranted
 * is reset when an ad opens and set on reward, and it decides what onClose reports.
 */
package app.ads

import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.events.AdState
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import net.syrovel.StringLookup

internal class RewardedVideoAd : AdPlatform(), LevelPlayRewardedVideoListener {
    /**
     * Cleared in onAdOpened, set in onAdRewarded, and read when the ad closes.
     */
    private var rewardGranted = false

    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }

    /**
     * Stores placement and listener first, so even a call that returns early replaces the listener
     * that later callbacks use. An ad that is already available or a load already in flight only
     * produces a log line; otherwise the timeout starts, the state becomes LOADING and the start
     * time is recorded for elapsed-time reports.
     */
    override fun load(placement: String?, listener: AdListener2?) {
        this.placement = placement
        this.listener = listener
        if (isReady()) {
            val logData = StringLookup.lookup("", "")
            Logger.log(Logger.tag, logData)
            return
        }
        if (state == AdState.LOADING) {
            val logData = StringLookup.lookup("", "")
            Logger.log(Logger.tag, logData)
            return
        }
        startTimeoutAsync()
        state = AdState.LOADING
        loadStartTime = System.currentTimeMillis()

        // The !! throws if currentActivityRef is null. With an activity, the SDK load is posted to
        // the main thread; without one, the timer is cancelled, the state returns to IDLE and the
        // listener gets bid failure code 999999.
        val activity = SdkBootstrap.currentActivityRef!!.get() as? Activity
        if (activity != null) {
            MainThreadExecutor.execute { loadRewardedVideo() }
            if (this.listener != null) this.listener!!.onStart()
        } else {
            cancelTimer()
            state = AdState.IDLE
            if (this.listener != null) {
                this.listener!!.onBidFailure(
                    999999, StringLookup.lookup(
                        "",
                        ""
                    )
                )
            }
        }
    }

    override fun show(placement: String) {
        // Shows only when isReady confirms that the SDK has an ad; otherwise the listener gets
        // show failure code 999999.
        if (isReady()) {
            IronSource.showRewardedVideo()
        } else {
            listener?.let {
                it.onShowFailure(
                    999999, StringLookup.lookup(
                        "",
                        ""
                    )
                )
            }
        }
    }

    /**
     * Instead of releasing anything, destroy starts a new load with the stored placement and
     * listener.
     */
    override fun destroy() {
        load(placement, listener)
    }

    /**
     * Asks the SDK on each call and raises the state to READY when an ad is available; a false
     * result leaves the state unchanged.
     */
    override fun isReady(): Boolean {
        val available = IronSource.isRewardedVideoAvailable()
        if (available) state = AdState.READY
        return available
    }

    override fun onAdAvailable(info: AdInfo?) {
        cancelTimer()
        state = AdState.READY
        // Availability is reported through onRevenue, together with the seconds elapsed since the
        // load started.
        listener?.onRevenue(this, AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {
        listener?.onClick(
            StringLookup.lookup(
                "",
                ""
            )
        )
    }

    override fun onAdClosed(info: AdInfo?) {
        cancelTimer()
        // With a reward already granted, onClose(true, ...) fires at once. Otherwise
        // reportRewardResult runs 300 ms later on the main thread and reads rewardGranted at that
        // moment, so a reward callback that arrives within the delay is still reported as true.
        if (rewardGranted) {
            if (listener != null) listener!!.onClose(true,StringLookup.lookup("", ""))
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                reportRewardResult(this)
            }, 300)
        }
    }

    override fun onAdOpened(info: AdInfo?) {
        rewardGranted = false
        cancelTimer()
        listener?.onShow(
            StringLookup.lookup(
                "",
                ""
            )
        )
        // Restarts the clock when the ad opens, so later elapsed-time reports count from this
        // point.
        loadStartTime = System.currentTimeMillis()
    }


    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        val logData = StringLookup.lookup(
            "",
            ""
        )
        Logger.log(Logger.tag, logData)
        rewardGranted = true
        // The reward is passed to the listener as onImpression.
        listener?.onImpression(
            StringLookup.lookup(
                "",
                ""
            )
        )
    }

    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) {
        cancelTimer()
        state = AdState.FAILED
        // A null error passes a null code and a null message.
        val errorCode = error?.errorCode
        val errorMessage = error?.errorMessage
        listener?.let {
            it.onShowFailure(
                errorCode,
                errorMessage
            )
        }
    }

    override fun onAdUnavailable() {
        cancelTimer()
        state = AdState.FAILED
        // Reports code 999999 with the seconds elapsed since loadStartTime.
        listener?.onBidFailure(999999, StringLookup.lookup(
            "",
            ""
        ), AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    companion object {
        /**
         * Reports the reward flag as it stands when this runs, not as it stood at close.
         */
        fun reportRewardResult(platform: RewardedVideoAd) {
            val l = platform.listener
            l?.onClose(platform.rewardGranted, StringLookup.lookup("", ""))
        }


        fun loadRewardedVideo() {
            IronSource.loadRewardedVideo()
        }
    }
}
