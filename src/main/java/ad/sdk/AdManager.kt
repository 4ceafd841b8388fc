/*
 * Acts as an ad network that supplies only a native platform and lazily starts the Google Mobile
 * Ads SDK. openAd triggers initialization, and its callback sets the initialized flag, logs, asks
 * AdScheduler to check and load ads and records a duration. logAdRevenue converts each paid-event
 * value from micros and sends it to Firebase Analytics. It also accumulates small amounts in
 * EventTracker storage until the total reaches a threshold.
 */
package ad.sdk

import ad.callback.AdScheduler
import ad.events.AdNetwork
import ad.events.AdPlatform
import ad.strings.StringDecoder
import ads.sdk.EventTracker
import ads.sdk.Logger
import ads.sdk.TrackingHelper
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdValue.PrecisionType
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AdManager  : AdNetwork() {
    @JvmField
    var initialized = false
    override fun getAppOpenPlatform(): AdPlatform? = null
    override fun getNativePlatform(): AdPlatform? = NativeAdLoader()
    override fun getBannerPlatform(): AdPlatform? = null
    override fun getInterstitialPlatform(): AdPlatform? = null
    override fun getRewardPlatform(): AdPlatform? = null
    /**
     * Reports whether SDK initialization has completed, not whether an ad is on screen.
     */
    override fun isShowing(): Boolean = initialized
    override fun openAd(activity: Activity, placementId: String) {
        initMobileAds(activity)
    }

    override fun close() {

    }


    @JvmStatic
    fun initMobileAds(context: Context) {
        // The flag is set only inside the callback, so each call made while initialization is
        // still pending calls MobileAds.initialize again.
        if (!initialized) {
            MobileAds.initialize(context) { onInitialized(it) }
        }
    }

    @JvmStatic
    fun onInitialized(status: InitializationStatus) {
        initialized = true
        Logger.log(StringDecoder.decode("", ""))
        AdScheduler.checkAndLoadAds()
        TrackingHelper.trackDuration(StringDecoder.decode("", ""))
    }

    @JvmStatic
    fun logAdRevenue(adValue: AdValue) {
        val firebaseAnalytics = Firebase.analytics
        val revenueMicros = adValue.valueMicros
        // Micros are millionths of the currency unit, so 12_500 micros becomes 0.0125.
        val revenue: Double = revenueMicros / 1_000_000.0

        val params = Bundle()
        params.putDouble(StringDecoder.decode("", ""), revenue)
        params.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

        // Maps the SDK precision constant to a decoded label, and any unrecognised value falls to
        // the else branch.
        val precisionLabel: String = when (adValue.precisionType) {
            PrecisionType.UNKNOWN -> StringDecoder.decode("", "")
            PrecisionType.ESTIMATED -> StringDecoder.decode("", "")
            PrecisionType.PUBLISHER_PROVIDED -> StringDecoder.decode("", "")
            PrecisionType.PRECISE -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        params.putString(StringDecoder.decode("", ""), precisionLabel)
        // Log event to Firebase
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), params)
        /*
           Log accumulated ad revenue once it reaches the threshold
         */
        val storedRevenue = EventTracker.getInstance().getFloat(StringDecoder.decode("", ""))
        val updatedRevenue = revenue.toFloat() + storedRevenue
        // For example, a stored 0.006 plus 0.005 gives 0.011, so that total is logged and storage
        // resets to 0. A stored 0.004 plus 0.005 gives 0.009, which is saved and carried into the
        // next call.
        if (updatedRevenue >= 0.01f) {
            val adRevenueParams = Bundle()
            adRevenueParams.putDouble(StringDecoder.decode("", ""), updatedRevenue.toDouble())
            adRevenueParams.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            firebaseAnalytics.logEvent(StringDecoder.decode("", ""), adRevenueParams)
            EventTracker.getInstance().setFloat(0f, StringDecoder.decode("", ""))
        } else {
            EventTracker.getInstance().setFloat(updatedRevenue, StringDecoder.decode("", ""))
        }

    }


}
