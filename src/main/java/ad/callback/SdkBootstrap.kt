/*
 * Runs a one-time, process-wide startup for an ad, attribution and purchase layer. init reads a
 * JSON config from the app's assets and checks a package list through FoolTools, then hands
 * tracker, splash and purchase setup to MainThreadExecutor. startSdk acts only after init: it
 * stores the host activity and callback and posts ad-network setup to AdShowManager. The
 * interstitial, reward and card show methods each drop calls that come within 800 ms of the last
 * accepted one; interstitial and card ads also check counters kept in EventTracker preferences
 * against four-number remote rules. Adjust attribution reaches the callback from initAdjust, from
 * startSdk when it arrived before a callback existed, or from the attribution listener, and an
 * AdTimeoutTimer is started while attribution is still unknown.
 */
package ad.callback

import ad.config.RemoteConfigManager
import ad.events.AdPlatformFactory
import ad.ui.LoadingDialog
import ads.sdk.AdErrorCode
import ads.sdk.AdIdStore
import ads.sdk.EventTracker
import ads.sdk.JsonParser
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.ShareHelper
import ads.sdk.TrackingHelper
import ads.sdk.VibrationUtils
import billing.PurchaseManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.example.ad_lib.sdk.enums.ShareMethod
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource
import facebook.FacebookLogin
import net.syrovel.NetworkMonitor
import org.json.JSONObject
import review.ReviewHelper
import strings.StringLookup
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference

/**
 * All state lives in this singleton, so every caller in the process shares the same flags,
 * timestamps, dialog and callback.
 */
object SdkBootstrap {

    /**
     * Assigned by init; as a lateinit property, reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set
    /**
     * Becomes true before the config is loaded, so a later init call returns at once even when
     * loading the config failed.
     */
    var initialized = false
        private set
    /**
     * Becomes true on the first startSdk call after init; the show and hide entry points return
     * early or report failure while it is false.
     */
    private var started = false

    /**
     * A SoftReference lets the activity be collected under memory pressure, so get() can return
     * null; showLoadingDialog and share check for that.
     */
    var currentActivityRef = SoftReference<Activity>(null)
        private set
    private var sdkConfig: SDKConfig? = null
    var debugMode = false

    private var loadingDialog: LoadingDialog? = null
    /**
     * Time of the last accepted show call for each ad type, used for the 800 ms debounce; the
     * starting value of 0 lets the first call through.
     */
    private var lastInterstitialShowTime = 0L
    private var lastRewardShowTime = 0L
    private var lastCardShowTime = 0L

    /**
     * Set to true in initAdjust right after Adjust.onCreate, whether or not an attribution is
     * known yet.
     */
    var adjustReady = false
        private set
    /**
     * While true, onAttributionChanged skips the callback notification; markAdjustWaiting sets it
     * and startAdjustTimeout clears it.
     */
    private var waitingForAdjust = false
    /**
     * Set when initAdjust finds an attribution but no callback is registered yet, so that startSdk
     * can deliver the Adjust notification later.
     */
    private var pendingAdjustCallback = false
    @JvmField
    var callback: WCommercialSDKCallBack? = null
    var pendingIntent: Intent? = null
        private set
    /**
     * Built in loadConfig from eight fixed entries plus the config's fool entries, trimmed and
     * without duplicates.
     */
    var foolPackages: ArrayList<String>? = null
        private set
    /**
     * Replaced by each startAdjustTimeout call, and any earlier timer is cancelled first.
     */
    private var timeoutTimer: AdTimeoutTimer? = null

    fun init(application: Application) {
        if (initialized) return
        // The start time is recorded before the initialized guard is set, but only on the first
        // call, because repeated calls return above.
        TrackingHelper.updateStartTime(System.currentTimeMillis())
        initialized = true
        // Must be assigned before loadConfig, which reads the assets through this application.
        this.application = application
        NetworkMonitor.startMonitoring()
        AdIdStore.init(this.application)
        // loadConfig can throw IllegalArgumentException from its package check; the exception
        // leaves init with initialized already true.
        loadConfig()
        // With no config, init stops here, so neither secondary setup nor tracker setup runs.
        if (sdkConfig == null) {
            Logger.log(
                StringLookup.decode("", "")
            )
            return
        }
        MainThreadExecutor.post { initSecondary(application) }
        MainThreadExecutor.run { initTrackers() }
    }

    fun initTrackers() {
        // Both counters go back to 0 each time this runs, so the interstitial shown count that
        // showInterstitial checks against maxShow starts again from zero.
        EventTracker.getInstance().saveInt(0, StringLookup.decode("", ""))
        EventTracker.getInstance().saveInt(0, EventTracker.INTERSTITIAL_SHOWN_KEY)
        Logger.log(
            Logger.tag,
            StringLookup.decode("", "")
        )
        RemoteConfigManager.fetchRemoteConfig()
    }

    /**
     * TrackingHelper is set up only when the config has a thConfig section; splash and purchase
     * setup run in any case, and gpConfig may be null.
     */
    fun initSecondary(application: Application) {
        sdkConfig?.let { config ->
            config.thConfig?.let { thConfig ->
                TrackingHelper.init(this.application, thConfig)
                TrackingHelper.setupAutoTrack()
            }
        }
        SplashManager.init()
        PurchaseManager.init(application, sdkConfig?.gpConfig)
    }

    /**
     * Returns the cached config when there is one; the asset read, the parsing and the package
     * check run only while sdkConfig is null.
     */
    fun loadConfig(): SDKConfig? {
        if (sdkConfig == null) {
            val builder = StringBuilder()
            try {
                val open =
                    application.resources.assets.open(StringLookup.decode("", ""))
                val inputStreamReader = InputStreamReader(open)
                val bufferedReader = BufferedReader(inputStreamReader)
                while (true) {
                    val readLine = bufferedReader.readLine()
                    // Lines are joined without separators, which leaves JSON valid because line
                    // breaks in JSON are only whitespace.
                    if (readLine != null) builder.append(readLine) else break
                }
                bufferedReader.close()
                inputStreamReader.close()
                open.close()
            } catch (e: IOException) {
                // An IOException is only printed; parsing still goes ahead on whatever text was
                // read before the failure, which can be none.
                e.printStackTrace()
            }
            // If parsing yields null, sdkConfig stays null and the next call tries the whole load
            // again.
            sdkConfig = JsonParser.fromJson<SDKConfig>(
                builder.toString(), SDKConfig::class.java
            )
            foolPackages = ArrayList()
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            foolPackages?.add(StringLookup.decode("", ""))
            val fool = sdkConfig?.fool
            // Config entries are trimmed, blank entries are skipped and entries already in the
            // list are left out; for example, [" a ", "a", ""] adds "a" once.
            if (fool != null && fool.isNotEmpty()) {
                for (s in fool) {
                    if (TextUtils.isEmpty(s)) continue
                    if (foolPackages != null && !foolPackages!!.contains(s.trim())) {
                        foolPackages?.add(s.trim())
                    }
                }
            }
            if (foolPackages != null) {
                val iterator = foolPackages?.iterator()
                // At least one listed package has to pass FoolTools.isFool, otherwise startup fails
                var matched = false
                while (true) {
                    if (!iterator!!.hasNext()) {
                        break
                    }
                    val packageName = iterator.next()
                    if (FoolTools.isFool(application, packageName.trim())) {
                        matched = true
                        break
                    }
                }
                // sdkConfig is already assigned when this throws, so a later loadConfig call
                // returns the cached config without running the check again; the exception goes up
                // to init or startSdk.
                if (!matched) {
                    throw IllegalArgumentException(
                        StringLookup.decode("", "")
                    )
                }
                Logger.log(
                    StringLookup.decode("", "")
                )
            }
            return sdkConfig
        }
        return sdkConfig
    }

    /**
     * The log line is written even before startSdk; the banner itself is shown only after start,
     * and the show is posted to the main thread.
     */
    fun showBannerAd(location: Int) {
        Logger.log(
            Logger.tag,
            StringLookup.decode("", "")
        )
        if (!started) return
        MainThreadExecutor.post { this.showBanner(location) }
    }

    /**
     * Called on the main thread by showBannerAd, and can also be called directly.
     */
    fun showBanner(location: Int) {
        AdShowManager.showBanner(location)
        TrackingHelper.trackSimpleEventType(AdErrorCode.EVENT_INTERSTITIAL_SHOW)
    }

    fun playInterstitial() {
        AdShowManager.showInterstitial()
    }

    /**
     * After the card is removed, a banner marked for retry is shown again with its current id; the
     * flag is cleared first so the retry happens once.
     */
    fun removeCardAd() {
        CardAdManager.removeAd()
        if (AdShowManager.retryNeeded && AdShowManager.isBannerShowing()) {
            AdShowManager.retryNeeded = false
            AdShowManager.showBanner(AdShowManager.getBannerId())
        }
    }

    @JvmStatic
    fun dismissLoadingOnMain() {
        MainThreadExecutor.post { this.dismissLoading() }
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun showLoadingDialogOnMain() {
        MainThreadExecutor.post { this.showLoadingDialog() }
    }

    /**
     * Any exception here is printed and swallowed, including one from the !! on a dialog's
     * ownerActivity, so a failure to show never reaches the caller.
     */
    fun showLoadingDialog() {
        try {
            val activity = currentActivityRef.get()
            if (activity != null) {
                // A new dialog bound to the current activity is created only when there is none
                // yet or when its owner activity has been destroyed.
                if (loadingDialog == null || loadingDialog!!.ownerActivity!!.isDestroyed) {
                    loadingDialog = LoadingDialog(activity)
                }
                // The isShowing check stops show from being called again on a dialog that is
                // already visible.
                if (loadingDialog != null && !loadingDialog!!.isShowing) {
                    loadingDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when there is no config; the environment passed to AdjustConfig comes from
     * StringLookup.
     */
    fun initAdjust() {
        sdkConfig?.let { config ->
            val adjustConfig = config.ajConfig
            val token = adjustConfig.token.trim()
            val adjustConfigObj = AdjustConfig(
                application,
                token,
                StringLookup.decode("", ""),
            )
            // The app secret is set only when the key has exactly five parts; toLong throws
            // NumberFormatException if a part is not a whole number.
            if (adjustConfig.key.size == 5) {
                adjustConfigObj.setAppSecret(
                    adjustConfig.key[0].toLong(),
                    adjustConfig.key[1].toLong(),
                    adjustConfig.key[2].toLong(),
                    adjustConfig.key[3].toLong(),
                    adjustConfig.key[4].toLong()
                )
            }
            // Adjust logging follows debugMode, and is set to SUPRESS when debugMode is false.
            adjustConfigObj.setLogLevel(if (debugMode) LogLevel.DEBUG else LogLevel.SUPRESS)
            adjustConfigObj.onAttributionChangedListener =
                OnAttributionChangedListener { onAttributionChanged(it) }
            // The attribution listener is attached before onCreate, so attribution that arrives
            // later goes to onAttributionChanged.
            Adjust.onCreate(adjustConfigObj)
            val attribution = Adjust.getAttribution()
            Logger.log(
                StringLookup.decode("", "") + attribution
            )
            adjustReady = true
            // If attribution is already known, the callback is told at once, or the notice is
            // deferred to startSdk; if not, a timeout countdown starts.
            if (attribution != null) {
                callback?.let { back ->
                    pendingAdjustCallback = false
                    back.onAdjustCallBack(true)
                    val campaignName = getAttributionCampaign()
                    val creative = getAttributionCreative()
                    TrackingHelper.setUserOnceAttribute(campaignName)
                    TrackingHelper.setUserOnceProperty(creative)
                } ?: run {
                    pendingAdjustCallback = true
                }
            } else {
                startCountdown()
            }
            TrackingHelper.trackDuration(
                StringLookup.decode("", "")
            )
            // Each call registers one more observer, so calling initAdjust twice makes Adjust
            // receive every pause and resume twice.
            application.registerActivityLifecycleCallbacks(ActivityLifecycleObserver())
        }
    }

    /**
     * Posts the timer start to the main thread through MainThreadExecutor.
     */
    fun startCountdown() {
        MainThreadExecutor.post { this.startAdjustTimeout() }
    }

    /**
     * Cancels any running timer first, so only one timeout is active at a time; clearing
     * waitingForAdjust lets later attribution changes notify the callback again.
     */
    fun startAdjustTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer?.cancel()
        }
        timeoutTimer = AdTimeoutTimer()
        timeoutTimer?.start()
        waitingForAdjust = false
    }

    /**
     * The cancelled timer stays referenced until the next startAdjustTimeout replaces it.
     */
    fun cancelAdjustTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer?.cancel()
        }
    }

    /**
     * Returns the Adjust campaign, or a fixed fallback from StringLookup when there is no
     * attribution or the campaign is empty.
     */
    fun getAttributionCampaign(): String {
        val campaignName: String
        val attribution = Adjust.getAttribution()
        if (attribution == null) {
            campaignName = StringLookup.decode("", "")
        } else {
            var campaign = attribution.campaign
            if (TextUtils.isEmpty(campaign)) {
                campaign = StringLookup.decode("", "")
            }
            campaignName = campaign
        }
        return campaignName
    }

    /**
     * substringAfterLast keeps only the text after the last separator and returns the whole
     * creative when the separator is missing; a fallback is used when there is no attribution, the
     * creative is empty, or the creative ends with the separator.
     */
    fun getAttributionCreative(): String {
        val attribution = Adjust.getAttribution()
        var creative: String
        if (attribution == null) {
            creative = StringLookup.decode("", "")
        } else {
            val attributionCreative = attribution.creative
            if (TextUtils.isEmpty(attributionCreative)) {
                creative = StringLookup.decode("", "")
            } else {
                creative = attributionCreative.substringAfterLast(
                    StringLookup.decode("", "")
                )
                if (TextUtils.isEmpty(creative)) {
                    creative = StringLookup.decode("", "")
                }
            }
        }
        return creative
    }

    /**
     * Makes the next attribution change skip the callback notification until startAdjustTimeout
     * clears the flag.
     */
    fun markAdjustWaiting() {
        waitingForAdjust = true
    }

    /**
     * Sends the same campaign and creative pair as initAdjust, startSdk and onAttributionChanged.
     */
    fun reportAttribution() {
        val campaignName = getAttributionCampaign()
        val creative = getAttributionCreative()
        TrackingHelper.setUserOnceAttribute(campaignName)
        TrackingHelper.setUserOnceProperty(creative)
    }

    /**
     * Reads a boolean preference that defaults to false when it has never been written.
     */
    fun isRemoveAd(): Boolean {
        return EventTracker.getInstance().prefs.getBoolean(StringLookup.decode("", ""), false)
    }

    fun hideBannerAd() {
        Logger.log(
            Logger.tag,
            StringLookup.decode("", "")
        )
        if (!started) return
        MainThreadExecutor.post { this.removeBanner() }
    }

    fun removeBanner() {
        AdShowManager.removeBanner()
    }

    /**
     * Goes through removeCardAd, so hiding a card can bring back a banner that is marked for
     * retry.
     */
    fun hideCardAd() {
        if (!started) return
        MainThreadExecutor.post { this.removeCardAd() }
    }

    /**
     * Cancels the timeout and then notifies the callback unless waitingForAdjust is set; the
     * attribution is reported and the adid is sent in either case.
     */
    fun onAttributionChanged(data: AdjustAttribution?) {
        if (timeoutTimer != null) {
            timeoutTimer?.cancel()
        }
        if (!waitingForAdjust) {
            val cb = callback
            cb?.onAdjustCallBack(true)
        }
        val campaignName = getAttributionCampaign()
        val creative = getAttributionCreative()
        TrackingHelper.setUserOnceAttribute(campaignName)
        TrackingHelper.setUserOnceProperty(creative)
        Logger.log(
            StringLookup.decode("", "") + data
        )
        val params = JSONObject()
        // org.json removes the key when the value is null, so a null attribution sends an object
        // without an adid.
        params.put(
            StringLookup.decode("", ""), data?.adid
        )
        StatisticsUtils.trackUserProperty(params)
    }

    /**
     * The loading dialog is shown before the purchase starts and is closed elsewhere through
     * dismissLoadingOnMain; subscribe shows no dialog.
     */
    fun purchase(activity: Activity, productId: String) {
        showLoadingDialogOnMain()
        PurchaseManager.purchase(activity, productId)
    }

    fun subscribe(activity: Activity, productId: String) {
        PurchaseManager.subscribe(activity, productId)
    }

    fun isNonConsumablePurchased(productId: String): Boolean {
        return PurchaseManager.isProductOwned(productId)
    }

    /**
     * A call within 800 ms of the last accepted call is dropped and only logged, with no failure
     * callback; every other outcome either posts the show or reports a failure to the callback.
     */
    fun showInterstitial() {
        val time = System.currentTimeMillis()
        if (time - lastInterstitialShowTime < 800) {
            Logger.log(
                Logger.tag,
                StringLookup.decode("", "")
            )
            return
        }
        lastInterstitialShowTime = time
        val message = StringLookup.decode("", "")
        Logger.log(Logger.tag, message)
        TrackingHelper.trackEventWithValues(
            AdErrorCode.EVENT_SHOW,
            0f,
            0,
            StringLookup.decode("", ""),
            2
        )
        // The attempt counter goes up before the started and rules checks, so rejected and
        // not-started attempts are counted too.
        val currentCount =
            EventTracker.getInstance().prefs.getInt(StringLookup.decode("", ""), 0) + 1
        EventTracker.getInstance().saveInt(currentCount, StringLookup.decode("", ""))
        if (started) {
            // When remote rules are not yet available, they are loaded from the bundled config
            // asset.
            if (RemoteConfigManager.interstitialRules == null) {
                RemoteConfigManager.loadInterstitialRules(RemoteConfigManager.readConfigAsset())
            }
            val interstitialRules = RemoteConfigManager.interstitialRules
            // Rules are [enabled, threshold, interval, maxShow], and a list with fewer than four
            // entries counts as a failure. With threshold 3 and interval 2, calls 1 and 2 fail the
            // threshold, call 3 gives (3-3)%2=0 and shows, call 4 fails, and call 5 shows.
            if (interstitialRules != null && interstitialRules.size >= 4) {
                val enabled = interstitialRules[0].toInt()
                val threshold = interstitialRules[1].toInt()
                val interval = interstitialRules[2].toInt()
                val maxShow = interstitialRules[3].toInt()
                if (enabled == 0) {
                    val failMessage = StringLookup.decode("", "")
                    callback?.onInterstitialShowFail(failMessage)
                    TrackingHelper.trackEventWithValues(
                        AdErrorCode.EVENT_SHOW_FAIL,
                        0f,
                        999999,
                        StringLookup.decode("", ""),
                        2
                    )
                    Logger.log(Logger.tag, failMessage)
                    return
                }
                // A threshold of 0 turns off this check; with threshold 0 and interval 2, call 1
                // gives 1%2=1 and fails, while call 2 shows.
                if (threshold != 0 && currentCount < threshold) {
                    val failMessage = StringLookup.decode("", "") + currentCount +
                            StringLookup.decode("", "") + threshold
                    callback?.onInterstitialShowFail(failMessage)
                    TrackingHelper.trackEventWithValues(
                        AdErrorCode.EVENT_SHOW_FAIL,
                        0f,
                        999999,
                        StringLookup.decode("", ""),
                        2
                    )
                    Logger.log(Logger.tag, failMessage)
                    return
                }
                if (interval != 0) {
                    val result = (currentCount - threshold) % interval
                    if (result != 0) {
                        val failMessage = StringLookup.decode("", "") + result +
                                StringLookup.decode("", "") + interval
                        callback?.onInterstitialShowFail(failMessage)
                        TrackingHelper.trackEventWithValues(
                            AdErrorCode.EVENT_SHOW_FAIL,
                            0f,
                            999999,
                            StringLookup.decode("", ""),
                            2
                        )
                        Logger.log(Logger.tag, failMessage)
                        return
                    }
                }
                // The shown count is read here but not increased here; it compares against maxShow
                // and was reset to 0 by initTrackers.
                if (maxShow != 0) {
                    val shownCount = EventTracker.getInstance().prefs
                        .getInt(EventTracker.INTERSTITIAL_SHOWN_KEY, 0)
                    if (shownCount >= maxShow) {
                        val failMessage = StringLookup.decode("", "")
                        callback?.onInterstitialShowFail(failMessage)
                        TrackingHelper.trackEventWithValues(
                            AdErrorCode.EVENT_SHOW_FAIL,
                            0f,
                            999999,
                            StringLookup.decode("", ""),
                            2
                        )
                        Logger.log(Logger.tag, failMessage)
                        return
                    }
                }
                // The dialog is posted before the interstitial, so both run on the main thread in
                // that order.
                showLoadingDialogOnMain()
                MainThreadExecutor.post { this.playInterstitial() }
            } else {
                val failMessage = StringLookup.decode("", "")
                callback?.onInterstitialShowFail(failMessage)
                TrackingHelper.trackEventWithValues(
                    AdErrorCode.EVENT_SHOW_FAIL,
                    0f,
                    999999,
                    failMessage,
                    2
                )
                Logger.log(Logger.tag, failMessage)
            }
        } else {
            val failMessage = StringLookup.decode("", "")
            callback?.onInterstitialShowFail(failMessage)
            TrackingHelper.trackEventWithValues(
                AdErrorCode.EVENT_SHOW_FAIL,
                0f,
                999999,
                failMessage,
                2
            )
            Logger.log(Logger.tag, failMessage)
        }
    }

    /**
     * Reward videos have only the debounce and the started check, with no count rules.
     */
    fun showRewardVideo() {
        val time = System.currentTimeMillis()
        if (time - lastRewardShowTime < 800) {
            Logger.log(
                Logger.tag,
                StringLookup.decode("", "")
            )
            return
        }
        lastRewardShowTime = time
        val message = StringLookup.decode("", "")
        Logger.log(Logger.tag, message)
        TrackingHelper.trackTypedEventWithValues(
            AdErrorCode.EVENT_SHOW,
            0f,
            0,
            StringLookup.decode("", ""),
            1
        )
        if (started) {
            showLoadingDialogOnMain()
            MainThreadExecutor.post { this.playRewardVideo() }
            return
        }
        val failMessage = StringLookup.decode("", "")
        callback?.onRewardVideoShowFail(failMessage)
        TrackingHelper.trackTypedEventWithValues(
            AdErrorCode.EVENT_SHOW_FAIL,
            0f,
            999999,
            failMessage,
            1
        )
        Logger.log(Logger.tag, failMessage)
    }

    fun playRewardVideo() {
        AdShowManager.showRewardVideo()
    }

    /**
     * Before init this only logs; after init only the first call has any effect, and later calls
     * return at once.
     */
    fun startSdk(activity: Activity, callback: WCommercialSDKCallBack) {
        if (!initialized) {
            Logger.log(
                StringLookup.decode("", "")
            )
        } else {
            if (started) return
            started = true
            currentActivityRef = SoftReference<Activity>(activity)
            this.callback = callback
            // Delivers the Adjust notification that initAdjust put off because no callback was
            // registered then.
            if (pendingAdjustCallback) {
                callback.onAdjustCallBack(true)
                val campaignName = getAttributionCampaign()
                val creative = getAttributionCreative()
                TrackingHelper.setUserOnceAttribute(campaignName)
                TrackingHelper.setUserOnceProperty(creative)
            }
            // Loads the config again in case it was missing at init; the package check in
            // loadConfig can throw here as well.
            if (sdkConfig == null) {
                loadConfig()
            }
            if (sdkConfig == null) {
                Logger.log(
                    StringLookup.decode("", "")
                )
                return
            }
            MainThreadExecutor.post { initAdNetworks(activity) }
        }
    }

    /**
     * Uses sdkConfig!!, and startSdk posts this call only after it has confirmed that sdkConfig is
     * not null.
     */
    fun initAdNetworks(activity: Activity) {
        AdShowManager.init(activity, sdkConfig!!, AdPlatformFactory())
    }

    fun showMediationDebugger() {
        AppLovinSdk.getInstance(application)
            .showMediationDebugger()
    }

    /**
     * Uses the same debounce and counter scheme as showInterstitial, but with card rules from
     * getCardRules and with no loading of rules from the asset.
     */
    fun showCardAd(
        adSize: WCardAdSize, left: Int, top: Int, right: Int, bottom: Int, rotation: Float,
    ) {
        val time = System.currentTimeMillis()
        if (time - lastCardShowTime < 800) {
            Logger.log(
                StringLookup.decode("", "")
            )
            return
        }
        lastCardShowTime = time
        Logger.log(
            StringLookup.decode("", "")
        )
        TrackingHelper.trackEvent()
        val nextCount = EventTracker.getInstance()
            .readInt(StringLookup.decode("", "")) + 1
        Logger.log(
            StringLookup.decode("", "") + nextCount
        )
        EventTracker.getInstance()
            .saveInt(nextCount, StringLookup.decode("", ""))
        if (started) {
            val remoteConfigIds = RemoteConfigManager.getCardRules()
            if (remoteConfigIds != null && remoteConfigIds.size >= 4) {
                Logger.log(
                    StringLookup.decode("", "") + remoteConfigIds
                )
                val enabled = remoteConfigIds[0].toInt()
                val threshold = remoteConfigIds[1].toInt()
                val interval = remoteConfigIds[2].toInt()
                val maxShow = remoteConfigIds[3].toInt()
                if (enabled == 0) {
                    val failMessage = StringLookup.decode("", "")
                    Logger.log(failMessage)
                    TrackingHelper.trackStatusEvent(StringLookup.decode("", ""))
                    callback?.onCardAdShowFail(failMessage)
                    return
                }
                // The card rules use threshold+1 and interval+1. With threshold 2 and interval 1,
                // calls 1 and 2 fail, call 3 gives (3-2-1)%2=0 and shows, call 4 fails, and call 5
                // shows; interval is the number of calls skipped between shows.
                if (threshold != 0 && nextCount < threshold + 1) {
                    val failMessage = StringLookup.decode("", "") + threshold +
                            StringLookup.decode("", "") + nextCount
                    Logger.log(failMessage)
                    TrackingHelper.trackStatusEvent(StringLookup.decode("", ""))
                    callback?.onCardAdShowFail(failMessage)
                    return
                }
                if (interval != 0) {
                    val remainder = (nextCount - threshold - 1) % (interval + 1)
                    if (remainder != 0) {
                        val failMessage = StringLookup.decode("", "") + interval +
                                StringLookup.decode("", "") + remainder
                        Logger.log(failMessage)
                        TrackingHelper.trackStatusEvent(StringLookup.decode("", ""))
                        callback?.onCardAdShowFail(failMessage)
                        return
                    }
                }
                if (maxShow != 0) {
                    // CARD_SHOWN_KEY is read here but not increased; the rejection paths report
                    // through trackStatusEvent and the callback.
                    val cardCount = EventTracker.getInstance()
                        .readInt(EventTracker.CARD_SHOWN_KEY)
                    if (cardCount >= maxShow) {
                        val failMessage = StringLookup.decode("", "") + maxShow +
                                StringLookup.decode("", "") + cardCount
                        Logger.log(failMessage)
                        TrackingHelper.trackStatusEvent(StringLookup.decode("", ""))
                        callback?.onCardAdShowFail(failMessage)
                        return
                    }
                }
                Logger.log(
                    StringLookup.decode("", "")
                )
                MainThreadExecutor.post {
                    configureCardAd(
                        adSize, left, top, right, bottom, rotation
                    )
                }
            } else {
                val failMessage = StringLookup.decode("", "")
                Logger.log(failMessage)
                callback?.onCardAdShowFail(failMessage)
            }
        } else {
            val failMessage = StringLookup.decode("", "")
            callback?.onCardAdShowFail(failMessage)
            Logger.log(failMessage)
        }
    }

    /**
     * The size, margins and rotation are set on CardAdManager before showCardAd, so the card uses
     * these values.
     */
    fun configureCardAd(
        adSize: WCardAdSize, left: Int, top: Int, right: Int, bottom: Int, rotation: Float,
    ) {
        CardAdManager.setAdSize(adSize)
        CardAdManager.setMarginLeft(left)
        CardAdManager.setMarginTop(top)
        CardAdManager.setMarginRight(right)
        CardAdManager.setMarginBottom(bottom)
        CardAdManager.setRotation(rotation)
        AdShowManager.showCardAd()
    }

    /**
     * Needs init because the vibration uses the stored application.
     */
    fun vibrate(pattern: LongArray, repeat: Int) {
        if (!initialized) {
            Logger.log(
                StringLookup.decode("", "")
            )
            return
        }
        VibrationUtils.vibrate(application, pattern, repeat)
    }

    fun share(text: String, subject: String, method: ShareMethod) {
        if (!initialized) {
            Logger.log(
                StringLookup.decode("", "")
            )
            return
        }
        // Does nothing when the activity reference has been cleared.
        val activity = currentActivityRef.get()
        if (activity != null) {
            ShareHelper.share(activity, text, subject, method)
        }
    }

    /**
     * Stores the intent and waits 1800 ms before asking for permission, so the activity may have
     * been destroyed by then; requestNotificationPermission checks for that.
     */
    fun initFirebaseMessage(activity: Activity, intent: Intent) {
        pendingIntent = intent
        MainThreadExecutor.handler.postDelayed(
            { requestNotificationPermission(activity) }, 1800L
        )
    }

    /**
     * Gets the token with notifyCallback false, so it is only logged. The runtime notification
     * permission is requested only on API 33 and later; older versions need no runtime request.
     */
    fun requestNotificationPermission(activity: Activity) {
        if (activity.isDestroyed) return
        fetchFcmToken(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    StringLookup.decode("", "")
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(StringLookup.decode("", "")),
                    999
                )
            }
        }
    }

    /**
     * The callback hears about the token only when notifyCallback is true, with empty strings for
     * a missing token or error message.
     */
    fun fetchFcmToken(notifyCallback: Boolean) {
        Firebase.messaging.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Logger.log(
                    StringLookup.decode("", "") + task.exception
                )
                if (notifyCallback) {
                    callback?.onFCMTokenCallBack(false, "", task.exception?.message ?: "")
                }
                return@addOnCompleteListener
            }
            val token = task.result
            Logger.log(
                StringLookup.decode("", "") + token
            )
            if (notifyCallback) {
                callback?.onFCMTokenCallBack(true, token, "")
            }
        }
    }

    fun onPermissionResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Handles only request code 999, which requestNotificationPermission uses, and only when
        // there is at least one result.
        if (999 == requestCode && grantResults.isNotEmpty()) {
            val grantResult = grantResults[0]
        }
    }

    /**
     * Passes the result to the Facebook callback manager when one is set, and then to ShareHelper.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        FacebookLogin.callbackManager?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        ShareHelper.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The host activity has to call these two methods from its own onPause and onResume, because
     * IronSource is not tied to the lifecycle observer.
     */
    fun onIronSourcePause(activity: Activity) {
        IronSource.onPause(activity)
    }

    fun onIronSourceResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun requestReview(activity: Activity) {
        ReviewHelper.requestReview(activity)
    }

    /**
     * Passes only activity pause and resume on to Adjust; initAdjust registers it after
     * Adjust.onCreate.
     */
    class ActivityLifecycleObserver : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(
            activity: Activity, outState: Bundle
        ) {
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }
}
