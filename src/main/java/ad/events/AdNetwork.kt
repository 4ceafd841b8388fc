/*
 * Abstract ad network that resolves an action key to one of its ad-format platforms. Subclasses
 * supply each format's platform along with opening, closing and showing state. findPlatform checks
 * the key against cipher-produced constants in order and returns the matching platform, or null.
 */
package ad.events

import android.app.Activity
import net.syrovel.StringCipher

/** 广告平台入口，负责按类型分发各广告平台 */
abstract class AdNetwork {
    /**
     * The first matching branch wins. The close key calls close() and then yields null, and any
     * unmatched key also yields null.
     */
    fun findPlatform(action: String): AdPlatform? {
        return when (action) {
            StringCipher.decrypt("", "") -> getInterstitialPlatform()
            StringCipher.decrypt("", "") -> getBannerPlatform()
            StringCipher.decrypt("", "") -> getAppOpenPlatform()
            StringCipher.decrypt("", "") -> getNativePlatform()
            StringCipher.decrypt("", "") -> getRewardPlatform()
            StringCipher.decrypt("", "") -> {
                this.close()
                null
            }

            else -> null
        }
    }

    abstract fun openAd(activity: Activity, placementId: String)

    abstract fun close()

    abstract fun isShowing(): Boolean

    abstract fun getInterstitialPlatform(): AdPlatform?


    abstract fun getRewardPlatform(): AdPlatform?


    abstract fun getNativePlatform(): AdPlatform?
    abstract fun getBannerPlatform(): AdPlatform?
    abstract fun getAppOpenPlatform(): AdPlatform?
}
