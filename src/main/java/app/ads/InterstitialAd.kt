package app.ads

import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.events.AdState
import ad.events.BaseAd
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import text.StringLookup

class InterstitialAd : BaseAd(), LevelPlayInterstitialListener {

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun load(placement: String?, listener: AdListener2?) {
        this.placement = placement
        this.listener = listener
        if (isReady()) {
            Logger.log(StringLookup.decode("", ""))
            return
        }
        if (state == AdState.LOADING) {
            Logger.log(StringLookup.decode("", ""))
            return
        }

        startTimeoutAsync()
        state = AdState.LOADING
        loadStartTime = System.currentTimeMillis()

        val activity: Activity? = SdkBootstrap.currentActivityRef.get()
        if (activity != null) {
            MainThreadExecutor.execute { IronSource.loadInterstitial() }
            listener?.onLoadStarted()
        } else {
            cancelTimer()
            listener?.let {
                AdListener2.AdEvents.notifyLoadFailed(
                    it, 999999, StringLookup.decode("", ""), 4
                )
            }
        }
    }

    override fun show(placement: String) {
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            listener?.let {
                AdListener2.AdEvents.notifyShowFailed(
                    it, 999999, StringLookup.decode("", ""), null, 4
                )
            }
        }
    }

    override fun reload() {
        load(placement, listener)
    }

    override fun isReady(): Boolean {
        val ready = IronSource.isInterstitialReady()
        if (ready) state = AdState.READY
        return ready
    }

    override fun onAdClosed(adInfo: AdInfo) {
        cancelTimer()
        state = AdState.IDLE
        listener?.onClosed(StringLookup.decode("", ""))
        listener?.onDismissed(true, StringLookup.decode("", ""))
    }

    override fun onAdShowSucceeded(adInfo: AdInfo) {
        cancelTimer()
        listener?.onPresented(StringLookup.decode("", ""))
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo) {
        cancelTimer()
        state = AdState.IDLE
        listener?.let {
            AdListener2.AdEvents.notifyShowFailed(
                it, ironSourceError?.errorCode, ironSourceError?.errorMessage, null, 4
            )
        }
    }

    override fun onAdClicked(adInfo: AdInfo) {
        listener?.onClicked(StringLookup.decode("", ""))
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
        cancelTimer()
        state = AdState.IDLE
        listener?.onLoadFailed(
            ironSourceError?.errorCode,
            ironSourceError?.errorMessage,
            AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime)
        )
    }

    override fun onAdOpened(adInfo: AdInfo) {
        cancelTimer()
    }

    override fun onAdReady(adInfo: AdInfo) {
        cancelTimer()
        state = AdState.READY
        listener?.onLoaded(this, AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }
}
