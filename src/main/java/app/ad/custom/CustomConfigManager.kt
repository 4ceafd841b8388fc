/*
 * Fetches and caches the custom ad configuration over HTTP with OkHttp and serves its ad list to
 * callers. fetchConfig skips the request while a config exists and is under 30 minutes old, and
 * builds the URL from the SDK request config's app_name. On a 200 response it parses the JSON,
 * removes entries for the host package and publishes the result through the volatile config field.
 * A failed request retries on the main-thread handler with a growing delay. getAdCustomList
 * returns the list only when the network is connected and the list is non-empty, and returns null
 * otherwise.
 */
package app.ad.custom

import ad.callback.SdkBootstrap
import ad.cipher.StringLookup
import ads.sdk.JsonParser
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import net.syrovel.NetworkMonitor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

object CustomConfigManager {

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    private var lastFetchTime: Long = 0

    /**
     * Kept as a Double so it can be passed to pow directly; reset to zero on every 200 response.
     */
    private var failCount = 0.0

    @Volatile
    private var config: CustomConfig? = null

    val adPrivacy: String?
        get() = config?.adPrivacy

    fun getAdCustomList(): MutableList<CustomAdConfig>? {
        if (NetworkMonitor.isConnected()) {
            Logger.log(Logger.tag, StringLookup.lookup("", ""))
            if (!config?.adCustomList.isNullOrEmpty()) {
                return config?.adCustomList
            }
        }

        Logger.log(Logger.tag, StringLookup.lookup("", ""))
        return null
    }

    fun fetchConfig() {
        // The 30-minute window counts from the last 200 response whose body was read, not from
        // when the request was sent.
        if (config != null && System.currentTimeMillis() - lastFetchTime < 30 * 60 * 1000L) {
            return
        }

        val sdkConfig = SdkBootstrap.loadConfig()
        val request = sdkConfig?.requestConfig ?: run {
            Logger.log(StringLookup.lookup("", ""))
            return
        }

        val urlAccess = StringLookup.lookup("", "") + request.app_name.trim() + StringLookup.lookup("", "")

        val okHttpRequest = Request.Builder()
            .url(urlAccess)
            .get()
            .build()

        httpClient.newCall(okHttpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The first failure waits 2^1 = 2 s, then 4 s, 8 s and so on, up to 64 s from the
                // sixth failure onward.
                failCount++
                // Exponential backoff, capped at 2^6 seconds
                val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, failCount)).toLong())
                MainThreadExecutor.handler.postDelayed({ fetchConfig() }, delay)
            }
            override fun onResponse(call: Call, response: Response) {
                if (response.code == 200) {
                    failCount = 0.0
                    val responseBody = response.body?.bytes() ?: return
                    lastFetchTime = System.currentTimeMillis()
                    val parsed = JsonParser.fromJson(String(responseBody, Charsets.UTF_8), CustomConfig::class.java)

                    val context = SdkBootstrap.application
                    val localPackageName = context.packageName
                    // Never promote the host app itself
                    parsed?.adCustomList?.removeIf { it.packName == localPackageName }
                    config = parsed
                    Logger.log(StringLookup.lookup("", "") + config)
                } else {
                    // A non-200 response leaves config and failCount unchanged and schedules no
                    // retry.
                    response.close()
                }
            }
        })
    }
}
