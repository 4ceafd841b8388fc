/*
 * Exposes a network whose only platform is the interstitial one, a new CustomAdSelector per call.
 * openAd starts a config fetch, marks the network as showing and asks the scheduler to check and
 * load ads.
 */
package app.ad.custom

import ad.callback.AdScheduler
import ad.events.AdNetwork
import ad.events.AdPlatform
import android.app.Activity

object CustomAdHandler : AdNetwork() {
    /**
     * Set by openAd and never cleared in this object, since close does nothing.
     */
    private var adShown = false

    override fun openAd(activity: Activity, placement: String) {
        CustomConfigManager.fetchConfig()
        adShown = true
        AdScheduler.checkAndLoadAds()
    }

    override fun isShowing(): Boolean {
        return adShown
    }

    override fun close() {}

    override fun getAppOpenPlatform(): AdPlatform? = null

    override fun getInterstitialPlatform(): AdPlatform? = CustomAdSelector()

    override fun getRewardPlatform(): AdPlatform? = null

    override fun getNativePlatform(): AdPlatform? = null

    override fun getBannerPlatform(): AdPlatform? = null
}
