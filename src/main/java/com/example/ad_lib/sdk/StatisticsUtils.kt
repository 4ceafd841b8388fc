/*
 * Forwards analytics events and user properties to the tracking SDK held by TrackingHelper. Input
 * can be JSON text, a prebuilt JSONObject, or a level number. Each tracking call goes through
 * TrackingHelper.getSdk(), and the call does nothing when that returns null. The
 * thinkingAnalyticsSDK property starts TrackingHelper from SdkBootstrap's config when its sdk is
 * still null. The level helpers share one shape: a single-property object carrying the level
 * offset by 100000, sent under a name from StringLookup.
 */
package com.example.ad_lib.sdk

import strings.StringLookup
import ad.callback.SdkBootstrap
import ads.sdk.TrackingHelper
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object StatisticsUtils {
    /**
     * 事件埋点
     */
    fun trackEvent(key: String, jsonStr: String) {
        // A malformed jsonStr makes the JSONObject constructor throw JSONException, which is
        // printed, and no event is sent.
        try {
            val jsonObject = JSONObject(jsonStr)
            TrackingHelper.getSdk()?.track(key, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 设置用户属性
     */
    fun trackUserProperty(jsonStr: String) {
        // As with trackEvent, unparsable jsonStr is printed and no user properties are set.
        try {
            val jsonObject = JSONObject(jsonStr)
            TrackingHelper.getSdk()?.user_set(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 事件埋点
     */
    fun trackEvent(key: String) {
        // Tracks the event with an empty property object rather than skipping it.
        val jsonObject = JSONObject()
        TrackingHelper.getSdk()?.track(key, jsonObject)
    }

    /**
     * 设置用户属性
     */
    fun trackUserProperty(jsonObject: JSONObject) {
        try {
            TrackingHelper.getSdk()?.user_set(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Lazily initialises TrackingHelper from the thConfig of SdkBootstrap.loadConfig() when no SDK
     * exists yet. If the config or its thConfig is null, nothing is initialised and null is
     * returned.
     */
    val thinkingAnalyticsSDK: ThinkingAnalyticsSDK?
        get() {
            if (TrackingHelper.sdk == null) {
                SdkBootstrap.loadConfig()?.thConfig?.run {
                    TrackingHelper.init(SdkBootstrap.application, this)
                }
            }
            return TrackingHelper.sdk
        }

    fun getTimeByDate(date: Date) : String {
        return TrackingHelper.formatTime(date)
    }

    /**
     * Wraps epoch milliseconds in a Date, so the result matches getTimeByDate for the same
     * instant.
     */
    fun getTimeByTimeMillis(millis: Long) : String {
        return TrackingHelper.formatTime(Date(millis))
    }

    /**
     * Records the level shifted by 100000, so level 7 becomes 100007. If put throws, the event is
     * still tracked with an empty object.
     */
    fun trackLevelStart(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)

    }

    /**
     * Same shape as trackLevelStart, with its own lookup calls for the property and event names.
     */
    fun trackLevelEnter(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)
    }

    fun trackLevelProp(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)
    }

    fun trackLevelRetry(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)
    }

    fun trackLevelRevive(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)
    }

    fun trackLevelFail(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)
    }

    /**
     * Uses the same 100000 offset and failure handling as trackLevelStart.
     */
    fun trackLevelWin(level : Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringLookup.lookup("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        TrackingHelper.getSdk()?.track(StringLookup.lookup("", ""), jsonObject)

    }

}
