package com.example.ad_lib

import ad.callback.SdkBootstrap
import android.app.Activity
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = SdkTestSupport.reset()

    @Test
    fun `init stops at the network monitor, whose system service name is hidden`() {
        assertThrows(NullPointerException::class.java) { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        assertTrue(SdkBootstrap.initialized)
    }

    @Test
    fun `registerSDKCallBack keeps the host and starts the ad networks, which stop at the custom-config URL`() {
        SdkTestSupport.passLicence()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val callback = RecordingCallback()
        WCommercialSDK.registerSDKCallBack(activity, callback)
        assertSame(callback, SdkBootstrap.callback)
        assertSame(activity, SdkBootstrap.currentActivityRef.get())
        assertThrows(IllegalArgumentException::class.java) { SdkTestSupport.idle() }
    }
}
