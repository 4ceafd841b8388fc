/*
 * Picks and triggers ad display for interstitial, card, banner and reward-video formats, using id
 * lists from RemoteConfigManager, readiness checks in AdScheduler and the networks registered
 * here. init must run first: it fills configMap (ad id to business config) and businessMap
 * (business name to network), which the fallback pass of the interstitial and reward methods
 * reads. Each of those methods walks its ids in order, stops at the first one it can hand to
 * AdScheduler, and otherwise reports failure through SdkBootstrap.callback and TrackingHelper.
 * Banner and card display share the isBannerShowing, retryNeeded and bannerSlotId state, and the
 * interstitial, card and reward methods end with verifyAppSetup, which can throw.
 */
package ad.callback

import android.app.Activity
import app.ads.IronSourceAdapter
import ad.config.RemoteConfigManager
import ad.crypto.StringCipher
import ad.events.AdNetwork
import ad.events.AdPlatform
import ad.events.AdPlatformFactory
import ads.sdk.AdErrorCode
import ads.sdk.Logger
import ads.sdk.TrackingHelper
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.BusinessBean
import com.example.ad_lib.sdk.bean.SDKConfig

object AdShowManager {

    // 业务标识 -> 广告适配器映射
    private val businessMap = LinkedHashMap<String, AdNetwork>()

    // 广告ID -> 配置映射
    val configMap = LinkedHashMap<String, AdConfigBean>()

    /**
     * Volatile so a write on one thread is seen by reads on another. showBanner sets it before the
     * outcome is known, so it stays true even on showBanner's failure branch; only removeBanner
     * clears it.
     */
    @Volatile
    private var isBannerShowing = false
    /**
     * Set by showCardAd when it tears down a visible banner; retryPendingBanner consumes it only
     * while isBannerShowing is also true.
     */
    var retryNeeded = false

    fun init(context: Activity, sdkConfig: SDKConfig, factory: AdPlatformFactory) {
        // 初始化广告配置信息
        configMap.apply {
            // Clearing first makes a repeated init replace, not add to, the earlier entries.
            clear()
            put(
                StringCipher.decode("", ""),
                AdConfigBean(StringCipher.decode("", ""), StringCipher.decode("", ""), StringCipher.decode("", ""), "")
            )
            put(
                StringCipher.decode("", ""),
                AdConfigBean(StringCipher.decode("", ""), StringCipher.decode("", ""), StringCipher.decode("", ""), "")
            )
            put(
                StringCipher.decode("", ""),
                AdConfigBean(StringCipher.decode("", ""), StringCipher.decode("", ""), StringCipher.decode("", ""), "")
            )
            put(
                StringCipher.decode("", ""),
                AdConfigBean(StringCipher.decode("", ""), StringCipher.decode("", ""), StringCipher.decode("", ""), "")
            )
            put(
                StringCipher.decode("", ""),
                AdConfigBean(StringCipher.decode("", ""), StringCipher.decode("", ""), StringCipher.decode("", ""), "")
            )
            put(
                StringCipher.decode("", ""),
                AdConfigBean(StringCipher.decode("", ""), StringCipher.decode("", ""), StringCipher.decode("", ""), "")
            )
        }.map {
            // apply returns the map itself, so map visits every entry once just to log its
            // business and type; the list it builds is dropped.
            Logger.log(StringCipher.decode("", "") + it.value.business + StringCipher.decode("", "") + it.value.type + "]")
        }

        // 初始化广告业务实例
        arrayListOf(
            BusinessBean(StringCipher.decode("", ""), sdkConfig.isAppKey.trim()),
            BusinessBean(StringCipher.decode("", ""), ""),
            BusinessBean(StringCipher.decode("", ""), "")
        ).forEach { config ->
            val adInstance: AdNetwork? = factory.getPlatform(config.name)
            // A null from getPlatform skips both opening and registration, so that business never
            // reaches businessMap. Only the first business is given the trimmed key from
            // sdkConfig.
            adInstance?.openAd(context, config.appKey)
            adInstance?.let { businessMap[config.name] = it }
        }
    }

    fun showInterstitial() {
        var isSuccess = false
        val interstitialIds = RemoteConfigManager.getInterstitialIds()

        // A null or empty list reports failure at once; verifyAppSetup still runs before the
        // return.
        if (interstitialIds.isNullOrEmpty()) {
            val err = StringCipher.decode("", "")
            Logger.log(err)
            SdkBootstrap.callback?.onInterstitialShowFail(err)
            TrackingHelper.trackEventWithTypeOne(
                AdErrorCode.LOAD_ERR_UNKNOWN,
                0F,
                999999,
                err
            )
            SdkBootstrap.dismissLoadingOnMain()
            verifyAppSetup()
            return
        }

        // First pass: ids are tried in remote order, one decoded id is always skipped, unready ids
        // are skipped, and the first ready id is sent and ends the loop. Example: with ids [x, y,
        // z] where only y and z are ready, y is sent and z is never checked.
        for (id in interstitialIds) {
            // Remote entries are codes; fromCode yields the ad id used as the key for AdScheduler
            // and configMap.
            val adId = StringCodes.fromCode(id)

            if (StringCipher.decode("", "") == adId) {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                continue
            }
            // 未初始化
            else if (!AdScheduler.isAdReady(adId)) {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                continue
            }
            else {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                AdScheduler.sendAdMessage(adId, StringCipher.decode("", ""))
            }
            // Reached only from the else branch, since the other two branches continue.
            isSuccess = true
            break
        }

        // Second pass, only when nothing was ready: the first id whose business network reports
        // isShowing() true is loaded through AdScheduler instead.
        if (!isSuccess) {
            for (id in interstitialIds) {
                val adId = StringCodes.fromCode(id)
                // An id absent from configMap gives a null business; businessMap holds only String
                // keys, so containsKey is false and the id is skipped.
                val business = configMap[adId]?.business
                // 未找到业务配置
                if (!businessMap.containsKey(business)) {
                    continue
                }
                // 广告未展示
                else if (businessMap[business]?.isShowing() != true) {
                    continue
                }

                // 触发错误
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                AdScheduler.loadAd(adId, StringCipher.decode("", ""))
                isSuccess = true
                break
            }
        }

        // Both passes found nothing; the report matches the empty-list case, with 0F and 999999
        // passed unchanged.
        if (!isSuccess) {
            val err = StringCipher.decode("", "")
            Logger.log(err)

            SdkBootstrap.callback?.onInterstitialShowFail(err)
            TrackingHelper.trackEventWithTypeOne(
                AdErrorCode.LOAD_ERR_UNKNOWN,
                0F,
                999999,
                err
            )
            SdkBootstrap.dismissLoadingOnMain()
        }
        // Runs on success and failure alike; if it throws, the exception leaves this method after
        // the callback has already fired.
        verifyAppSetup()
    }

    fun showCardAd() {
        // A visible banner is removed before a card is shown, and retryNeeded records that
        // retryPendingBanner may bring it back.
        if (isBannerShowing) {
            retryNeeded = true
            removeBanner()
        }

        var isSuccess = false
        val cardIds = RemoteConfigManager.getCardIds()

        if (cardIds.isNullOrEmpty()) {
            val err = StringCipher.decode("", "")
            Logger.log(err)
            SdkBootstrap.callback?.onCardAdShowFail(err)
            TrackingHelper.trackStatusEvent(err)
            SdkBootstrap.dismissLoadingOnMain()
            verifyAppSetup()
            return
        }

        // Ids equal to one decoded marker go through AdScheduler, ids equal to a second marker go
        // to CardAdManager, and any other id is logged and skipped.
        for (id in cardIds) {
            val adId = StringCodes.fromCode(id)
            if (StringCipher.decode("", "") != adId) {
                // 该类型交由 CloudConfigService 展示，成功后仍继续遍历
                if (StringCipher.decode("", "") == adId) {
                    // A ready card sets isSuccess but does not break, so a later scheduler id that
                    // is ready is also sent before the loop ends.
                    if (CardAdManager.isConfigReady()) {
                        val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                        Logger.log(msg)
                        CardAdManager.showCard()
                        isSuccess = true
                        continue
                    }
                    val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                    Logger.log(msg)
                    continue
                }
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                continue
            }
            // 广告未初始化
            else if (!AdScheduler.isAdReady(adId)) {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                continue
            }
            else {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                AdScheduler.sendAdMessage(adId, StringCipher.decode("", ""))
            }
            isSuccess = true
            break
        }

        // Card failures use onCardAdShowFail and trackStatusEvent rather than the interstitial
        // tracking call.
        if (!isSuccess) {
            val err = StringCipher.decode("", "")
            Logger.log(err)
            SdkBootstrap.callback?.onCardAdShowFail(err)
            TrackingHelper.trackStatusEvent(err)
            SdkBootstrap.dismissLoadingOnMain()
        }
        verifyAppSetup()
    }

    /**
     * Kept so retryPendingBanner can re-show the same slot; read through getBannerId.
     */
    private var bannerSlotId: Int = 0

    fun showBanner(slotId: Int) {
        // A visible card is removed first. If that leads retryPendingBanner back into showBanner,
        // the nested call stops there, because retryNeeded was cleared before it.
        if (CardAdManager.adVisible) {
            retryPendingBanner()
        }
        // Stored before any readiness check, so these hold the last requested slot whichever
        // branch follows.
        bannerSlotId = slotId
        isBannerShowing = true

        // Order matters: a ready banner is sent; otherwise one is loaded only while
        // IronSourceAdapter reports it is showing; otherwise failure is reported without
        // dismissing loading.
        if (AdScheduler.isAdReady(StringCipher.decode("", ""))) {
            val err = StringCipher.decode("", "")
            Logger.log(Logger.tag, err)
            AdScheduler.sendAdMessage(StringCipher.decode("", ""), StringCipher.decode("", ""))
        } else if (IronSourceAdapter.isShowing()) {
            val err = StringCipher.decode("", "")
            Logger.log(Logger.tag, err)
            AdScheduler.loadAd(StringCipher.decode("", ""), StringCipher.decode("", ""))
        } else {
            val err = StringCipher.decode("", "")
            Logger.log(Logger.tag, err)
            SdkBootstrap.callback?.onBannerShowFail(err)
            TrackingHelper.trackSimpleEventType(AdErrorCode.LOAD_ERR_UNKNOWN)
        }
    }

    fun removeBanner() {
        // Cleared first, so the flag is false even when no instance is found to destroy.
        isBannerShowing = false
        val slots = AdScheduler.loadedAds

        if (slots.containsKey(StringCipher.decode("", ""))) {
            val bannerInstance = slots[StringCipher.decode("", "")]?.platformAd
            // Destroy, tracking and onBannerRemoved happen only for an AdPlatform instance; a null
            // or other platformAd fires nothing.
            if (bannerInstance is AdPlatform) {
                bannerInstance.destroy()
                TrackingHelper.trackSimpleEventType(AdErrorCode.DISMISSED)
                SdkBootstrap.callback?.onBannerRemoved()
            }
        }
    }


    /**
     * Always removes the card ad, then re-shows the banner in the stored slot only when a retry
     * was marked and a banner is still wanted.
     */
    private fun retryPendingBanner() {
        CardAdManager.removeAd()
        if (retryNeeded && isBannerShowing) {
            retryNeeded = false
            showBanner(bannerSlotId)
        }
    }


    /**
     * Same two-pass order as showInterstitial, with its own id list and onRewardVideoShowFail
     * callback.
     */
    fun showRewardVideo() {
        var isSuccess = false
        val rewardVideoIds = RemoteConfigManager.getRewardVideoIds()

        if (rewardVideoIds.isNullOrEmpty()) {
            val err = StringCipher.decode("", "")
            Logger.log(err)
            SdkBootstrap.callback?.onRewardVideoShowFail(err)
            TrackingHelper.trackEventWithTypeOne(
                AdErrorCode.LOAD_ERR_UNKNOWN,
                0F,
                999999,
                err
            )
            SdkBootstrap.dismissLoadingOnMain()
            verifyAppSetup()
            return
        }

        for (id in rewardVideoIds) {
            val adId = StringCodes.fromCode(id)

            if (StringCipher.decode("", "") == adId) {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                continue
            }
            // 未初始化
            else if (!AdScheduler.isAdReady(adId)) {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                continue
            }
            else {
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                AdScheduler.sendAdMessage(adId, StringCipher.decode("", ""))
            }
            isSuccess = true
            break
        }

        if (!isSuccess) {
            for (id in rewardVideoIds) {
                val adId = StringCodes.fromCode(id)
                val business = configMap[adId]?.business
                // 未找到业务配置
                if (!businessMap.containsKey(business)) {
                    continue
                }
                // 广告未展示
                else if (businessMap[business]?.isShowing() != true) {
                    continue
                }

                // 触发错误
                val msg = StringCipher.decode("", "") + adId + StringCipher.decode("", "")
                Logger.log(msg)
                AdScheduler.loadAd(adId, StringCipher.decode("", ""))
                isSuccess = true
                break
            }
        }

        if (!isSuccess) {
            val err = StringCipher.decode("", "")
            Logger.log(err)

            SdkBootstrap.callback?.onRewardVideoShowFail(err)
            TrackingHelper.trackEventWithTypeOne(
                AdErrorCode.LOAD_ERR_UNKNOWN,
                0F,
                999999,
                err
            )
            SdkBootstrap.dismissLoadingOnMain()
        }
        verifyAppSetup()
    }

    /**
     * Returns the live map, so a caller that changes it changes what the fallback passes see.
     */
    fun getBusinessMap(): LinkedHashMap<String, AdNetwork> {
        return businessMap
    }

    fun isBannerShowing(): Boolean {
        return isBannerShowing
    }

    fun getBannerId(): Int {
        return bannerSlotId
    }

    /**
     * A null package list does nothing. Otherwise each entry is trimmed and checked with
     * FoolTools.isCute, and one passing entry is enough; an empty list has none, so it throws.
     * Example: for [" a ", "b"], "a" then "b" are checked, and if neither passes an
     * IllegalArgumentException propagates to the calling show method.
     */
    private fun verifyAppSetup() {
        val processes = SdkBootstrap.foolPackages
        if (processes != null) {
            // 列表中没有任何一项通过校验时抛出异常
            if (!processes.any { pkg ->
                    FoolTools.isCute(SdkBootstrap.application, pkg.trim().toString())
                }) {
                throw IllegalArgumentException(StringCipher.decode("", ""))
            }
            // Logged only after some entry passed.
            Logger.log(StringCipher.decode("", ""))
        }
    }
}
