/*
 * Drives IronSource's interstitial ad through the AdPlatform lifecycle and registers itself in
 * init as IronSource's interstitial listener. load skips the request when an ad is ready or
 * already loading; otherwise it starts a timeout and queues IronSource.loadInterstitial on the
 * main thread. The listener methods stop the timer, move state between READY and IDLE, and forward
 * events to the stored listener. Readiness comes from IronSource.isInterstitialReady, not a local
 * flag. show displays the ad only when that check passes.
 */
package app.ads

import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.events.AdState
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import text.StringLookup

class InterstitialAd : AdPlatform(), LevelPlayInterstitialListener {

    init {
        // Registration happens at construction, so callbacks that arrive before load stores a
        // listener forward nothing.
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
        // The activity is only checked for presence; loadInterstitial is called without it.
        if (activity != null) {
            MainThreadExecutor.execute { IronSource.loadInterstitial() }
            listener?.onStart()
        } else {
            // Without an activity, the timer and state are reset before the failure is reported,
            // so a later load is not blocked.
            cancelTimer()
            state = AdState.IDLE
            listener?.let {
                it.onBidFailure(
                    999999, StringLookup.decode("", "")
                )
            }
        }
    }

    override fun show(placement: String) {
        // When nothing is ready, the listener gets onShowFailure instead of an ad being displayed.
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            listener?.let {
                it.onShowFailure(
                    999999, StringLookup.decode("", ""), null
                )
            }
        }
    }

    override fun destroy() {
        // destroy releases nothing; it calls load, which returns early if an ad is ready or
        // loading.
        load(placement, listener)
    }

    override fun isReady(): Boolean {
        // isReady also sets state to READY when the SDK reports an ad, which is why load calls it
        // first.
        val ready = IronSource.isInterstitialReady()
        if (ready) state = AdState.READY
        return ready
    }

    override fun onAdClosed(adInfo: AdInfo) {
        cancelTimer()
        state = AdState.IDLE
        // onImpression is sent before onClose(true).
        listener?.onImpression(StringLookup.decode("", ""))
        listener?.onClose(true, StringLookup.decode("", ""))
    }

    override fun onAdShowSucceeded(adInfo: AdInfo) {
        cancelTimer()
        listener?.onShow(StringLookup.decode("", ""))
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo) {
        cancelTimer()
        state = AdState.IDLE
        listener?.let {
            it.onShowFailure(
                ironSourceError?.errorCode, ironSourceError?.errorMessage, null
            )
        }
    }

    override fun onAdClicked(adInfo: AdInfo) {
        listener?.onClick(StringLookup.decode("", ""))
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
        cancelTimer()
        state = AdState.IDLE
        // Unlike the no-activity failure, this call also passes the elapsed load time in seconds.
        listener?.onBidFailure(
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
        // onRevenue here carries the time from load start to ready, converted through
        // AdPlatform.elapsedSeconds.
        listener?.onRevenue(this, AdPlatform.elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }
}
