package ad.callback

import ad.events.AdNetwork
import ad.events.AdSlot
import ads.sdk.AdErrorCode
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.TrackingHelper
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean

/** 轮询兜底：每 45s 校验配置并补拉未加载的广告 */
object AdScheduler {
    init {
        // 首次加载时就开始定时检查
        scheduleRecheck()
    }
    val loadedAds = LinkedHashMap<String, AdSlot>()
    fun checkAndLoadAds() {
        val configMap = AdShowManager.configMap

        // 已配置但未加载、且所属平台可用的广告位，尝试加载
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")] as AdConfigBean?
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business] as AdNetwork?
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")] as AdConfigBean?
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business] as AdNetwork?
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")] as AdConfigBean?
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business] as AdNetwork?
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")] as AdConfigBean?
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business] as AdNetwork?
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
        if (configMap.containsKey(StringCipher.StringLookup.lookup("", "")) && !loadedAds.containsKey(StringCipher.StringLookup.lookup("", ""))) {
            val bean = configMap[StringCipher.StringLookup.lookup("", "")] as AdConfigBean?
            val networkMap = AdShowManager.getBusinessMap()
            if (networkMap.containsKey(bean?.business)) {
                val network = networkMap[bean?.business] as AdNetwork?
                if (network != null && network.isShowing()) {
                    createAd(false, StringCipher.StringLookup.lookup("", ""), StringCipher.StringLookup.lookup("", ""))
                }
            }
        }
    }

    // 调度方法
    fun scheduleRecheck() {
        MainThreadExecutor.handler.postDelayed(this::recheckAds, 45000)
    }
    fun recheckAds() {
        Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
        // 检查并加载广告
        checkAndLoadAds()
        // 重新调度下一次检查
        scheduleRecheck()
    }

    fun sendAdMessage(s: String, placement: String) {
        if (s == StringCipher.StringLookup.lookup("", "")) {
            SplashManager.splashScene = placement
            return
        }
        loadedAds[s]?.switchPlacement(placement)
    }

    fun isAdReady(s: String): Boolean {
        if (StringCipher.StringLookup.lookup("", "") == s) {
            return SplashManager.isSplashAdReady()
        }
        return loadedAds.containsKey(s) && loadedAds[s]?.isReady() ?: false
    }

    fun createAd(z: Boolean, s: String, s2: String) {
        val eventRelay = AdController(s)
        // 查找广告配置
        val configMap = AdShowManager.configMap
        val configBean = configMap[s] as AdConfigBean?
        if (configBean != null) {
            val ad = AdSlot(s, s2, configBean)
            ad.loadAd(eventRelay, z)
            // 将广告添加到已加载列表
            loadedAds[s] = ad
        } else {
            Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
        }
    }

    fun loadAd(s: String, s2: String) {
        if (s == StringCipher.StringLookup.lookup("", "")) {
            SplashManager.splashScene = s2
            return
        }
        if (loadedAds.containsKey(s)) {
            loadedAds[s]?.switchPlacement(s2)
        } else {
            createAd(true, s, s2)
        }
    }

    @JvmStatic
    fun showAd(s: String?, typeName: String, adErrorCode: AdErrorCode, floatValue: Float? = 0f, intValue: Int? = 0, s2: String? = StringCipher.StringLookup.lookup("", "")) {
        when (s) {
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackEventWithValues(adErrorCode, floatValue, intValue, s2, StringCodes.toCode(typeName))
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackEventWithOptionalArgs(adErrorCode, floatValue, intValue, s2, StringCodes.toCode(typeName))
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackTypedEventWithValues(adErrorCode, floatValue, intValue, s2, StringCodes.toCode(typeName))
            StringCipher.StringLookup.lookup("", "") -> TrackingHelper.trackSimpleEventType(adErrorCode)
        }
    }
}
