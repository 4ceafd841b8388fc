package app.ads

import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.events.AdPlatformBase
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

internal class RewardedVideoAd : AdPlatformBase(), LevelPlayRewardedVideoListener {
    private var rewardGranted = false

    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }

    override fun requestAd(placement: String?, listener: AdListener2?) {
        this.placement = placement
        this.listener = listener
        if (isAdAvailable()) {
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
        setState(AdState.LOADING)
        loadStartTime = System.currentTimeMillis()

        val activity = SdkBootstrap.currentActivityRef!!.get() as? Activity
        if (activity != null) {
            MainThreadExecutor.execute(Runnable { loadRewardedVideo() })
            if (this.listener != null) this.listener!!.onRequested()
        } else {
            cancelTimer()
            if (this.listener != null) {
                AdListener2.AdEvents.reportLoadError(
                    this.listener!!, 999999, StringLookup.lookup(
                        "",
                        ""
                    ), 4
                )
            }
        }
    }

    override fun showAd(placement: String) {
        if (isAdAvailable()) {
            IronSource.showRewardedVideo()
        } else {
            listener?.let {
                AdListener2.AdEvents.reportError(
                    it, 999999, StringLookup.lookup(
                        "",
                        ""
                    )
                )
            }
        }
    }

    override fun reloadAd() {
        requestAd(placement, listener)
    }

    override fun isAdAvailable(): Boolean {
        val available = IronSource.isRewardedVideoAvailable()
        if (available) setState(AdState.READY)
        return available
    }

    override fun onAdAvailable(info: AdInfo?) {
        cancelTimer()
        setState(AdState.READY)
        listener?.onLoaded(this, AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {
        listener?.onClicked(
            StringLookup.lookup(
                "",
                ""
            )
        )
    }

    override fun onAdClosed(info: AdInfo?) {
        cancelTimer()
        if (rewardGranted) {
            if (listener != null) listener!!.onClosed(true,StringLookup.lookup("", ""))
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                reportRewardResult(this)
            }, 300)
        }
    }

    override fun onAdOpened(info: AdInfo?) {
        rewardGranted = false
        cancelTimer()
        listener?.onOpened(
            StringLookup.lookup(
                "",
                ""
            )
        )
        loadStartTime = System.currentTimeMillis()
    }


    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        val logData = StringLookup.lookup(
            "",
            ""
        )
        Logger.log(Logger.tag, logData)
        rewardGranted = true
        listener?.onRewarded(
            StringLookup.lookup(
                "",
                ""
            )
        )
    }

    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) {
        cancelTimer()
        setState(AdState.FAILED)
        val errorCode = error?.errorCode
        val errorMessage = error?.errorMessage
        listener?.let {
            AdListener2.AdEvents.reportError(
                it,
                errorCode,
                errorMessage
            )
        }
    }

    override fun onAdUnavailable() {
        cancelTimer()
        setState(AdState.FAILED)
        listener?.onLoadFailed(999999, StringLookup.lookup(
            "",
            ""
        ), AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    companion object {
        fun reportRewardResult(platform: RewardedVideoAd) {
            val l = platform.listener
            l?.onClosed(platform.rewardGranted, StringLookup.lookup("", ""))
        }


        fun loadRewardedVideo() {
            IronSource.loadRewardedVideo()
        }
    }
}
