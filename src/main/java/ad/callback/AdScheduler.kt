/*
 * Keeps a map from unit id to slot and tops it up every 45 s on the main-thread handler, creating
 * slots for configured units whose business network reports isShowing. loadAd and sendAdMessage
 * send one looked-up unit id to SplashManager's scene, while other ids reuse a slot through
 * switchPlacement or get a new one. isAdReady follows the same split. showAd routes tracking calls
 * by placement.
 */
package ad.callback

import ad.events.AdSlot
import ads.sdk.AdErrorCode
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.TrackingHelper
import com.example.ad_lib.ad.SplashManager

/** 轮询兜底：每 45s 校验配置并补拉未加载的广告 */
object AdScheduler {
    /**
     * This block runs on first access to the object, which is when the loop starts. It runs before
     * loadedAds is assigned, but it only posts a delayed callback, so the map exists by the time
     * recheckAds runs.
     */
    init {
        // 首次加载时就开始定时检查
        scheduleRecheck()
    }
    /**
     * Insertion-ordered map from unit id to slot. This object only adds to it, in createAd, so
     * once an id is present the poller skips it.
     */
    val loadedAds = LinkedHashMap<String, AdSlot>()
    fun checkAndLoadAds() {
        val configMap = AdShowManager.configMap

        // 已配置但未加载、且所属平台可用的广告位，尝试加载
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")]
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business]
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")]
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business]
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")]
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business]
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")]
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business]
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")]
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business]
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
    }

    // 调度方法
    fun scheduleRecheck() {
        // Posts one callback 45000 ms ahead. recheckAds posts the next one, so each extra call
        // here starts another parallel loop.
        MainThreadExecutor.handler.postDelayed(this::recheckAds, 45000)
    }
    /**
     * The check runs before the repost, so an exception thrown by checkAndLoadAds ends the loop.
     */
    fun recheckAds() {
        Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
        // 检查并加载广告
        checkAndLoadAds()
        // 重新调度下一次检查
        scheduleRecheck()
    }

    fun sendAdMessage(unitId: String, placement: String) {
        // For the splash id, only the scene is stored. For other ids without a slot, the ?. call
        // does nothing.
        if (unitId == StringCipher.StringLookup.lookup("", "")) {
            SplashManager.splashScene = placement
            return
        }
        loadedAds[unitId]?.switchPlacement(placement)
    }

    fun isAdReady(unitId: String): Boolean {
        if (StringCipher.StringLookup.lookup("", "") == unitId) {
            return SplashManager.isSplashAdReady()
        }
        // Returns false both when the key is absent and when the stored slot is null.
        return loadedAds.containsKey(unitId) && loadedAds[unitId]?.isReady() ?: false
    }

    /**
     * isLoading is true from loadAd and false from the poller. A relay is built even when no
     * config exists.
     */
    fun createAd(isLoading: Boolean, unitId: String, placement: String) {
        val eventRelay = AdController(unitId)
        // 查找广告配置
        val configMap = AdShowManager.configMap
        val configBean = configMap[unitId]
        if (configBean != null) {
            val ad = AdSlot(unitId, placement, configBean)
            // The slot is stored after loadAd is called, replacing any earlier slot for the id, so
            // it stays registered even if loading fails.
            ad.loadAd(eventRelay, isLoading)
            // 将广告添加到已加载列表
            loadedAds[unitId] = ad
        } else {
            Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
        }
    }

    /**
     * An existing slot only switches placement and is not reloaded.
     */
    fun loadAd(unitId: String, placement: String) {
        if (unitId == StringCipher.StringLookup.lookup("", "")) {
            SplashManager.splashScene = placement
            return
        }
        if (loadedAds.containsKey(unitId)) {
            loadedAds[unitId]?.switchPlacement(placement)
        } else {
            createAd(true, unitId, placement)
        }
    }

    @JvmStatic
    fun showAd(placement: String?, typeName: String, event: AdErrorCode, floatValue: Float? = 0f, intValue: Int? = 0, message: String? = StringCipher.StringLookup.lookup("", "")) {
        // A null or unmatched placement tracks nothing. typeName becomes 0 if StringCodes does not
        // know it. The last branch passes only the event.
        when (placement) {
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackEventWithValues(event, floatValue, intValue, message, StringCodes.toCode(typeName))
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackEventWithOptionalArgs(event, floatValue, intValue, message, StringCodes.toCode(typeName))
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackTypedEventWithValues(event, floatValue, intValue, message, StringCodes.toCode(typeName))
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackSimpleEventType(event)
        }
    }
}
