/*
 * Loads a Google native ad for one ad unit and reports the start, load, failure, impression and
 * click to the AdListener2 it is handed. show passes the loaded ad to CardAdManager's card.
 * placement, listener, state and loadStartTime are not declared here, so they come from
 * AdPlatform. Each load resets them, so a later show, destroy or ad event uses the latest values.
 */
package ad.sdk

import ad.callback.CardAdManager
import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.events.AdState
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/** The Google native-ad platform: loads a native ad for its ad unit; showing it puts it in CardAdManager's card. */
class NativeAdLoader : AdPlatform() {
    /**
     * Set when an ad arrives. isReady looks only at this, so it stays true after a show until
     * clearNativeAd runs.
     */
    var nativeAd: NativeAd? = null

    override fun load(placementId: String?, callback: AdListener2?) {
        // placement and listener are stored before the checks, so even a refused load leaves
        // destroy able to try again with them.
        placement = placementId
        listener = callback
        val activity = SdkBootstrap.currentActivityRef.get()
        if (activity == null || placementId.isNullOrEmpty()) {
            // 999999 is this class's own code, and no elapsed time is passed, unlike the load
            // failure below.
            callback?.onBidFailure(999999, "no activity or ad unit for the native ad")
            return
        }
        state = AdState.LOADING
        // Both timed callbacks below measure their elapsed seconds from this moment.
        loadStartTime = System.currentTimeMillis()
        AdLoader.Builder(activity, placementId)
            .forNativeAd { ad ->
                nativeAd = ad
                state = AdState.READY
                // Each paid event's value goes to AdManager.logAdRevenue, apart from onRevenue,
                // which carries the load time.
                ad.setOnPaidEventListener { value -> AdManager.logAdRevenue(value) }
                listener?.onRevenue(this, elapsedSeconds(System.currentTimeMillis() - loadStartTime))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A failed load returns to IDLE, not FAILED.
                    state = AdState.IDLE
                    listener?.onBidFailure(error.code, error.message, elapsedSeconds(System.currentTimeMillis() - loadStartTime))
                }

                override fun onAdImpression() {
                    listener?.onImpression(placement)
                }

                override fun onAdClicked() {
                    listener?.onClick(placement)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
        // Reached only when a load was actually started, because the early return above skips it.
        callback?.onStart()
    }

    override fun show(placementId: String) {
        val activity = SdkBootstrap.currentActivityRef.get()
        // Fails when the Activity is gone or no ad has arrived, using the same 999999 code as a
        // refused load.
        if (activity == null || !isReady()) {
            listener?.onShowFailure(999999, "no native ad loaded", placementId)
            return
        }
        // placement changes only once the show goes ahead, so later impressions and clicks report
        // the shown placement.
        placement = placementId
        CardAdManager.showNativeAd(activity, this)
        listener?.onShow(placementId)
    }

    override fun isReady(): Boolean = nativeAd != null

    /** Loads the next ad, as the other platforms do. */
    override fun destroy() {
        // Does not free nativeAd: it starts a new load with the last placement and listener, and
        // the arriving ad replaces nativeAd.
        load(placement, listener)
    }

    /** Frees the shown ad. */
    fun release() {
        // The reference is kept, so isReady stays true until clearNativeAd.
        nativeAd?.destroy()
    }

    fun clearNativeAd() {
        // This is the only place that makes isReady false again.
        nativeAd = null
        state = AdState.IDLE
    }
}
