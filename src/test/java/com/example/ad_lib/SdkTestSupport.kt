/*
 * Gives Robolectric tests direct access to the SDK's singletons and the main looper, plus a host
 * callback that records what it hears. reset copies the static fields of the listed classes on its
 * first call and writes them back on every call, so each test starts from the same state. set and
 * get reach private fields by name. idle, waitFor and nextTaskDelay run queued main-looper tasks
 * or wait for work that another thread posts.
 */
package com.example.ad_lib

import ad.callback.SdkBootstrap
import android.app.Application
import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.AjConfig
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.ThinkingConfig
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.PurchaseInfo
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helper. The SDK's licence check (native FoolTools) refuses here, so tests begin behind it
 * (README, "Hidden strings and the licence check"): [passLicence] leaves SdkBootstrap as a passed check leaves it,
 * holding the application and a config the test builds.
 * The SDK keeps its state in objects that outlive a test, so [reset] puts them back as they stood before the first test.
 */
object SdkTestSupport {
    /**
     * Classes whose static fields reset restores; a Kotlin object keeps its properties in such
     * fields. Each name must load, and state held in any class not listed here carries over
     * between tests.
     */
    private val stateful = listOf(
        "ad.callback.SdkBootstrap", "ad.callback.AdShowManager", "ad.callback.AdScheduler", "ad.callback.CardAdManager",
        "ad.config.RemoteConfigManager", "app.ad.custom.CustomConfigManager", "app.ad.custom.CustomAdHandler",
        "net.syrovel.NetworkMonitor", "ads.sdk.TrackingHelper", "ads.sdk.AdIdStore", "ads.sdk.ShareHelper",
        "billing.PurchaseManager", "facebook.FacebookLogin", "app.ads.IronSourceAdapter", "ad.sdk.AdManager",
        "com.example.ad_lib.ad.SplashManager", "com.example.ad_lib.ad.WCustomAdActivity",
        "com.ironsource.mediationsdk.IronSource", "com.adjust.sdk.Adjust", "cn.thinkingdata.android.ThinkingAnalyticsSDK",
        "com.google.firebase.analytics.FirebaseAnalytics", "com.facebook.AccessToken", "com.facebook.FacebookSdk",
    )
    /**
     * Null until the first reset and never replaced after it, so every later reset returns to what
     * that first call saw.
     */
    private var initial: Map<Field, Any?>? = null

    fun reset() {
        val saved = initial ?: snapshot().also { initial = it }
        for ((field, value) in saved) {
            val current = field.get(null)
            when {
                // A reassignable field gets a fresh copy, so a test that changes the restored map
                // or list leaves the snapshot intact.
                !Modifier.isFinal(field.modifiers) -> field.set(null, copy(value))
                // A final map or collection cannot be swapped, so it is emptied and refilled in
                // place, keeping the instance that other code holds.
                current is MutableMap<*, *> -> (current as MutableMap<Any?, Any?>).apply { clear(); putAll(value as Map<*, *>) }
                current is MutableCollection<*> -> (current as MutableCollection<Any?>).apply { clear(); addAll(value as Collection<*>) }
                // A final JSONObject is only emptied. copy makes no separate JSONObject, so the
                // saved value is this same object and there is nothing else to refill it from.
                current is JSONObject -> current.keys().asSequence().toList().forEach { current.remove(it) }
            }
        }
    }

    /**
     * Class.forName also runs each class's static initialisers. The snapshot keeps the non-final
     * static fields and the final ones that hold a map, collection or JSONObject. Other final
     * fields, such as an object's INSTANCE, cannot change and are left out.
     */
    private fun snapshot(): Map<Field, Any?> = stateful.flatMap { name ->
        Class.forName(name).declaredFields.filter { Modifier.isStatic(it.modifiers) }.mapNotNull { field ->
            field.isAccessible = true
            val value = field.get(null)
            val container = value is Map<*, *> || value is Collection<*> || value is JSONObject
            if (Modifier.isFinal(field.modifiers) && !container) null else field to copy(value)
        }
    }.toMap()

    private fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> LinkedHashMap(value)
        is Collection<*> -> ArrayList(value)
        else -> value
    }

    /** The state that a passed licence check leaves (SdkBootstrap.init up to loadConfig). */
    fun passLicence(config: SDKConfig = config()): Application {
        val app = RuntimeEnvironment.getApplication()
        set(SdkBootstrap, "initialized", true)
        set(SdkBootstrap, "application", app)
        set(SdkBootstrap, "sdkConfig", config)
        return app
    }

    fun config(gpConfig: GpConfig = GpConfig(false, null, null, null, null, null)) = SDKConfig(
        "ironsource-app-key", RequestConfig("puzzle"), AjConfig("adjust-token", mutableListOf()),
        ThinkingConfig("td-app", "https://td.example.com"), gpConfig, null,
    )

    /**
     * getDeclaredField searches only the runtime class. A static field takes null as receiver, so
     * passing a Kotlin object such as SdkBootstrap reaches its static backing fields.
     */
    fun set(target: Any, name: String, value: Any?) {
        val field = target.javaClass.getDeclaredField(name)
        field.isAccessible = true
        field.set(if (Modifier.isStatic(field.modifiers)) null else target, value)
    }

    fun get(target: Any, name: String): Any? {
        val field = target.javaClass.getDeclaredField(name)
        field.isAccessible = true
        return field.get(if (Modifier.isStatic(field.modifiers)) null else target)
    }

    /** How long until the main looper's next task is due, waiting up to 5 s for one due within 10 s that another thread posts. */
    fun nextTaskDelay(): Long {
        val looper = shadowOf(Looper.getMainLooper())
        val delay = { looper.nextScheduledTaskTime.toMillis() - android.os.SystemClock.uptimeMillis() }
        // Waits while nothing is queued (time 0) or while the nearest task is more than 10 s
        // ahead. A task posted at uptime 100 with delay 2000 gives 2100 − 100 = 2000.
        waitFor { looper.nextScheduledTaskTime.toMillis() > 0 && delay() <= 10_000 }
        return delay()
    }

    /**
     * Polls every 20 ms without running the looper, so only another thread can make the condition
     * true. After 5 s, check throws IllegalStateException.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
            Thread.sleep(20)
        }
    }

    /** Runs what is queued on the main looper, timers up to [millis] included. */
    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        // idleFor advances the paused clock by millis and runs each task due by then. With 0, only
        // tasks already due run, so after idle(1799) a task due at 1800 ms still needs idle(1).
        if (millis > 0) looper.idleFor(java.time.Duration.ofMillis(millis)) else looper.idle()
    }
}

/** The host's callback: keeps what it hears, in order. */
class RecordingCallback : WCommercialSDKCallBack {
    /**
     * Mostly bare method names. The only arguments kept are the success flags, the purchase
     * product, the product type with list size, and the Facebook id.
     */
    val heard = mutableListOf<String>()

    override fun onAdjustCallBack(isSuccess: Boolean) { heard += "onAdjustCallBack($isSuccess)" }
    override fun onBannerShow() { heard += "onBannerShow" }
    override fun onBannerShowFail(msg: String) { heard += "onBannerShowFail" }
    override fun onBannerRemoved() { heard += "onBannerRemoved" }
    override fun onCardAdShow() { heard += "onCardAdShow" }
    override fun onCardAdShowFail(msg: String) { heard += "onCardAdShowFail" }
    override fun onCardAdRemoved() { heard += "onCardAdRemoved" }
    override fun onRewardVideoShow(actualAdType: Int) { heard += "onRewardVideoShow" }
    override fun onRewardVideoShowFail(msg: String, actualAdType: Int) { heard += "onRewardVideoShowFail" }
    override fun onRewardVideoFinish(actualAdType: Int) { heard += "onRewardVideoFinish" }
    override fun onRewardVideoClose(actualAdType: Int) { heard += "onRewardVideoClose" }
    override fun onInterstitialShow(actualAdType: Int) { heard += "onInterstitialShow" }
    override fun onInterstitialShowFail(msg: String, actualAdType: Int) { heard += "onInterstitialShowFail" }
    override fun onInterstitialClose(actualAdType: Int) { heard += "onInterstitialClose" }
    override fun onPurchaseSuccess(purchases: PurchaseInfo) { heard += "onPurchaseSuccess(${purchases.product})" }
    override fun onPurchaseFail(errorCode: Int, errorTypeName: String, errorMsg: String) { heard += "onPurchaseFail($errorTypeName)" }
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: MutableList<PurchaseInfo>) {
        heard += "onPurchasedProductsFetched($productType, ${purchases.size})"
    }
    override fun onFbSuccess(msg: FaceBookInfo) { heard += "onFbSuccess(${msg.id})" }
    override fun onFbCancel() { heard += "onFbCancel" }
    override fun onFbError(msg: String) { heard += "onFbError" }
    override fun onReviewTriggerFail(errorMsg: String) { heard += "onReviewTriggerFail" }
    override fun onShareCallBack(isSuccess: Boolean, errorMsg: String) { heard += "onShareCallBack($isSuccess)" }
    override fun onFCMTokenCallBack(isSuccess: Boolean, token: String, errorMsg: String) { heard += "onFCMTokenCallBack($isSuccess)" }
}
