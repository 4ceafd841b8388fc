/*
 * Keeps one ThinkingData analytics instance in the sdk field and sends every event and user
 * property through getSdk(). When the field is still null, getSdk() lazily runs init() using the
 * config that SdkBootstrap loads. init() builds the TDConfig and stores the shared instance. It
 * then logs, sends a timing event, sets logging, calibrates time and logs in the stored
 * advertising ID. Last, it starts SdkBootstrap's Adjust setup and registers a per-event time-zone
 * property. Each other method fills a JSONObject with keys from StringDecoder and passes it to
 * track or user_setOnce, while startTimeMillis gives trackDuration its elapsed time.
 */
package ads.sdk

import android.app.Application
import android.text.TextUtils
import ad.callback.SdkBootstrap
import ad.config.RemoteConfigManager
import ad.tracking.AdEvent
import billing.PurchaseManager
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.example.ad_lib.sdk.bean.ThinkingConfig
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder

/**
 * Being a Kotlin object, its two fields are process-wide state shared by every caller, and nothing
 * here serializes access to them.
 */
object TrackingHelper {

    @JvmField
    var sdk: ThinkingAnalyticsSDK? = null
    /**
     * Base for trackDuration's elapsed value; e.g. start 1000 and now 1750 report 750. If
     * updateStartTime is never called it stays 0, so the elapsed value equals the current epoch
     * milliseconds.
     */
    @JvmField
    var startTimeMillis: Long = 0 // 计算耗时所用的起始时间

    /**
     * 初始化 ThinkingData SDK 并设定为全局实例。
     * 同时启用日志并登录。
     * @param application 应用上下文
     * @param thinkingConfig ThinkingData 参数
     */
    fun init(application: Application, thinkingConfig: ThinkingConfig) {
        // app_id and server_url are trimmed so that leading or trailing whitespace from the config
        // does not reach the SDK.
        val config = TDConfig.getInstance(
            application,
            thinkingConfig.app_id.trim(),
            thinkingConfig.server_url.trim()
        )
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so the SDK
        // always gets some zone here.
        config.setDefaultTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")))
        config.setMode(TDConfig.ModeEnum.NORMAL)

        // The instance must be stored before the calls below, because each of them goes through
        // getSdk(); with sdk still null, getSdk() would call init() again from inside init().
        sdk = ThinkingAnalyticsSDK.sharedInstance(config)
        Logger.log(StringDecoder.decode("", ""))
        // Uses startTimeMillis as it stands now, so updateStartTime has to run before init() for
        // this value to measure from that start.
        trackDuration(StringDecoder.decode("", ""))
        enableLogging()
        ThinkingAnalyticsSDK.calibrateTime(System.currentTimeMillis())
        // Runs after the instance exists; it does nothing when no advertising ID is stored.
        loginStoredUser()
        // 开启第三方数据共享（类型值 4）
        sdk?.enableThirdPartySharing(4)

        // The Adjust setup starts only after the analytics instance is in place.
        SdkBootstrap.initAdjust()
        // The SDK calls this provider for events, so the zone name is read again each time and
        // follows later changes to the device zone.
        sdk?.setDynamicSuperPropertiesTracker { getTimeZoneProperties() }
    }

    /**
     * Enables six automatic event types. Going through getSdk() may trigger the lazy init(), and
     * nothing is enabled if no config can be loaded.
     */
    fun setupAutoTrack() {
        val autoEvents = ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>()
        autoEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL)
        autoEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START)
        autoEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH)
        autoEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END)
        autoEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN)
        autoEvents.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK)
        getSdk()?.enableAutoTrack(autoEvents)
    }

    /**
     * 获取已初始化的 ThinkingData SDK 实例。
     */
    fun getSdk(): ThinkingAnalyticsSDK? {
        // When loadConfig() or its thConfig is null, init() is skipped and null is returned. Every
        // caller then skips its call through ?. without any error.
        if (sdk == null) {
            // 如果 sdk 仍然为 null，尝试重新初始化
            SdkBootstrap.loadConfig()?.thConfig?.let { thConfig ->
                init(SdkBootstrap.application, thConfig)
            }
        }
        return sdk
    }

    /**
     * Builds the dynamic super property: one entry holding the default zone's short standard-time
     * name, with daylight saving ignored.
     */
    fun getTimeZoneProperties(): JSONObject {
        val properties = JSONObject()
        try {
            val tz = TimeZone.getDefault()
            properties.put(StringDecoder.decode("", ""), tz.getDisplayName(false, TimeZone.SHORT))
        } catch (e: JSONException) {
            // If put fails, the object is returned empty, so events carry no zone property rather
            // than failing.
            e.printStackTrace()
        }
        return properties
    }

    /**
     * 发送一个不带属性的事件。
     */
    fun trackEvent() {
        val props = JSONObject()
        // Sends with an empty property object, so only the event name and the SDK's own properties
        // are recorded.
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    /**
     * 使用本地存储的 ID 登录 ThinkingData SDK。
     */
    fun loginStoredUser() {
        val advertisingId = AdIdStore.loadAdvertisingId()
        // TextUtils.isEmpty is true for both null and "", so login is skipped when no ID has been
        // stored.
        if (!TextUtils.isEmpty(advertisingId)) {
            getSdk()?.login(advertisingId)
        }
    }

    /**
     * 设置一次性用户属性（仅在属性不存在时生效）。
     */
    fun setUserOnceProperty(creative: String) {
        val properties = JSONObject()
        try {
            // If put throws, the write-once call below still runs, with an empty object.
            properties.put(StringDecoder.decode("", ""), creative)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.user_setOnce(properties)
    }

    /**
     * 跟踪事件并附带自起始时间以来的耗时（毫秒）。
     *
     * @param eventName 事件名称
     */
    fun trackDuration(eventName: String) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), eventName)
            // Elapsed milliseconds since startTimeMillis; a start time later than now gives a
            // negative value.
            properties.put(StringDecoder.decode("", ""), System.currentTimeMillis() - startTimeMillis)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * 根据事件类型的序号跟踪事件，并添加不同的事件属性。
     */
    fun trackTypedEventWithValues(
        eventType: AdEvent,
        durationSeconds: Float?,
        timeIntervalMs: Int?,
        userName: String?,
        eventNameOrValue: Int?
    ) {
        val properties = JSONObject()
        try {
            // Branches on the enum position, so reordering AdEvent constants changes which branch
            // runs. Positions above 9 send nothing. A null argument passed to put removes that
            // key, so null values just leave the property out.
            when (eventType.ordinal) {
                0 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                1 -> {
                    // Branches 1 and 6 ignore durationSeconds, and 2 and 3 ignore every argument
                    // but it.
                    properties.put(StringDecoder.decode("", ""), timeIntervalMs)
                    properties.put(StringDecoder.decode("", ""), userName)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                2 -> {
                    properties.put(StringDecoder.decode("", ""), durationSeconds)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                3 -> {
                    properties.put(StringDecoder.decode("", ""), durationSeconds)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                4 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                5 -> {
                    properties.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                6 -> {
                    properties.put(StringDecoder.decode("", ""), timeIntervalMs)
                    properties.put(StringDecoder.decode("", ""), userName)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                7 -> {
                    properties.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                8 -> {
                    properties.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                9 -> {
                    properties.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }
            }
        } catch (e: JSONException) {
            // track sits inside the try, so a failed put here drops the whole event.
            e.printStackTrace()
        }
    }

    /**
     * 设置一次性用户属性。
     */
    fun setUserOnceAttribute(campaign: String) {
        val properties = JSONObject()
        try {
            // Same write-once pattern as setUserOnceProperty, but for the campaign value.
            properties.put(StringDecoder.decode("", ""), campaign)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.user_setOnce(properties)
    }

    /**
     * 根据事件类型的序号跟踪特定事件，并添加相应的参数属性。
     */
    fun trackEventWithValues(
        eventType: AdEvent,
        durationSec: Float?,
        timeIntervalMs: Int?,
        userName: String?,
        eventNameOrValue: Int?
    ) {
        val props = JSONObject()
        try {
            // Same branch layout as trackTypedEventWithValues: 5, 7, 8 and 9 each add
            // eventNameOrValue, while trackEventWithOptionalArgs adds it only in 5.
            when (eventType.ordinal) {
                0 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                1 -> {
                    props.put(StringDecoder.decode("", ""), timeIntervalMs)
                    props.put(StringDecoder.decode("", ""), userName)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                2 -> {
                    props.put(StringDecoder.decode("", ""), durationSec)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                3 -> {
                    props.put(StringDecoder.decode("", ""), durationSec)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                4 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                5 -> {
                    props.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                6 -> {
                    props.put(StringDecoder.decode("", ""), timeIntervalMs)
                    props.put(StringDecoder.decode("", ""), userName)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                7 -> {
                    props.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                8 -> {
                    props.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                9 -> {
                    props.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 根据调试状态和配置决定是否开启 ThinkingData SDK 的日志。
     */
    fun enableLogging() {
        // Logging is on when debugMode is set or the remote switch is exactly 1; any other switch
        // value turns it off unless in debug.
        ThinkingAnalyticsSDK.enableTrackLog(
            SdkBootstrap.debugMode
                    || RemoteConfigManager.getTrackLogSwitch() == 1
        )
    }

    /**
     * 格式化日期时间。
     */
    fun formatTime(date: Date): String {
        // Returns an empty string when no instance can be obtained.
        return getSdk()?.getTimeString(date) ?: ""
    }

    /**
     * 以最后一个参数为 2 调用 trackEventWithValues。
     */
    fun trackEventWithDefaults(eventType: AdEvent, durationSec: Float?, timeIntervalMs: Int?, userName: String?) {
        // The fixed 2 only reaches the payload for positions 5, 7, 8 and 9; other positions ignore
        // it.
        trackEventWithValues(eventType, durationSec, timeIntervalMs, userName, 2)
    }

    /**
     * The defaults apply only when callers omit arguments. Explicit nulls are still removed by
     * put. Branches 7 to 9 here send no property at all.
     */
    fun trackEventWithOptionalArgs(
        eventType: AdEvent,
        durationSec: Float? = 0.0f,
        timeIntervalMs: Int? = 0,
        userName: String? = StringDecoder.decode("", ""),
        eventNameOrValue: Int? = 4
    ) {
        val props = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                1 -> {
                    props.put(StringDecoder.decode("", ""), timeIntervalMs)
                    props.put(StringDecoder.decode("", ""), userName)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                2 -> {
                    props.put(StringDecoder.decode("", ""), durationSec)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                3 -> {
                    props.put(StringDecoder.decode("", ""), durationSec)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                4 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                5 -> {
                    props.put(StringDecoder.decode("", ""), eventNameOrValue)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                6 -> {
                    props.put(StringDecoder.decode("", ""), timeIntervalMs)
                    props.put(StringDecoder.decode("", ""), userName)
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                7 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                8 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }

                9 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 发送带有一个字符串属性的事件。
     *
     * @param message 属性值
     */
    fun trackStringEvent(message: String) {
        // The properties are built inline with apply, and the JSONException is caught inside it,
        // so track still runs if put fails.
        getSdk()?.track(
            StringDecoder.decode("", ""),
            JSONObject().apply {
                try {
                    put(StringDecoder.decode("", ""), message)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        )
    }

    /**
     * 以最后一个参数为 1 调用 trackTypedEventWithValues。
     */
    fun trackEventWithTypeOne(eventType: AdEvent, durationSec: Float?, timeIntervalMs: Int?, userName: String?) {
        // The fixed 1 is used only by positions 5, 7, 8 and 9 of trackTypedEventWithValues.
        trackTypedEventWithValues(eventType, durationSec, timeIntervalMs, userName, 1)
    }

    /**
     * 发送包含给定事件名称的事件。
     *
     * @param eventName 事件名称
     */
    fun trackNamedEvent(eventName: String) {
        val eventData = JSONObject()
        try {
            // On a failed put the event is still sent, without the name property.
            eventData.put(StringDecoder.decode("", ""), eventName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), eventData)
    }

    /**
     * 发送带金额和类型的事件；若价格映射中存在 productId，则附加其对应的值。
     */
    fun trackMappedEvent(amount: Double, productType: Int, productId: String, currency: String) {
        // The type, amount and currency are always added; the mapped price is added only for a
        // productId found in PurchaseManager.prices.
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), productType)
            properties.put(StringDecoder.decode("", ""), amount)
            properties.put(StringDecoder.decode("", ""), currency)

            // 获取商品价格映射
            val prices = PurchaseManager.prices
            // Checking containsKey first means an unknown productId leaves the property out. A key
            // mapped to null is also left out, because put with null removes the key.
            if (prices.containsKey(productId)) {
                val price = prices[productId] as String?
                properties.put(StringDecoder.decode("", ""), price)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Sent even if an earlier put threw, carrying whatever properties were added before it.
        getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackPairEvent(productId: String, eventTypeEvent: String) {
        val props = JSONObject()
        try {
            // Both values are added as given; a failure on the first put leaves out the second as
            // well.
            props.put(StringDecoder.decode("", ""), productId)
            props.put(StringDecoder.decode("", ""), eventTypeEvent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    fun trackIntEvent(type: Int) {
        val props = JSONObject()
        try {
            // One integer property; a failed put sends the event with no properties.
            props.put(StringDecoder.decode("", ""), type)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    fun trackPairProperties(eventName: String, propertyValue: String) {
        val props = JSONObject()
        try {
            // Two string properties under separate decoded keys; the event is sent regardless of
            // put failures.
            props.put(StringDecoder.decode("", ""), eventName)
            props.put(StringDecoder.decode("", ""), propertyValue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    // Track an event with three parameters
    fun trackTripleEvent(firstArg: String, secondArg: String, thirdArg: String) {
        val properties = JSONObject()
        try {
            // The three arguments are stored in order under three decoded keys, each call
            // replacing nothing since the keys differ.
            properties.put(StringDecoder.decode("", ""), firstArg)
            properties.put(StringDecoder.decode("", ""), secondArg)
            properties.put(StringDecoder.decode("", ""), thirdArg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackDoubleEvent(revenue: Double, adFormat: Int, network: String, platform: String) {
        val props = JSONObject()
        try {
            // JSON keys are unordered, so the put order here does not affect the sent payload.
            props.put(StringDecoder.decode("", ""), adFormat)
            props.put(StringDecoder.decode("", ""), network)
            props.put(StringDecoder.decode("", ""), revenue)
            props.put(StringDecoder.decode("", ""), platform)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    fun trackSimpleEventType(eventType: AdEvent) {
        val props = JSONObject()
        try {
            // Only positions 0, 5 and 9 send an event, each with empty properties; every other
            // AdEvent is ignored.
            when (eventType.ordinal) {
                0 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                5 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
                9 -> {
                    getSdk()?.track(StringDecoder.decode("", ""), props)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace() // 捕获 JSON 异常
        }
    }

    fun trackStatusEvent(status: String) {
        val props = JSONObject()
        try {
            // The fixed number is sent with every status event, next to the caller's status text.
            props.put(StringDecoder.decode("", ""), 999999)
            props.put(StringDecoder.decode("", ""), status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    fun trackIntValueEvent(value: Int) {
        val props = JSONObject()
        try {
            // Same shape as trackIntEvent, but with its own decoded event name and key.
            props.put(StringDecoder.decode("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), props)
    }

    /**
     * 设置计算耗时所用的起始时间。
     */
    fun updateStartTime(time: Long) {
        // No check is made on the value; it affects only later trackDuration calls, including the
        // one init() makes.
        startTimeMillis = time
    }
}
