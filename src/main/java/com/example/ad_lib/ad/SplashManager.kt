/*
 * Shows an app-open ad at app start, gated by a rules list from RemoteConfigManager and by
 * counters kept through EventTracker. init registers the object as a process lifecycle observer,
 * so each foreground start runs onMoveToForeground. That method bumps a start counter and checks
 * the rules, then either preloads an ad or assigns splashScene to request a show. The splashScene
 * setter shows a ready ad after a short delay or loads one; loadSplash picks an ad id round-robin
 * and attaches a listener. The listener updates the shared splashAd and isAdShowing state and
 * forwards results to SdkBootstrap.callback.
 */
package com.example.ad_lib.ad

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import ad.callback.SdkBootstrap
import ad.callback.StringCodes
import cipher.StringLookup
import ad.config.RemoteConfigManager
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.sdk.AdManager
import ad.sdk.AppOpenProvider
import ads.sdk.AdErrorCode
import ads.sdk.EventTracker
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.TrackingHelper

object SplashManager : LifecycleObserver {
    /**
     * Holds at most one ad; loadSplash replaces it and the close and show-failure callbacks set it
     * to null.
     */
    var splashAd: AppOpenProvider? = null
    /**
     * Set true on impression and false on close or show failure; while true, onMoveToForeground
     * only logs and tracks, so a start caused by returning from the ad does not queue another one.
     */
    var isAdShowing = false

    var splashScene: String = StringLookup.decode("", "")
        set(value) {
            field = value
            if (StringLookup.decode("", "") == field && SdkBootstrap.isRemoveAd()) {
                Logger.log(StringLookup.decode("", ""))
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_SHOW_FAIL, null, 999999, StringLookup.decode("", ""))
            } else if (isSplashAdReady()) {
                val delayMillis = 300
                MainThreadExecutor.handler.postDelayed({ showSplash(value) }, delayMillis.toLong())
            } else {
                // With preload true, the listener's onRevenue assigns splashScene again, which
                // reruns this setter and shows the ad once it is ready.
                loadSplash(true)
            }
        }

    /**
     * Clearing lets the next loadSplash pass its ready check and build a new provider.
     */
    fun clearSplashAd() {
        splashAd = null
    }

    fun isSplashAdReady(): Boolean {
        return splashAd != null && splashAd!!.isReady()
    }

    /**
     * Call this before relying on foreground handling: addObserver brings a new observer up to the
     * current lifecycle state, so if the process has already started, ON_START is delivered at
     * once and onMoveToForeground can run right away.
     */
    fun init() {
        // 1. Initialize AdManager
        val context = SdkBootstrap.application
        AdManager.initMobileAds(context)

        // 2. Observe Process Lifecycle
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.APP_START)

        val eventTracker = EventTracker.getInstance()
        val key = StringLookup.decode("", "")
        // The start count goes up on every start, even when a later check returns early, so
        // skipped starts still move the offset and cycle arithmetic.
        val currentCount = eventTracker.prefs.getInt(key, 0) + 1

        val tag = Logger.tag
        Logger.log(tag, StringLookup.decode("", "") + currentCount)
        EventTracker.getInstance().saveInt(currentCount, StringLookup.decode("", ""))

        if (isAdShowing) {
            Logger.log(tag, StringLookup.decode("", ""))
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, 999999, StringLookup.decode("", ""))
            return
        }

        // Load the config params if missing
        if (RemoteConfigManager.splashRules == null) {
            // The rules are filled in from the bundled config asset only when nothing has been
            // loaded yet.
            val configStr = RemoteConfigManager.readConfigAsset()
            RemoteConfigManager.loadSplashRules(configStr)
        }

        // Configuration Parsing
        val adParams: List<Number?>? = RemoteConfigManager.splashRules

        // Ensure we have enough params (Need 4 items: Mode, Offset, CycleEnabled, Threshold)
        if (adParams == null || adParams.size < 4) {
            Logger.log(tag, StringLookup.decode("", ""))
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, 999999, StringLookup.decode("", ""))
            return
        }

        Logger.log(tag, StringLookup.decode("", "") + adParams)

        // Parse Parameters
        // param0: Ad Mode (0 = Disabled)
        val adModeInt = adParams.get(0)!!.toInt()
        // param1: Offset (Skip first N starts)
        val adOffset = adParams.get(1)!!.toInt()
        // param2: Cycle Enabled (0 = Standard, otherwise Repeat/Loop)
        val enableCycle = adParams.get(2)!!.toInt()
        // param3: Show limit (Max shows if cycling)
        val maxDailyLimit = adParams.get(3)!!.toInt()

        // Check Logic
        if (adModeInt == 0) {
            // A mode of 0 turns off splash ads for this start and does not preload one.
            Logger.log(tag, StringLookup.decode("", ""))
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, 999999, StringLookup.decode("", ""))
            return
        }

        // Logic: Offset check
        if (adOffset != 0 && currentCount < adOffset + 1) {
            // Example: with offset 2, starts 1 and 2 are skipped with a preload, and start 3 is
            // the first that can show. An offset of 0 skips this check.
            Logger.log(tag, StringLookup.decode("", "") + adOffset + StringLookup.decode("", "") + currentCount)

            // Pre-load ad for future opens
            loadSplash(false)
            return
        }

        // Logic: Cycle/Repeat check
        // If Cycle is enabled, we check if current opening matches the offset pattern
        if (enableCycle != 0) {
            // Example: offset 2 gives offsetPlus 3, so starts 3, 6, 9 show and start 4 has
            // remainder 1 and only preloads. With offset 0, offsetPlus is 1, the remainder is
            // always 0, and every start shows.
            val offsetPlus = adOffset + 1
            // Check if it's the first open
            if (currentCount != offsetPlus) {
                // Check subsequent cycles: (Current - Offset - 1) % (Offset + 1) == 0
                val remainder = (currentCount - adOffset - 1) % offsetPlus
                if (remainder != 0) {
                    Logger.log(tag, StringLookup.decode("", "") + enableCycle + StringLookup.decode("", "") + remainder)
                    loadSplash(false)
                    return
                }
            }
        }

        // Logic: Show limit check (if cycled)
        if (enableCycle != 0) {
            // This reads the count that onImpression increments under EventTracker.shownKey;
            // nothing here resets it.
            val dailyShowCount = EventTracker.getInstance().prefs.getInt(EventTracker.shownKey, 0)
            val limitReached = (dailyShowCount >= maxDailyLimit)

            // Once the limit is reached the method returns without preloading, so no ad is loaded
            // for later starts.
            if (limitReached) {
                Logger.log(tag, StringLookup.decode("", "") + maxDailyLimit + StringLookup.decode("", "") + dailyShowCount)
                return
            }
        }

        // All checks passed, show the ad
        Logger.log(tag, StringLookup.decode("", ""))
        // Assigning the scene is what triggers the show or load, through the setter.
        splashScene = StringLookup.decode("", "")
    }

    /**
     * Does nothing when no ad is held; the delayed post from the setter can run after splashAd has
     * been cleared.
     */
    fun showSplash(placement: String) {
        if (splashAd != null) {
            splashAd!!.show(placement)
        }
    }

    // Loads a new ad without showing it once loaded
    fun reloadSplash() {
        loadSplash(false)
    }

    /**
     * Preload controls only whether onRevenue reassigns splashScene. When an ad is not yet ready,
     * any provider already held is replaced, not reused.
     */
    fun loadSplash(preload: Boolean) {
        // Don't load new ad if one is already ready
        if (splashAd != null && splashAd!!.isReady()) {
            Logger.log(StringLookup.decode("", ""))
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, 999999, StringLookup.decode("", ""))
            return
        }

        // Get IDs
        val splashIdList = RemoteConfigManager.getSplashIds()

        // A null or empty id list stops the load and leaves splashAd unchanged.
        if (splashIdList == null || splashIdList.isEmpty()) {
            Logger.log(StringLookup.decode("", ""))
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, 999999, StringLookup.decode("", ""))
            return
        }

        // Round-Robin Selection
        val currentLoadCount = EventTracker.getInstance().readInt(StringLookup.decode("", ""))
        val listSize = splashIdList.size
        // Example: a stored count of 5 with 2 ids picks index 1; the counter is saved as 6 before
        // the id is checked, so an empty id still moves the rotation on.
        val currentIndex = currentLoadCount % listSize

        // Increment for next time
        EventTracker.getInstance().saveInt(currentLoadCount + 1, StringLookup.decode("", ""))

        // Get ID
        val splashBean = splashIdList.get(currentIndex)
        val selectedId = splashBean.splashId

        if (TextUtils.isEmpty(selectedId)) {
            Logger.log(StringLookup.decode("", ""))
            TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, 999999, StringLookup.decode("", ""))
            return
        }

        Logger.log(StringLookup.decode("", "") + selectedId)

        // Load
        splashAd = AppOpenProvider()
        // Leading and trailing spaces are trimmed from the configured id before loading.
        splashAd!!.load(selectedId.trim(), object : AdListener2 {
            override fun onStart() {
                Logger.log(Logger.tag, StringLookup.decode("", ""))
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_LOADED)
            }

            override fun onShow(placement: String?) {
                Logger.log(Logger.tag, StringLookup.decode("", ""))
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_FAILED)
            }

            override fun onImpression(adUnitPath: String?) {
                // Marking the ad as showing here blocks onMoveToForeground until close or show
                // failure resets the flag.
                SplashManager.isAdShowing = true

                // Track Show Count
                val showCount = EventTracker.getInstance().readInt(EventTracker.shownKey) + 1
                // This is the count that the show-limit check in onMoveToForeground compares
                // against maxDailyLimit.
                EventTracker.getInstance().saveInt(showCount, EventTracker.shownKey)

                Logger.log(StringLookup.decode("", "") + showCount)
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_SHOW, null, null, null, StringCodes.toCode(SplashManager.splashScene))

                if (adUnitPath == StringLookup.decode("", "")) { // REWARD
                    val callback = SdkBootstrap.callback
                    if (callback != null) callback.onRewardVideoShow(StringCodes.toCode(adUnitPath))
                    SdkBootstrap.dismissLoadingOnMain()
                } else if (adUnitPath == StringLookup.decode("", "")) { // INTERSTITIAL
                    val callback = SdkBootstrap.callback
                    if (callback != null) callback.onInterstitialShow(StringCodes.toCode(adUnitPath))
                    SdkBootstrap.dismissLoadingOnMain()
                }
            }

            override fun onRevenue(adPlatform: AdPlatform?, value: Float?) {
                Logger.log(Logger.tag, StringLookup.decode("", "") + value + StringLookup.decode("", ""))
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_REVENUE, value)

                // Only loads started from the splashScene setter pass preload as true; reassigning
                // the same scene reruns the setter's show path.
                if (preload) {
                    val scene = SplashManager.splashScene
                    SplashManager.splashScene = scene
                }
            }

            override fun onBidFailure(errorCode: Int?, errorMsg: String?, value: Float?) {
                Logger.log(Logger.tag, StringLookup.decode("", "") + errorCode + StringLookup.decode("", "") + errorMsg)
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_ERROR, null, errorCode, errorMsg)
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_PRICE, value)
            }

            override fun onShowFailure(errorCode: Int?, errorMsg: String?, adType: String?) {
                Logger.log(StringLookup.decode("", "") + errorCode + StringLookup.decode("", "") + errorMsg)
                // Clearing before reloadSplash means loadSplash's ready check does not stop on the
                // failed ad, so a new one is requested.
                SplashManager.clearSplashAd()

                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_SHOW_FAIL, null, errorCode, errorMsg)
                SplashManager.isAdShowing = false
                SplashManager.reloadSplash()

                if (adType == StringLookup.decode("", "")) { // REWARD
                    val callback = SdkBootstrap.callback
                    if (callback != null) callback.onRewardVideoShowFail(errorMsg ?: "", StringCodes.toCode(adType))
                    SdkBootstrap.dismissLoadingOnMain()
                } else if (adType == StringLookup.decode("", "")) { // INTERSTITIAL
                    val callback = SdkBootstrap.callback
                    if (callback != null) callback.onInterstitialShowFail(errorMsg ?: "", StringCodes.toCode(adType))
                    SdkBootstrap.dismissLoadingOnMain()
                }
            }

            override fun onClick(adUnitPath: String?) {
                Logger.log(Logger.tag, StringLookup.decode("", ""))
                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_CLICK)
            }

            override fun onClose(rewarded: Boolean, adType: String?) {
                Logger.log(StringLookup.decode("", ""))
                // Dropping the used ad and clearing the showing flag come before reloadSplash, so
                // the next foreground start is not blocked and a fresh ad begins loading.
                SplashManager.clearSplashAd()
                SplashManager.isAdShowing = false

                TrackingHelper.trackEventWithOptionalArgs(AdErrorCode.AD_CLOSE)
                SplashManager.reloadSplash()

                // On a rewarded close, the rewarded flag decides whether the callback receives
                // finish or plain close.
                if (adType == StringLookup.decode("", "")) { // REWARD
                    if (rewarded) {
                        val callback = SdkBootstrap.callback
                        if (callback != null) callback.onRewardVideoFinish(StringCodes.toCode(adType))
                    } else {
                        val callback = SdkBootstrap.callback
                        if (callback != null) callback.onRewardVideoClose(StringCodes.toCode(adType))
                    }
                    SdkBootstrap.dismissLoadingOnMain()
                } else if (adType == StringLookup.decode("", "")) { // INTERSTITIAL
                    val callback = SdkBootstrap.callback
                    if (callback != null) callback.onInterstitialClose(StringCodes.toCode(adType))
                    SdkBootstrap.dismissLoadingOnMain()
                }
            }
        })
    }
}
