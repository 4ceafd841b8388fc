/*
 * Robolectric tests that drive WCommercialSDK's ad calls and then check what the host's
 * RecordingCallback heard, the state left on the SDK's objects, and the stored counters. setUp
 * clears the SDK state and builds a fresh resumed activity before each test, and most tests then
 * call register. Each test sets remote-config rule and id lists directly on RemoteConfigManager.
 * SdkTestSupport.get and set read and write members by name, and SdkTestSupport.idle runs the
 * queued main-thread work, optionally after advancing the clock by the given milliseconds.
 * Assertions therefore come after an idle, because most ad work is posted rather than run inline.
 */
package com.example.ad_lib

import ad.callback.AdScheduler
import ad.callback.AdShowManager
import ad.callback.CardAdManager
import ad.callback.SdkBootstrap
import ad.config.RemoteConfigManager
import ad.events.AdEventReporter
import ad.events.AdSlot
import ad.sdk.AdManager
import ad.sdk.AppOpenProvider
import ads.sdk.EventTracker
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.ad.custom.CustomAdHandler
import app.ad.custom.CustomAdSelector
import app.ad.custom.CustomConfigManager
import app.ads.InterstitialAd
import app.ads.RewardedVideoAd
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.ads.AdValue
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import java.lang.ref.SoftReference
import net.syrovel.NetworkMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Interstitial, rewarded, banner, card, app-open and custom full-screen ads, and ad revenue.
 * Every ad unit key is a hidden string (""), so AdShowManager's and AdScheduler's lookups all land on the first branch,
 * the app-open ad's; and registerSDKCallBack's ad-network start stops at the hidden custom-config URL.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Collects the name of each host callback in the order it arrives; tests compare whole lists,
     * so an extra or missing callback fails them.
     */
    private val callback = RecordingCallback()
    private lateinit var controller: ActivityController<Activity>
    /**
     * A getter rather than a stored value, so it always returns the activity of the controller
     * built in this test's setUp.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // Reset comes first so that rules, counters and recorded members left by an earlier test
        // cannot change this one; the activity is built only after the licence step.
        SdkTestSupport.reset()
        SdkTestSupport.passLicence()
        // setup() takes the activity through create, start and resume, so the SDK sees a resumed
        // activity.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    /**
     * Registers the callback and then runs the queued start-up work, which throws
     * IllegalArgumentException; the helper expects that, so tests go on with the host registered
     * and no ad network up.
     */
    private fun register() {
        WCommercialSDK.registerSDKCallBack(activity, callback)
        assertThrows(IllegalArgumentException::class.java) { SdkTestSupport.idle() }
    }

    /**
     * Every visible field derives from pack, so a test can tell which ad was chosen by packName or
     * by the shown name "Game <pack>"; weight is the only input the selection tests vary.
     */
    private fun ad(pack: String, weight: Double) = CustomAdConfig(
        adDescription = "Best game", adTitle = "Play now", appIconUrl = "https://cdn.example.com/$pack.png",
        appName = "Game $pack", backgroundUrl = "", bannerUrl = "https://cdn.example.com/$pack-banner.png",
        deepLink = "https://play.example.com/$pack", packName = pack, privacyUrl = "", rating = 4.5f,
        videoUrl = "", weight = weight, minRam = 0.0, maxRam = 0.0,
    )

    /**
     * Puts the given ads straight into CustomConfigManager's config, so selectors and the card
     * choose among them without fetching a config.
     */
    private fun customAds(vararg ads: CustomAdConfig) =
        SdkTestSupport.set(CustomConfigManager, "config", CustomConfig("https://privacy.example.com", ads.toMutableList()))

    @Test
    fun `showInterAd passes its rules, then with no ad network up the host hears onInterstitialShowFail`() {
        register()
        // Enabled, with a threshold, interval and cap of 0, so the rules let the first request
        // through.
        RemoteConfigManager.interstitialRules = arrayListOf(1, 0, 0, 0)
        RemoteConfigManager.interstitialIds = arrayListOf(2)
        WCommercialSDK.showInterAd()
        SdkTestSupport.idle()
        // The loading dialog is created only after the rules pass, so a non-null one is the proof
        // that this request got past them.
        assertNotNull(SdkTestSupport.get(SdkBootstrap, "loadingDialog"))
        assertEquals(listOf("onInterstitialShowFail"), callback.heard)
        // Clearing the last show time lets the second request past the time gate, so a second
        // loading dialog appears.
        SdkTestSupport.set(SdkBootstrap, "lastInterstitialShowTime", 0L)
        WCommercialSDK.showInterAd()
        SdkTestSupport.idle()
        assertEquals(2, ShadowDialog.getShownDialogs().size) // the loading dialog shows again
    }

    @Test
    fun `interstitial rules - off, below the threshold, off the interval and over the cap refuse before an ad is asked for`() {
        register()
        // Clears the dialog and the last show time each time, so a dialog after idle means this
        // very call passed; the request count is not cleared and carries over between calls.
        fun passes(enabled: Int, threshold: Int, interval: Int, cap: Int): Boolean {
            RemoteConfigManager.interstitialRules = arrayListOf(enabled, threshold, interval, cap)
            SdkTestSupport.set(SdkBootstrap, "loadingDialog", null)
            SdkTestSupport.set(SdkBootstrap, "lastInterstitialShowTime", 0L)
            WCommercialSDK.showInterAd()
            SdkTestSupport.idle()
            return SdkTestSupport.get(SdkBootstrap, "loadingDialog") != null
        }
        assertFalse(passes(0, 0, 0, 0))
        // The same rules fail and then pass, so the count that meets the threshold grows with each
        // request. The assertions fit a count that includes every call: 2 is below 3, and then 3
        // reaches it; 4 is off an interval of 3, and 5 is on an interval of 5.
        assertFalse(passes(1, 3, 0, 0))
        assertTrue(passes(1, 3, 0, 0))
        assertFalse(passes(1, 0, 3, 0))
        assertTrue(passes(1, 0, 5, 0))
        // A bare slot with no config is enough for onShow to add to the shown-interstitial count
        // that the cap reads.
        val reporter = AdEventReporter("network", AdSlot("", "", null), null)
        repeat(2) { reporter.onShow("") } // two interstitials shown: the cap's count
        // With 2 shown, a cap of 2 refuses and a cap of 3 lets the request through, so the count
        // must stay below the cap.
        assertFalse(passes(1, 0, 0, 2))
        assertTrue(passes(1, 0, 0, 3))
    }

    @Test
    fun `an interstitial or rewarded load refused for want of an activity loads once there is one`() {
        IronSource.init(activity, "ironsource-app-key", null)
        val interstitial = InterstitialAd()
        val rewarded = RewardedVideoAd()
        interstitial.load("placement", null) // no activity yet
        rewarded.load("placement", null)
        // The second load calls come only after the activity reference is set; the ready checks
        // rely on them, not on the refused first calls.
        SdkTestSupport.set(SdkBootstrap, "currentActivityRef", SoftReference(activity))
        interstitial.load("placement", null)
        rewarded.load("placement", null)
        SdkTestSupport.idle()
        assertTrue(interstitial.isReady())
        assertTrue(rewarded.isReady())
    }

    @Test
    fun `showRewardAd fails at once before the SDK has started, and after the loading dialog once it has`() {
        SdkTestSupport.set(SdkBootstrap, "callback", callback)
        WCommercialSDK.showRewardAd()
        // Heard without any idle: before the SDK has started, the failure is reported inline.
        assertEquals(listOf("onRewardVideoShowFail"), callback.heard)
        register()
        // The last reward show time is cleared and a reward id is set, so the second request gets
        // as far as the loading dialog before the failure.
        SdkTestSupport.set(SdkBootstrap, "lastRewardShowTime", 0L)
        RemoteConfigManager.rewardVideoIds = arrayListOf(1)
        WCommercialSDK.showRewardAd()
        SdkTestSupport.idle()
        assertNotNull(SdkTestSupport.get(SdkBootstrap, "loadingDialog"))
        assertEquals(listOf("onRewardVideoShowFail", "onRewardVideoShowFail"), callback.heard)
    }

    @Test
    fun `showBannerAd with no ad network up tells the host onBannerShowFail, and hideBannerAd takes the banner down`() {
        register()
        WCommercialSDK.showBannerAd(1)
        SdkTestSupport.idle()
        // The showing flag and the banner id stay set even though the show failed, and
        // hideBannerAd is what clears them.
        assertTrue(AdShowManager.isBannerShowing())
        assertEquals(1, AdShowManager.getBannerId())
        assertEquals(listOf("onBannerShowFail"), callback.heard)
        WCommercialSDK.hideBannerAd()
        SdkTestSupport.idle()
        assertFalse(AdShowManager.isBannerShowing())
    }

    @Test
    fun `a banner that a card took down comes back once, when the card goes`() {
        register()
        RemoteConfigManager.cardRules = arrayListOf(1, 0, 0, 0)
        WCommercialSDK.showBannerAd(1)
        SdkTestSupport.idle()
        WCommercialSDK.showCardAd(WCardAdSize.SIZE300X250, 0, 0, 0, 0, 0f)
        SdkTestSupport.idle()
        // The card takes the banner down on its own, so the banner shows as not showing while the
        // card is up.
        assertFalse(AdShowManager.isBannerShowing())
        WCommercialSDK.showBannerAd(1)
        // The card is hidden twice to check that the banner comes back only once.
        repeat(2) { WCommercialSDK.hideCardAd() }
        SdkTestSupport.idle()
        assertEquals(3, callback.heard.count { it == "onBannerShowFail" })
    }

    @Test
    fun `showCardAd places the card by the host's size and margins, with no ad network up fails, and hideCardAd removes it`() {
        register()
        RemoteConfigManager.cardRules = arrayListOf(1, 0, 0, 0)
        RemoteConfigManager.cardIds = arrayListOf(3)
        // The margins are passed in the order left, top, right, bottom, followed by the rotation;
        // all are stored on CardAdManager.
        WCommercialSDK.showCardAd(WCardAdSize.SIZE300X250, 1, 2, 3, 4, 90f)
        SdkTestSupport.idle()
        assertSame(WCardAdSize.SIZE300X250, CardAdManager.adSize)
        assertEquals(listOf(1, 2, 3, 4), listOf(CardAdManager.marginLeft, CardAdManager.marginTop, CardAdManager.marginRight, CardAdManager.marginBottom))
        assertEquals(90f, CardAdManager.rotation)
        assertEquals(listOf("onCardAdShowFail"), callback.heard)
        WCommercialSDK.hideCardAd()
        SdkTestSupport.idle()
        // The removal is still reported for a card whose show failed.
        assertEquals(listOf("onCardAdShowFail", "onCardAdRemoved"), callback.heard)
    }

    @Test
    fun `card rules - off, below the threshold, off the interval and over the cap refuse`() {
        register()
        // The margins are stored only once the rules pass, so resetting marginLeft to 0 and
        // showing with 7 turns the stored margin into a pass flag; the last show time is cleared
        // each time so the time gate does not interfere.
        fun passes(vararg rules: Int): Boolean {
            RemoteConfigManager.cardRules = ArrayList(rules.toList())
            CardAdManager.marginLeft = 0
            SdkTestSupport.set(SdkBootstrap, "lastCardShowTime", 0L)
            WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 7, 0, 0, 0, 0f)
            SdkTestSupport.idle()
            return CardAdManager.marginLeft == 7
        }
        assertFalse(passes(0, 0, 0, 0))
        assertFalse(passes(1, 2, 0, 0))
        assertTrue(passes(1, 2, 0, 0))
        assertFalse(passes(1, 2, 1, 0))
        assertTrue(passes(1, 2, 1, 0))
        // Seeds the stored card shown count with 3: a cap of 3 then refuses and a cap of 4 lets
        // the card through, so the count must stay below the cap.
        EventTracker.getInstance().saveInt(3, EventTracker.CARD_SHOWN_KEY)
        assertFalse(passes(1, 0, 0, 3))
        assertTrue(passes(1, 0, 0, 4))
    }

    @Test
    fun `the custom card shows in the host's activity, counts itself and is replaced after its refresh time`() {
        register()
        customAds(ad("com.game.a", 1.0))
        // The last entry, 30, matches the 30-second wait below, after which the card is removed.
        RemoteConfigManager.cardRules = arrayListOf(1, 0, 0, 0, 0, 1, 30)
        // isConfigReady picks a custom ad from the config that customAds set, which showCard then
        // displays.
        assertTrue(CardAdManager.isConfigReady())
        CardAdManager.showCard()
        SdkTestSupport.idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals("Game com.game.a", content.findViewById<TextView>(R.id.ad_headline).text)
        assertEquals(listOf("onCardAdShow"), callback.heard)
        // The shown count is stored through EventTracker, so it outlives the card itself.
        assertEquals(1, EventTracker.getInstance().readInt(EventTracker.CARD_SHOWN_KEY))
        // Advancing 30 000 ms reaches the refresh time; the test then expects the card to be
        // removed and the next show to fail.
        SdkTestSupport.idle(30_000)
        assertNull(content.findViewById<TextView>(R.id.ad_headline))
        assertEquals(listOf("onCardAdShow", "onCardAdRemoved", "onCardAdShowFail"), callback.heard.filter { it.startsWith("onCard") })
    }

    @Test
    fun `coming to the foreground preloads the app-open ad, and showing it stops where two hidden keys meet`() {
        register()
        RemoteConfigManager.splashRules = arrayListOf(1, 1, 0, 0)
        RemoteConfigManager.splashIds = arrayListOf(SplashIdBean(0.5f, "app-open-unit"))
        SdkBootstrap.initSecondary(activity.application)
        // Starting the androidx startup provider installs the process lifecycle tracking, so
        // activities that start and stop afterwards move the app between foreground and
        // background.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.ad_lib.androidx-startup")
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        SdkTestSupport.idle()
        assertTrue(SplashManager.isSplashAdReady())
        game.pause().stop()
        // ProcessLifecycleOwner reports the move to the background only after a short delay of
        // under a second, so the test advances 1000 ms before starting the activity again.
        SdkTestSupport.idle(1000)
        // The start count is kept under the same hidden key as the remove-ads flag, which the show then reads as a boolean.
        val stop = assertThrows(RuntimeException::class.java) { game.start() }
        // Robolectric wraps an exception thrown inside a lifecycle call, so the ClassCastException
        // arrives as the cause.
        assertTrue(stop.cause is ClassCastException)
    }

    @Test
    fun `app-open rules - off, the first starts skipped, starts off the cycle, and the show limit`() {
        register()
        SdkBootstrap.initSecondary(activity.application)
        RemoteConfigManager.splashIds = arrayListOf(SplashIdBean(0.5f, "app-open-unit"))
        // The splash ad is cleared before each call, so a non-null ad afterwards means this move
        // to the foreground started a load. The stored start count is set so that this call counts
        // as start number start.
        fun loads(start: Int, vararg rules: Int): Boolean {
            RemoteConfigManager.splashRules = ArrayList(rules.toList())
            EventTracker.getInstance().saveInt(start - 1, "") // the start count, under its hidden key
            SplashManager.splashAd = null
            SplashManager.onMoveToForeground()
            return SplashManager.splashAd != null
        }
        assertFalse(loads(1, 0, 0, 0, 0))
        assertTrue(loads(1, 1, 2, 0, 0))
        assertTrue(loads(4, 1, 2, 1, 9))
        // One app-open ad already shown, so the last case is judged against the show limit.
        EventTracker.getInstance().saveInt(1, EventTracker.shownKey)
        assertFalse(loads(3, 1, 2, 1, 0))
    }

    @Test
    fun `an app-open ad asked for while not ready loads and shows, and loads with no listener`() {
        register()
        // A load with no listener must still work; the test passes only if it does not throw.
        AppOpenProvider().load("app-open-unit", null)
        val provider = AppOpenProvider()
        val slot = AdSlot("", "", AdConfigBean("", "", "", "")).apply { platformAd = provider }
        provider.load("app-open-unit", AdEventReporter("network", slot, null))
        SdkTestSupport.idle()
        // Clearing the ad makes the provider look as if its ad were shown and gone, so the switch
        // below finds no ready ad.
        provider.ad = null // shown and gone
        // Asking for a placement while no ad is ready starts a new load; after 5 s the slot is
        // neither timed out nor still loading.
        slot.switchPlacement("scene")
        SdkTestSupport.idle(5000)
        assertFalse(slot.timedOut)
        assertFalse(slot.loading)
    }

    @Test
    fun `the custom ad plays full screen in WCustomAdActivity, and once closed the next one loads`() {
        register()
        // recreated by the system in a new process, with no ad to show
        assertTrue(Robolectric.buildActivity(WCustomAdActivity::class.java).setup().get().isFinishing)
        customAds(ad("com.game.a", 1.0))
        AdShowManager.getBusinessMap()[""] = CustomAdHandler // AdShowManager.init stops at the hidden URL before this
        // The handler registered just above is what createAd uses to start the full-screen
        // activity; the test picks that intent up as the next started activity.
        AdScheduler.createAd(true, "", "")
        SdkTestSupport.idle()
        val intent = shadowOf(activity).nextStartedActivity
        val ad = Robolectric.buildActivity(WCustomAdActivity::class.java, intent).setup()
        assertEquals("Game com.game.a", ad.get().findViewById<TextView>(R.id.tv_app_name).text)
        // Polls, advancing 100 ms at a time, until the ad's display view turns visible.
        SdkTestSupport.waitFor { SdkTestSupport.idle(100); ad.get().findViewById<View>(R.id.ll_display_view).visibility == View.VISIBLE }
        ad.pause().stop().destroy()
        SdkTestSupport.idle()
        // Once the activity is destroyed, the scheduler's slot holds a newly chosen ad, which
        // shows that closing triggers the next load.
        assertNotNull((AdScheduler.loadedAds[""]!!.platformAd as CustomAdSelector).selectedAd)
    }

    @Test
    fun `custom ads are chosen by weight, the remote promotions' weights first`() {
        customAds(ad("com.game.a", 3.0), ad("com.game.b", 0.0))
        val selector = CustomAdSelector()
        // With weights of 3.0 and 0.0, ten draws in a row can only pick com.game.a, which makes
        // the weighted choice checkable despite its randomness.
        repeat(10) {
            selector.load("", null)
            assertEquals("com.game.a", selector.selectedAd!!.packName)
        }
        // A promotion's weight replaces the ad's own weight for the same package, which flips the
        // result: 5.0 for b and 0.0 for a.
        RemoteConfigManager.promotions = arrayListOf(PromotionBean(5.0, "com.game.b"), PromotionBean(0.0, "com.game.a"))
        repeat(10) {
            selector.load("", null)
            assertEquals("com.game.b", selector.selectedAd!!.packName)
        }
        // promotions for other games only: the custom ads' own weights, fractions too, for the card as well
        RemoteConfigManager.promotions = arrayListOf(PromotionBean(5.0, "com.game.c"))
        customAds(ad("com.game.a", 0.0), ad("com.game.b", 0.5))
        repeat(10) {
            selector.load("", null)
            assertEquals("com.game.b", selector.selectedAd!!.packName)
            // Clearing currentConfig makes isConfigReady choose again, so every loop checks a
            // fresh card choice by the same weights.
            CardAdManager.currentConfig = null
            assertTrue(CardAdManager.isConfigReady())
            assertEquals("com.game.b", CardAdManager.currentConfig!!.packName)
        }
        customAds(ad("com.game.a", 0.0))
        selector.load("", null)
        // When every weight is 0, no ad is chosen and selectedAd stays null.
        assertNull(selector.selectedAd)
    }

    @Test
    fun `with the network gone the custom ad chosen before is not shown`() {
        register()
        customAds(ad("com.game.a", 1.0))
        val selector = CustomAdSelector().apply { load("", null) }
        NetworkMonitor.onNetworkLost()
        // The ad chosen before the network went away is not shown, so no activity starts.
        selector.show("")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun `load failures back off 2, 4, up to 64 seconds before the ad reloads`() {
        customAds(ad("com.game.a", 1.0))
        val selector = CustomAdSelector()
        val slot = AdSlot("unit", "", AdConfigBean("", "", "", "")).apply { platformAd = selector }
        val reporter = AdEventReporter("network", slot, null)
        // Seven failures in a row give delays of 2, 4, 8, 16, 32 and 64 seconds, and then 64
        // again: each delay doubles up to a cap of 64 s. The delays keep growing even though a
        // reload succeeds between failures.
        for (seconds in listOf(2L, 4, 8, 16, 32, 64, 64)) {
            reporter.onBidFailure(3, "no fill", 1f)
            // One millisecond short of the delay nothing has loaded yet, and at the exact delay
            // the ad loads; selectedAd is cleared after each round so the next check sees only the
            // new load.
            SdkTestSupport.idle(seconds * 1000 - 1)
            assertNull(selector.selectedAd)
            SdkTestSupport.idle(1)
            assertNotNull(selector.selectedAd)
            selector.selectedAd = null
        }
    }

    @Test
    fun `an app-open ad's paid event reaches Firebase, and adding it up stops where two hidden keys meet`() {
        register()
        SdkBootstrap.initSecondary(activity.application)
        RemoteConfigManager.splashIds = arrayListOf(SplashIdBean(0.5f, "app-open-unit"))
        // Loads with the remote splash id, and showSplash then fires the paid event.
        SplashManager.loadSplash(false)
        SdkTestSupport.idle()
        SplashManager.showSplash("")
        // The revenue sum is kept under the same hidden key as the app-open ad's load counter, an int.
        assertThrows(ClassCastException::class.java) { SdkTestSupport.idle() }
        // The Firebase event is logged before the failing sum, so exactly one is recorded.
        assertEquals(1, FirebaseAnalytics.loggedEvents.size)
        // The ad type keys are hidden: the app-open ad takes the first branch, the rewarded one.
        assertEquals(listOf("onRewardVideoShow"), callback.heard)
    }

    @Test
    fun `ad revenue adds up until it reaches 0_01, then the total is reported and the sum restarts`() {
        // AdValue is given in micros: 4000 is 0.004 USD, below the 0.01 threshold, so only the
        // single per-impression event is logged.
        AdManager.logAdRevenue(AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 4000))
        assertEquals(1, FirebaseAnalytics.loggedEvents.size)
        // Adding 7000 micros brings the sum to 0.011, which reaches 0.01, so this call logs its
        // own event plus the total, 3 in all, and the stored sum is reset to 0.
        AdManager.logAdRevenue(AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 7000))
        assertEquals(3, FirebaseAnalytics.loggedEvents.size)
        assertEquals(0f, EventTracker.getInstance().getFloat(""))
    }
}
