/*
 * Robolectric tests of SDK start-up and the calls a host makes right after it: init, initSecondary
 * and initTrackers, callback registration, the remote and custom configs with their retry, network
 * loss and return, the remove-ads flag, the advertising id and vibration. Each test starts from
 * reset, and most pass the licence check with passLicence. Tests drive the main looper by hand.
 * Several expect the run to end in an exception and then assert the state reached before it.
 */
package com.example.ad_lib

import ad.callback.SdkBootstrap
import ad.config.RemoteConfigManager
import ad.sdk.AdManager
import ads.sdk.AdIdStore
import ads.sdk.EventTracker
import ads.sdk.TrackingHelper
import android.app.Activity
import app.ad.custom.CustomConfigManager
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.ProduceBean
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.RequestConfig
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.ServerSocket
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
import org.robolectric.RuntimeEnvironment

/** Start, config, the remove-ads flag and the device calls. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val callback = RecordingCallback()

    @Before
    fun setUp() = SdkTestSupport.reset()

    @Test
    fun `init stops at the network monitor, whose system service name is hidden`() {
        assertThrows(NullPointerException::class.java) { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        // initialized is already true when the call throws, so the flag is set before the network
        // monitor is reached.
        assertTrue(SdkBootstrap.initialized)
    }

    @Test
    fun `after the licence check the start brings up tracking, Adjust, app-open ads and purchases`() {
        // The product list given in GpConfig is what getProductList later returns.
        val gp = GpConfig(true, null, mutableListOf(ProduceBean("coins", "0.99")), null, null, null)
        val app = SdkTestSupport.passLicence(SdkTestSupport.config(gp))
        SdkBootstrap.initSecondary(app)
        SdkTestSupport.idle()
        assertNotNull(TrackingHelper.sdk)
        assertTrue(SdkBootstrap.adjustReady)
        assertTrue(AdManager.initialized)
        assertEquals(listOf("coins"), WCommercialSDK.getProductList().map { it.product })
        // A count of 5 is stored first, so reading 0 afterwards proves initTrackers cleared the
        // show counts before it threw.
        EventTracker.getInstance().saveInt(5, EventTracker.INTERSTITIAL_SHOWN_KEY)
        // The remote-config URL is a hidden string: OkHttp refuses it, after the start has reset the show counts.
        assertThrows(IllegalArgumentException::class.java) { SdkBootstrap.initTrackers() }
        assertEquals(0, EventTracker.getInstance().readInt(EventTracker.INTERSTITIAL_SHOWN_KEY))
    }

    @Test
    fun `setOpenLog and registerSDKCallBack, which keeps the host and starts the ad networks that stop at the custom-config URL`() {
        SdkTestSupport.passLicence()
        WCommercialSDK.setOpenLog(true)
        assertTrue(SdkBootstrap.debugMode)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WCommercialSDK.registerSDKCallBack(activity, callback)
        assertSame(callback, SdkBootstrap.callback)
        // The activity is kept through SdkBootstrap's reference, the same one ServicesTest's host
        // fills.
        assertSame(activity, SdkBootstrap.currentActivityRef.get())
        // The custom-config URL is hidden text around the app name: OkHttp refuses it.
        assertThrows(IllegalArgumentException::class.java) { SdkTestSupport.idle() }
    }

    @Test
    fun `onDestroy ends the wait for Adjust's attribution`() {
        SdkBootstrap.initSecondary(SdkTestSupport.passLicence())
        SdkTestSupport.set(SdkBootstrap, "callback", callback)
        SdkTestSupport.idle()
        WCommercialSDK.onDestroy()
        // 10 s is well past the 5 s Adjust wait that otherwise tells the host false. Nothing is
        // heard after onDestroy, so the wait was cancelled.
        SdkTestSupport.idle(10_000)
        assertEquals(emptyList<String>(), callback.heard)
    }

    @Test
    fun `getOnlineConfig gives the remote config and its lists parse`() {
        SdkTestSupport.passLicence()
        // No remote config is stored until one is set.
        assertNull(WCommercialSDK.getOnlineConfig())
        RemoteConfigManager.setConfigJson("""{"": [1, 0, 2, 5]}""")
        assertEquals("""{"": [1, 0, 2, 5]}""", WCommercialSDK.getOnlineConfig())
        // Every list is read under the same hidden key.
        RemoteConfigManager.loadInterstitialRules(WCommercialSDK.getOnlineConfig())
        assertEquals(listOf(1, 0, 2, 5), RemoteConfigManager.interstitialRules)
        RemoteConfigManager.loadInterstitialRules("""{"": [1, "x"]}""")
        // A list holding a non-number is rejected whole, leaving the earlier rules in place.
        assertEquals(listOf(1, 0, 2, 5), RemoteConfigManager.interstitialRules)
        RemoteConfigManager.loadNativeIds("""{"": [["0.9", "b"], ["0.1", "a"], ["0.5"]]}""")
        // Entries are ordered by their first element, so 0.1 comes before 0.9. An entry lacking
        // its second element is dropped.
        assertEquals(listOf("a", "b"), RemoteConfigManager.nativeIds!!.map(NativeIdBean::nativeId))
        RemoteConfigManager.loadSplashIds("""{"": [["2", "s2"], ["1", "s1"]]}""")
        // Splash ids, and the promotions below, are ordered the same way by their first element.
        assertEquals(listOf("s1", "s2"), RemoteConfigManager.getSplashIds()!!.map { it.splashId })
        RemoteConfigManager.loadPromotions("""{"": [["5", "com.b"], ["1", "com.a"]]}""")
        assertEquals(listOf("com.a", "com.b"), RemoteConfigManager.getPromotions()!!.map(PromotionBean::packName))
    }

    @Test
    fun `a failed custom-config fetch is retried after 2, then 4 seconds`() {
        // The URL is hidden text around the app name; with both parts hidden the app name alone is the URL.
        val port = ServerSocket(0).use { it.localPort }
        // Binding port 0 picks a free port, and use closes it at once, so nothing listens there
        // and every fetch fails.
        val config = SdkTestSupport.config().apply { requestConfig = RequestConfig("http://127.0.0.1:$port/custom") }
        SdkTestSupport.passLicence(config)
        CustomConfigManager.fetchConfig()
        // nextTaskDelay waits because the failure comes back from another thread. The first retry
        // is 2000 ms away. Running it gives a second failure, retried after 4000 ms.
        assertEquals(2000L, SdkTestSupport.nextTaskDelay())
        SdkTestSupport.idle(2000)
        assertEquals(4000L, SdkTestSupport.nextTaskDelay())
    }

    @Test
    fun `the network coming back refetches the configs, and the remote one stops at its hidden URL`() {
        SdkTestSupport.passLicence()
        NetworkMonitor.onNetworkLost()
        assertFalse(NetworkMonitor.isConnected())
        assertThrows(IllegalArgumentException::class.java) { NetworkMonitor.onNetworkRestored() }
        // The connected flag is set back before the refetch throws.
        assertTrue(NetworkMonitor.isConnected())
    }

    @Test
    fun `setRemoveAd is kept and isRemoveAd reads it`() {
        SdkTestSupport.passLicence()
        WCommercialSDK.setRemoveAd(true)
        assertTrue(WCommercialSDK.isRemoveAd())
        WCommercialSDK.setRemoveAd(false)
        assertFalse(WCommercialSDK.isRemoveAd())
    }

    @Test
    fun `getGaId gives the advertising id, and vibrate stops where the vibrator service name is hidden`() {
        // Before any start, the id reads as an empty string.
        assertEquals("", WCommercialSDK.getGaId())
        val app = SdkTestSupport.passLicence()
        AdIdStore.init(app)
        val expected = AdvertisingIdClient.getAdvertisingIdInfo(app).id
        // AdIdStore.init reads the id on another thread, so the test waits until it is stored.
        SdkTestSupport.waitFor { AdIdStore.advertisingId != null }
        assertEquals(expected, WCommercialSDK.getGaId())
        assertThrows(NullPointerException::class.java) { WCommercialSDK.vibrate(50) }
    }
}
