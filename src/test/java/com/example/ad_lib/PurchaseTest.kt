/*
 * Robolectric tests for buying products through WCommercialSDK. setUp clears the SDK state and
 * installs a recording callback and a current activity by member name. start feeds initSecondary a
 * store config that holds an RSA public key made here, with the products coins, no_ads and vip,
 * and then runs the queued work that loads products and fetches owned purchases. storeHandsOver
 * plays the store: it passes purchases straight to the billing client's purchases-updated listener
 * with response code 0, as if the store had just returned them. Assertions compare the callback
 * names heard, with the store's error kind in brackets.
 */
package com.example.ad_lib

import ad.callback.SdkBootstrap
import android.app.Activity
import android.util.Base64
import billing.PurchaseManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.ProduceBean
import java.lang.ref.SoftReference
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * A new key pair for every test, since JUnit makes a new test-class instance per test;
     * purchases signed with its private key stand for ones the store signed.
     */
    private val storeKey: KeyPair = rsa()
    private val callback = RecordingCallback()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        SdkTestSupport.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SdkTestSupport.set(SdkBootstrap, "callback", callback)
        SdkTestSupport.set(SdkBootstrap, "currentActivityRef", SoftReference(activity))
    }

    private fun rsa(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    private fun start() {
        // NO_WRAP keeps the encoded key on one line.
        val key = Base64.encodeToString(storeKey.public.encoded, Base64.NO_WRAP)
        val gp = GpConfig(
            true, key, mutableListOf(ProduceBean("coins", "0.99")), mutableListOf(ProduceBean("no_ads", "2.99")),
            mutableListOf(ProduceBean("vip", "4.99")), null,
        )
        // passLicence returns the application that initSecondary starts from, with this config in
        // place.
        SdkBootstrap.initSecondary(SdkTestSupport.passLicence(SdkTestSupport.config(gp)))
        SdkTestSupport.idle()
    }

    /**
     * Signs the exact bytes of the purchase JSON with SHA1withRSA, so a signature matches only
     * that JSON and the given key.
     */
    private fun sign(json: String, key: KeyPair) = Signature.getInstance("SHA1withRSA").run {
        initSign(key.private)
        update(json.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    private fun storeHandsOver(vararg purchases: Purchase) {
        // Reaches the PurchaseManager's billing client and its listener by member name, so
        // purchases enter along the same path as real store updates.
        val client = SdkTestSupport.get(PurchaseManager, "billingClient")!!
        val listener = SdkTestSupport.get(client, "purchasesUpdatedListener") as PurchasesUpdatedListener
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), purchases.toList())
        SdkTestSupport.idle()
    }

    @Test
    fun `products load, owned ones are fetched, and an unpaid purchase or subscription fails as USER_CANCELED`() {
        start()
        assertEquals(listOf("coins", "no_ads", "vip"), WCommercialSDK.getProductList().map { it.product })
        WCommercialSDK.purchase(activity, "coins")
        SdkTestSupport.idle()
        WCommercialSDK.subscribe(activity, "vip")
        SdkTestSupport.idle()
        // The two fetches report 0 owned purchases of each kind before the two purchase attempts
        // fail.
        assertEquals(
            listOf(
                "onPurchasedProductsFetched(INAPP, 0)", "onPurchasedProductsFetched(SUBS, 0)",
                "onPurchaseFail(USER_CANCELED)", "onPurchaseFail(USER_CANCELED)",
            ),
            callback.heard,
        )
        assertTrue(WCommercialSDK.getPurchaseInfoList().isEmpty())
        assertFalse(WCommercialSDK.isNonConsumablePurchased("no_ads"))
    }

    @Test
    fun `a purchase before init fails with PRODUCT_NOT_EXIST`() {
        SdkTestSupport.passLicence()
        WCommercialSDK.purchase(activity, "coins")
        SdkTestSupport.idle()
        assertEquals(listOf("onPurchaseFail(PRODUCT_NOT_EXIST)"), callback.heard)
    }

    @Test
    fun `buying a subscription as an in-app product fails with PRODUCT_NOT_EXIST`() {
        start()
        // vip is configured as a subscription, so asking for it as an in-app purchase finds no
        // such product.
        WCommercialSDK.purchase(activity, "vip")
        SdkTestSupport.idle()
        assertEquals("onPurchaseFail(PRODUCT_NOT_EXIST)", callback.heard.last())
    }

    @Test
    fun `a purchase is refused unless its signature verifies, and here none verifies`() {
        start()
        val json = """{"productId":"no_ads","purchaseToken":"token-1","purchaseState":0}"""
        // SignatureVerifier's keyAlgorithm and signatureAlgorithm are hidden strings (""): KeyFactory.getInstance("") throws.
        storeHandsOver(Purchase(json, sign(json, rsa())), Purchase(json, sign(json, storeKey)))
        // drop(2) skips the two fetch callbacks that start produces.
        assertEquals(listOf("onPurchaseFail(ERROR)", "onPurchaseFail(ERROR)"), callback.heard.drop(2))
        assertTrue(WCommercialSDK.getPurchaseInfoList().isEmpty())
        assertFalse(WCommercialSDK.isNonConsumablePurchased("no_ads"))
    }
}
