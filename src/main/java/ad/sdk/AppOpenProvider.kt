/*
 * App-open ad platform built on Google Mobile Ads. load requests an AppOpenAd with the current
 * activity and reports start, success (with elapsed seconds, through onRevenue) or failure
 * (through onBidFailure), keeping the ad and its load time. show attaches a full-screen callback
 * that forwards dismiss, show failure, impression and click with the tag. A loaded ad counts as
 * ready for four hours, and each paid event is reported to tracking, AdManager and Adjust.
 */
package ad.sdk

import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ads.sdk.AdErrorCode
import ads.sdk.TrackingHelper
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import net.syrovel.StringCipher

class AppOpenProvider : AdPlatform() {

    /**
     * Holds the loaded ad until it is shown; null means there is nothing to show.
     */
    var ad: AppOpenAd? = null
    /**
     * Epoch milliseconds of the last successful load, used by the age check in isReady.
     */
    var loadTime: Long = 0

    override fun show(tag: String) {
        val activity = SdkBootstrap.currentActivityRef.get()
        // With no current activity or no fresh ad, show returns without any callback.
        if (activity == null || !this.isReady()) return
        val appOpenAd = this.ad ?: return
        appOpenAd.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing the ad on dismiss or show failure makes isReady false, so the same
                    // ad is not shown again.
                    ad = null
                    listener?.onClose(true, tag)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    ad = null
                    listener?.onShowFailure(adError.code, adError.message, tag)
                }

                override fun onAdShowedFullScreenContent() {}

                override fun onAdImpression() {
                    listener?.onImpression(tag)
                }

                override fun onAdClicked() {
                    listener?.onClick(tag)
                }
            }
        this.ad?.show(activity)
    }

    override fun load(placementId: String?, callback: AdListener2?) {
        // An empty or null id fails at once with a null code and message, and an EMPTY_ID event is
        // tracked.
        if (TextUtils.isEmpty(placementId)) {
            callback?.onBidFailure(null, null)
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.EMPTY_ID, timeIntervalMs = 999999, userName = StringCipher.decrypt("", ""))
            return
        }
        loadStartTime = System.currentTimeMillis()
        val activity = SdkBootstrap.currentActivityRef.get()
        // With no current activity the load stops here with no callback, not even onStart.
        if (activity == null) return
        this.placement = placementId
        listener = callback
        val adRequest = AdRequest.Builder().build()
        AppOpenAd.load(
            activity,
            placementId!!,
            adRequest,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                private fun onPaidEvent(provider: AppOpenProvider, value: AdValue) {
                    // 收益上报：CPM
                    val conversionValue = (value.valueMicros / 1000000.0) * 1000.0
                    TrackingHelper.trackDoubleEvent(
                        conversionValue,
                        4,
                        StringCipher.decrypt("", ""),
                        StringCipher.decrypt("", ""),
                    )

                    AdManager.logAdRevenue(value)
                    // Adjust 收益上报
                    val responseInfo = provider.ad?.getResponseInfo()
                    val loadedAdapterResponseInfo = responseInfo?.loadedAdapterResponseInfo
                    val adjustAdRevenue = AdjustAdRevenue(StringCipher.decrypt("", ""))
                    // Adjust receives revenue in currency units with the ad's currency code, so
                    // 2500 micros becomes 0.0025.
                    adjustAdRevenue.setRevenue(
                        (value.valueMicros.toDouble() / 1000000.0),
                        value.currencyCode
                    )
                    // Falls back to a cipher constant when the loaded adapter's source name is
                    // unavailable.
                    val adSourceName = loadedAdapterResponseInfo?.adSourceName ?: StringCipher.decrypt("", "")
                    adjustAdRevenue.setAdRevenueNetwork(adSourceName)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    this@AppOpenProvider.ad = ad
                    val currentAd = this@AppOpenProvider.ad
                    if (currentAd != null) {
                        // The paid listener is attached at load time, so revenue from a later
                        // impression is still reported.
                        currentAd.setOnPaidEventListener { adValue ->
                            onPaidEvent(
                                this@AppOpenProvider,
                                adValue,
                            )
                        }
                    }
                    this@AppOpenProvider.loadTime = Date().time
                    if (callback != null) {
                        // Success goes through onRevenue with this platform and the load time in
                        // seconds; for example, 1500 ms becomes 1.5.
                        callback.onRevenue(
                            this@AppOpenProvider,
                            AdPlatform.elapsedSeconds(
                                System.currentTimeMillis() - loadStartTime,
                            ),
                        )
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    callback?.onBidFailure(
                        loadAdError.code,
                        loadAdError.message,
                        AdPlatform.elapsedSeconds(
                            System.currentTimeMillis() - loadStartTime,
                        ),
                    )
                }
            },
        )
        // onStart fires once the request has been issued, not when it completes.
        callback?.onStart()
    }

    /**
     * 14400000 ms is four hours; a loaded ad older than that counts as not ready.
     */
    override fun isReady(): Boolean =
        ad != null && Date().time - this.loadTime < 14400000

    override fun destroy() {}
}
