/*
 * Sets up ironSource mediation for rewarded, interstitial and banner ads and sends each
 * impression's revenue to the app's tracker, Firebase Analytics and Adjust. openAd starts the
 * mediation and ad quality SDKs, and the mediation init callback initSdks marks the network
 * initialized, which isShowing reports, before asking AdScheduler to load ads. Each non-null
 * platform getter builds a new wrapper on every call, while app-open and native return null.
 * onImpressionData handles every impression and also keeps a running revenue total in EventTracker
 * across impressions until it reaches a threshold.
 */
package app.ads

import ad.callback.AdScheduler
import ad.events.AdNetwork
import ad.events.AdPlatform
import ads.sdk.EventTracker
import ads.sdk.Logger
import ads.sdk.TrackingHelper
import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import net.syrovel.StringLookup

object IronSourceAdapter : AdNetwork() {
    /**
     * Set only by initSdks, not by openAd, so the guard in openAd applies only after the SDK has
     * reported that initialization finished.
     */
    private var adInitialized = false

    override fun getAppOpenPlatform(): AdPlatform? {
        return null
    }

    override fun getRewardPlatform(): AdPlatform? {
        // Each new RewardedVideoAd registers itself as the SDK's rewarded listener in its init
        // block.
        return RewardedVideoAd()
    }

    override fun getBannerPlatform(): AdPlatform? {
        return BannerAd()
    }

    override fun getNativePlatform(): AdPlatform? {
        return null
    }

    override fun getInterstitialPlatform(): AdPlatform? {
        return InterstitialAd()
    }

    override fun openAd(activity: Activity, appKey: String) {
        if (adInitialized) {
            return
        }
        // The advertiser id the SDK reports for this activity is reused as the user id.
        val userId = IronSource.getAdvertiserId(activity)
        IronSource.setUserId(userId)
        // Every impression the SDK reports is routed to onImpressionData.
        IronSource.addImpressionDataListener(this::onImpressionData)
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true)
        // initSdks runs when initialization completes; only these three ad units are initialized,
        // matching the three getters that return a platform.
        IronSource.init(activity, appKey, this::initSdks,
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.BANNER
        )
        IronSource.shouldTrackNetworkState(activity, true)
        // Ad quality runs with test mode off and reports its init result to AdQualityListener,
        // which only logs it.
        val adQualityConfig = ISAdQualityConfig.Builder()
            .setTestMode(false)
            .setAdQualityInitListener(AdQualityListener())
            .build()
        IronSourceAdQuality.getInstance().initialize(
            activity, appKey, adQualityConfig
        )
    }

    override fun close() {
    }

    /**
     * Reports whether mediation init has completed, not whether an ad is on screen.
     */
    override fun isShowing(): Boolean {
        return adInitialized
    }

    private fun initSdks() {
        adInitialized = true
        val iData =
            StringLookup.lookup("", "")
        Logger.log(Logger.tag, iData)
        // Ad loading is requested only here, after the SDK has reported that it is ready.
        AdScheduler.checkAndLoadAds()
        val proxyData = StringLookup.lookup("", "")
        TrackingHelper.trackDuration(proxyData)
    }

    /**
     * A null revenue counts as 0.0 throughout. The log line and the app tracker get revenue times
     * 1000, while Firebase and Adjust get the raw value; for example, 0.0025 becomes 2.5 for the
     * first two.
     */
    private fun onImpressionData(impressionData: ImpressionData) {
        val message =
            StringLookup.lookup("", "") +
                    impressionData.adUnit +
                    StringLookup.lookup("", "") +
                    impressionData.instanceName +
                    StringLookup.lookup("", "") +
                    impressionData.adNetwork +
                    StringLookup.lookup("", "") +
                    (impressionData.revenue ?: 0.0) * 1000
        Logger.log(message)
        // ad format code passed to the revenue tracker
        val adUnit = when (impressionData.adUnit) {
            // The branches are checked in order and the first matching string wins; two different
            // strings both map to code 1, and any unmatched ad unit maps to 0.
            StringLookup.lookup("", "") -> {
                3
            }

            StringLookup.lookup("", "") -> {
                1
            }

            StringLookup.lookup("", "") -> {
                2
            }

            StringLookup.lookup("", "") -> {
                1
            }

            StringLookup.lookup("", "") -> {
                6
            }

            else -> {
                0
            }
        }
        // ironSource ad revenue
        TrackingHelper.trackDoubleEvent(
            (impressionData.revenue ?: 0.0) * 1000,
            adUnit,
            impressionData.adNetwork ?: StringLookup.lookup(
                "",
                ""
            ),
            StringLookup.lookup("", "")
        )

        // Firebase analytics ad revenue
        val firebaseAnalytics = Firebase.analytics
        // One bundle is filled once and passed to both logEvent calls below, so both events carry
        // identical parameters.
        val param = Bundle()
        val impressionRevenue = impressionData.revenue ?: 0.0
        param.putString(
            StringLookup.lookup("", ""), StringLookup.lookup(
                "",
                ""
            )
        )
        param.putString(
            StringLookup.lookup("", ""),
            impressionData.adNetwork ?: StringLookup.lookup(
                "",
                ""
            )
        )
        param.putString(
            StringLookup.lookup("", ""),
            impressionData.adUnit ?: StringLookup.lookup(
                "",
                ""
            )
        )
        param.putString(
            StringLookup.lookup("", ""),
            impressionData.instanceName ?: StringLookup.lookup(
                "",
                ""
            )
        )
        param.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
        // Firebase receives the raw revenue, not the value multiplied by 1000.
        param.putDouble(StringLookup.lookup("", ""), impressionRevenue)

        firebaseAnalytics.logEvent(
            StringLookup.lookup("", ""),
            param
        )
        firebaseAnalytics.logEvent(
            StringLookup.lookup("", ""),
            param
        )

        val eventTracker = EventTracker.getInstance()
        // Adds this impression's revenue to a float total kept in EventTracker. Once the total
        // reaches 0.01 it is logged as a separate event and reset to 0; below that it is stored
        // back. For example, a stored 0.006 plus 0.005 gives 0.011, which is logged and reset,
        // while 0.006 plus 0.003 stores 0.009.
        val revenue = eventTracker.getFloat(StringLookup.lookup("", "")) + impressionRevenue.toFloat()
        if (revenue >= 0.01f) {
            val adXParams = Bundle()
            adXParams.putDouble(StringLookup.lookup("", ""), revenue.toDouble())
            adXParams.putString(
                StringLookup.lookup("", ""),
                StringLookup.lookup("", "")
            )
            firebaseAnalytics.logEvent(StringLookup.lookup("", ""), adXParams)
            eventTracker.setFloat(0f, StringLookup.lookup("", ""))
        } else {
            eventTracker.setFloat(revenue, StringLookup.lookup("", ""))
        }

        // Adjust ad revenue
        val adjustAdRevenue = AdjustAdRevenue(StringLookup.lookup("", ""))
        // Here the revenue is passed without the 0.0 fallback used elsewhere, so it can be null.
        adjustAdRevenue.setRevenue(
            impressionData.revenue,
            StringLookup.lookup("", "")
        )
        adjustAdRevenue.setAdRevenueNetwork(
            impressionData.adNetwork ?: StringLookup.lookup(
                "",
                ""
            )
        )
        adjustAdRevenue.setAdRevenueUnit(
            impressionData.adUnit ?: StringLookup.lookup(
                "",
                ""
            )
        )
        adjustAdRevenue.setAdRevenuePlacement(
            impressionData.placement ?: StringLookup.lookup(
                "",
                ""
            )
        )
        Adjust.trackAdRevenue(adjustAdRevenue)
    }
}
