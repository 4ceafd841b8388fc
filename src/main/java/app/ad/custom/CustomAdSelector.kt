/*
 * Picks one custom ad config by weighted random choice and hands it to an activity for display.
 * load reads the cached ad list from CustomConfigManager and optional weights from remote
 * promotions, and gives each kept entry a half-open range [minRam, maxRam) along a running total.
 * It then draws a number in [0, total) and reports the matching entry through onRevenue, or
 * reports onBidFailure. show needs a selected config, and destroy reloads with the same placement
 * and listener.
 */
package app.ad.custom

import ad.callback.SdkBootstrap
import ad.cipher.StringLookup
import ad.config.RemoteConfigManager
import ad.events.AdListener2
import ad.events.AdPlatform
import ads.sdk.Logger
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.sdk.bean.CustomAdConfig
import net.syrovel.NetworkMonitor
import java.util.Random

class CustomAdSelector : AdPlatform() {
    var selectedAd: CustomAdConfig? = null

    override fun load(placement: String?, listener: AdListener2?) {
        this.placement = placement
        this.listener = listener
        // Cleared first so isReady stays false until this load picks a config, including when it
        // fails.
        this.selectedAd = null
        loadStartTime = System.currentTimeMillis()
        this.listener?.onStart()

        val adCustomList = CustomConfigManager.getAdCustomList()
        val promotions = RemoteConfigManager.getPromotions()
        if (adCustomList == null || adCustomList.isEmpty()) {
            this.listener?.onBidFailure(999999, StringLookup.lookup("", ""), elapsedSeconds(System.currentTimeMillis() - loadStartTime))
            return
        }
        var totalWeight = 0.0
        var cumulative = 0.0
        val processedList = mutableListOf<CustomAdConfig>()
        for (opt in adCustomList) {
            // Without promotions every entry keeps its own weight; for example weights 2 and 3
            // give ranges [0,2) and [2,5).
            if (promotions == null || promotions.isEmpty()) {
                // 远程配置没返回权重
                opt.minRam = cumulative
                cumulative += opt.weight
                opt.maxRam = cumulative
                processedList.add(opt)
                continue
            }
            // With promotions, an entry is kept only when a promotion shares its packName and
            // takes that weight; a packName matching two promotions is added twice with two
            // ranges.
            for (bean in promotions) {
                if (bean.packName == opt.packName) {
                    opt.weight = bean.weight
                    opt.minRam = cumulative
                    cumulative += opt.weight
                    opt.maxRam = cumulative
                    processedList.add(opt)
                }
            }
        }
        // When no entry matched any promotion, every entry falls back to its own weight;
        // cumulative is still zero here because nothing was added.
        if (processedList.isEmpty()) for (opt in adCustomList) {
            opt.minRam = cumulative
            cumulative += opt.weight
            opt.maxRam = cumulative
            processedList.add(opt)
        }
        for (ad in processedList) {
            totalWeight += ad.weight
        }
        Logger.log(StringLookup.lookup("", "") + totalWeight)
        val r = Random().nextDouble() * totalWeight
        Logger.log(StringLookup.lookup("", "") + r)
        // With a total weight of zero, r is 0 and every range [0,0) is empty, so the final
        // onBidFailure is reached.
        for (config in processedList) {
            if (r >= config.minRam && r < config.maxRam) {
                this.selectedAd = config
                Logger.log(StringLookup.lookup("", "") + this.selectedAd)
                this.listener?.onRevenue(this, elapsedSeconds(System.currentTimeMillis() - loadStartTime))
                return
            }
        }
        this.listener?.onBidFailure(999999, StringLookup.lookup("", ""), elapsedSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun show(placement: String) {
        if (!NetworkMonitor.isConnected()) {
            destroy()
        }

        val context = SdkBootstrap.currentActivityRef.get()

        if (context != null && isReady()) {
            WCustomAdActivity.Launcher.start(context, placement, this, this.selectedAd!!)
        } else {
            listener?.onShowFailure(999999, StringLookup.lookup("", ""))
        }
    }

    override fun destroy() {
        load(this.placement, this.listener)
    }

    override fun isReady(): Boolean {
        return selectedAd != null
    }
}
