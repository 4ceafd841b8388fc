/*
 * Holds ad-placement configuration in process-wide mutable fields, filled either from a JSON asset
 * bundled with the app or from a JSON object fetched over HTTP. Each getter falls back to the
 * asset text cached by readConfigAsset when its field is unset. Each setter forwards to a load
 * method that parses one named array out of a full config string and replaces its field only if
 * parsing finishes. fetchRemoteConfig allows one successful fetch per thirty minutes and retries
 * failures with growing delays on the main-thread handler. On success it caches the returned
 * sub-object as configJson and reloads every list field from it; all fields are unsynchronized
 * vars touched by both the caller's thread and the OkHttp callback thread.
 */
package ad.config

import ad.callback.SdkBootstrap
import ad.strings.StringDecoder
import ads.sdk.JsonParser
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.TrackingHelper
import android.content.Context
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.NativeIdList
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.PromotionWeightList
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.SplashIdList
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

object RemoteConfigManager {

    /**
     * The 10 s callTimeout bounds the whole call, so a request fails within 10 s even when the
     * separate 5 s connect, write and read phases together would allow longer.
     */
    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Null means not yet loaded; the getter reloads from the asset only while null, so an empty
     * list once stored stays empty.
     */
    @JvmField
    var interstitialIds: ArrayList<Int>? = null
    @JvmField
    var configJson: String? = null
    @JvmField
    var interstitialRules: ArrayList<Int>? = null
    /**
     * Kept sorted ascending by floorPrice; unlike the Int lists, its getter also reloads when the
     * list is empty.
     */
    @JvmField
    var splashIds: ArrayList<SplashIdBean>? = null
    @JvmField
    var nativeIds: ArrayList<NativeIdBean>? = null
    @JvmField
    var splashRules: ArrayList<Int>? = null
    @JvmField
    var promotions: ArrayList<PromotionBean>? = null
    /**
     * Defaults to 1 and is reset to 1 whenever applyConfig cannot read its key.
     */
    @JvmField
    var logSwitch = 1
    /**
     * Defaults to 0 and is reset to 0 whenever applyConfig cannot read its key.
     */
    @JvmField
    var trackLogSwitch = 0
    @JvmField
    var rewardVideoIds: ArrayList<Int>? = null
    @JvmField
    var cardIds: ArrayList<Int>? = null
    @JvmField
    var cardRules: ArrayList<Int>? = null
    /**
     * Count of consecutive failed fetches, kept as a Double because it is the exponent of the
     * retry delay; reset to 0.0 on an HTTP 200.
     */
    @JvmField
    var backoffDelay = 0.0
    /**
     * Wall-clock millis of the last HTTP 200; the initial 0 makes the first fetch pass the
     * thirty-minute check.
     */
    @JvmField
    var lastFetchTime = 0L
    /**
     * Set while a request is pending; cleared on each early return and at the start of both
     * callbacks.
     */
    @JvmField
    var fetchInProgress = false

    /**
     * The set methods take a whole config JSON string, not a bare array, and only forward to the
     * matching load method.
     */
    fun setSplashRules(jsonString: String?) {
        loadSplashRules(jsonString)
    }

    /**
     * If the asset also yields no entries, the previous null or empty value is returned unchanged.
     */
    fun getNativeIds(): ArrayList<NativeIdBean>? {
        if (nativeIds == null || (nativeIds?.isEmpty() == true)) {
            val assetString = readConfigAsset()
            loadNativeIds(assetString)
        }
        return nativeIds
    }

    fun getConfigJson(): String? {
        return configJson
    }

    fun getBackoffDelay(): Double {
        return backoffDelay
    }

    /**
     * Called first in both callbacks so that the scheduled retry, or any later caller, is not
     * blocked by the guard.
     */
    fun resetFetchFlag() {
        fetchInProgress = false
    }

    fun setInterstitialRules(jsonString: String?) {
        loadInterstitialRules(jsonString)
    }

    fun setNativeIds(jsonString: String?) {
        loadNativeIds(jsonString)
    }

    /**
     * Reads the bundled asset only while configJson is null and caches the result there. After
     * setConfigJson stores a remote response, this returns that response instead of the asset. On
     * IOException the text read so far, possibly empty, is cached, and because it is non-null the
     * asset is not read again.
     */
    fun readConfigAsset(): String? {
        if (configJson == null) {
            val sb = StringBuilder()
            try {
                val context: Context = SdkBootstrap.application
                val inputStream: InputStream = context.resources.assets.open(StringDecoder.decode("", ""))
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                // readLine strips line terminators, so the cached text is all lines joined with
                // nothing between them.
                while (true) {
                    val line = bufferedReader.readLine()
                    if (line == null) break
                    sb.append(line)
                }
                bufferedReader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            configJson = sb.toString()
        }
        return configJson
    }

    fun setInterstitialIds(jsonString: String?) {
        loadInterstitialIds(jsonString)
    }

    /**
     * Reloads only while null; an empty list from the asset or server is kept as is.
     */
    fun getInterstitialIds(): ArrayList<Int>? {
        if (interstitialIds == null) {
            val assetString = readConfigAsset()
            loadInterstitialIds(assetString)
        }
        return interstitialIds
    }

    fun getLogSwitch(): Int = logSwitch

    fun setRewardVideoIds(jsonString: String?) {
        loadRewardVideoIds(jsonString)
    }

    fun getPromotions(): ArrayList<PromotionBean>? {
        if (promotions == null || (promotions?.isEmpty() == true)) {
            val assetString = readConfigAsset()
            loadPromotions(assetString)
        }
        return promotions
    }

    fun setSplashIds(jsonString: String?) {
        loadSplashIds(jsonString)
    }

    /**
     * Replacing the cache changes what readConfigAsset returns; storing null makes its next call
     * read the asset again.
     */
    fun setConfigJson(json: String?) {
        configJson = json
    }

    fun getSplashIds(): ArrayList<SplashIdBean>? {
        if (splashIds == null || (splashIds?.isEmpty() == true)) {
            val assetString = readConfigAsset()
            loadSplashIds(assetString)
        }
        return splashIds
    }

    /**
     * Reloads only while null, like the other Int-list getters.
     */
    fun getRewardVideoIds(): ArrayList<Int>? {
        if (rewardVideoIds == null) {
            val assetString = readConfigAsset()
            loadRewardVideoIds(assetString)
        }
        return rewardVideoIds
    }

    fun getCardRules(): ArrayList<Int>? {
        if (cardRules == null) {
            val assetString = readConfigAsset()
            loadCardRules(assetString)
        }
        return cardRules
    }

    fun getCardIds(): ArrayList<Int>? {
        if (cardIds == null) {
            val assetString = readConfigAsset()
            loadCardIds(assetString)
        }
        return cardIds
    }

    fun setCardIds(jsonString: String?) {
        loadCardIds(jsonString)
    }

    fun setCardRules(jsonString: String?) {
        loadCardRules(jsonString)
    }

    fun setLastFetchTime(time: Long) {
        lastFetchTime = time
    }

    fun setBackoffDelay(delay: Double) {
        backoffDelay = delay
    }

    fun getTrackLogSwitch(): Int = trackLogSwitch

    /**
     * A null or empty response returns without touching either switch or calling enableLogging.
     * Each switch is parsed separately, so a missing or non-integer value for one key resets only
     * that switch to its default. enableLogging runs after both, even when neither key was found.
     */
    fun applyConfig(response: String?) {
        if (response.isNullOrEmpty()) return
        try {
            logSwitch = JSONObject(response).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            logSwitch = 1
            e.printStackTrace()
        }
        try {
            trackLogSwitch = JSONObject(response).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            trackLogSwitch = 0
            e.printStackTrace()
        }
        TrackingHelper.enableLogging()
    }

    fun fetchRemoteConfig() {
        // A call made while a request is pending returns at once, so repeated callers do not queue
        // duplicate requests.
        if (fetchInProgress) return
        fetchInProgress = true

        // Fetch at most once every 30 minutes
        if (System.currentTimeMillis() - lastFetchTime < 30 * 60 * 1000L) {
            // The flag must be cleared on every early exit, otherwise no later call could ever
            // fetch.
            fetchInProgress = false
            return
        }

        // Without requestConfig there is no app name to send, so no request is made.
        val request = SdkBootstrap.loadConfig()?.requestConfig
        if (request == null) {
            fetchInProgress = false
            return
        }
        val url = StringDecoder.decode("", "")
        val params: MutableMap<String, String?> = HashMap()
        val versionKey = StringDecoder.decode("", "")
        val context: Context = SdkBootstrap.application
        // A null versionName throws at !! and is caught like a failed lookup, so the version
        // parameter becomes an empty string.
        val versionName: String = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // params is a HashMap, so the order of parameters in the query string is not fixed.
        params[versionKey] = versionName
        params[StringDecoder.decode("", "")] = request.app_name.trim()

        val logPrefix = StringDecoder.decode("", "")
        val logContext: Context = SdkBootstrap.application
        val logVersionName: String = try {
            val packageInfo = logContext.packageManager.getPackageInfo(logContext.packageName, 0)
            packageInfo.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        Logger.log(logPrefix + logVersionName + StringDecoder.decode("", "") + request.app_name.trim())

        // Builds base url, "?", then for each key the key, a separator, the UTF-8 URL-encoded
        // value and another separator; keys are appended without encoding.
        val sb = StringBuilder()
        sb.append(url).append("?")
        if (params.isNotEmpty()) {
            for (v in params.keys) {
                sb.append(v).append(StringDecoder.decode("", "")).append(URLEncoder.encode(params[v], Charsets.UTF_8.name())).append(StringDecoder.decode("", ""))
            }
        }
        // Drop the trailing separator
        sb.deleteCharAt(sb.length - 1)

        val finalUrl = sb.toString()
        val okRequest: Request = Request.Builder().url(finalUrl).get().build()

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        httpClient.newCall(okRequest).enqueue(object : Callback {
            // Called for connection errors and timeouts only; a non-200 status arrives in
            // onResponse instead.
            override fun onFailure(call: Call, e: IOException) {
                resetFetchFlag()
                // The count rises before the delay is computed: the first failure waits 2 s, the
                // second 4 s, then 8, 16 and 32 s, and the sixth and later failures wait 64 s
                // each.
                setBackoffDelay(getBackoffDelay() + 1.0)
                // Exponential backoff, capped at 2^6 seconds
                val delayMs = TimeUnit.SECONDS.toMillis((2.0).pow(Math.min(6.0, getBackoffDelay())).toLong())
                // The retry re-enters fetchRemoteConfig on the main thread. lastFetchTime changes
                // only on success, so after repeated failures the thirty-minute check does not
                // hold the retry back.
                MainThreadExecutor.handler.postDelayed({
                    fetchRemoteConfig()
                }, delayMs)
            }

            // A non-200 status closes the response and schedules no retry; backoffDelay keeps its
            // value.
            override fun onResponse(call: Call, response: Response) {
                resetFetchFlag()
                if (response.code == 200) {
                    // The fetch time and backoff are reset before the body is parsed, so a 200
                    // with an unusable body still counts as a fetch for the next thirty minutes.
                    setLastFetchTime(System.currentTimeMillis())
                    setBackoffDelay(0.0)
                    val responseString = response.body?.bytes()?.let { String(it, Charsets.UTF_8) }
                    if (responseString != null) {
                        var adsJson: String? = null
                        try {
                            // Only one nested object of the response is kept; if it is missing or
                            // the body is not JSON, adsJson stays null.
                            adsJson = JSONObject(responseString).getJSONObject(StringDecoder.decode("", "")).toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        setConfigJson(adsJson)

                        // adsJson is null only when extraction failed; storing that null lets
                        // readConfigAsset reload the bundled asset, so the fields below are
                        // refreshed from the asset instead of the server.
                        if (getConfigJson().isNullOrEmpty()) {
                            readConfigAsset()
                        }

                        // Every loader parses the same text for its own array and keeps its field
                        // when that array is absent or malformed, so a partial response updates
                        // only the lists it contains.
                        applyConfig(getConfigJson())
                        setInterstitialRules(getConfigJson())
                        setSplashRules(getConfigJson())
                        setSplashIds(getConfigJson())
                        setNativeIds(getConfigJson())
                        setInterstitialIds(getConfigJson())
                        setRewardVideoIds(getConfigJson())
                        setPromotions(getConfigJson())
                        setCardIds(getConfigJson())
                        setCardRules(getConfigJson())

                        Logger.log(StringDecoder.decode("", "") + getConfigJson())
                    }
                } else {
                    response.close()
                }
            }
        })
    }

    fun setPromotions(jsonString: String?) {
        loadPromotions(jsonString)
    }

    /**
     * Each element must be parsed as a JSON int; a long, double, string or null element throws
     * ClassCastException, which is caught. For example [1, 2.5] leaves interstitialRules at its
     * previous value.
     */
    fun loadInterstitialRules(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val data = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                val temporary = jsonArray[i]
                data += temporary as Int
            }
            interstitialRules = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each parsed item is expected as a pair [floor price as a numeric string, id]; items of any
     * other size are skipped. A pair whose price does not parse throws and aborts the whole load,
     * keeping the old list. If every item is skipped, nativeIds becomes an empty list.
     */
    fun loadNativeIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val list: NativeIdList? = JsonParser.fromJson<NativeIdList>(jsonArray.toString(), NativeIdList::class.java)
            if (list.isNullOrEmpty()) return

            val data = ArrayList<NativeIdBean>()
            for (item in list) {
                if (item.size == 2) {
                    val floorPrice = (item[0] as String).toFloat()
                    val id = item[1] as String
                    data.add(NativeIdBean(floorPrice, id))
                }
            }
            // Stable ascending sort: [["0.5","a"],["0.2","b"]] yields b at 0.2 then a at 0.5, and
            // equal prices keep their input order.
            data.sortWith(java.util.Comparator { o1: NativeIdBean, o2: NativeIdBean -> o1.floorPrice.compareTo(o2.floorPrice) })
            nativeIds = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same rules as loadInterstitialRules: only int elements, and any failure keeps the old
     * rewardVideoIds.
     */
    fun loadRewardVideoIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val data = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                val temporary = jsonArray[i]
                data += temporary as Int
            }
            rewardVideoIds = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pairs are [weight as a numeric string, package]; other sizes are skipped. The list is sorted
     * by ascending weight, so [["3","x"],["1","y"]] stores y first and x last.
     */
    fun loadPromotions(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val list: PromotionWeightList? = JsonParser.fromJson<PromotionWeightList>(jsonArray.toString(), PromotionWeightList::class.java)
            if (list.isNullOrEmpty()) return
            val data = ArrayList<PromotionBean>()
            for (item in list) {
                if (item.size == 2) {
                    val weight = (item[0] as String).toDouble()
                    val pack = item[1] as String
                    data.add(PromotionBean(weight, pack))
                }
            }
            data.sortWith(java.util.Comparator { o1: PromotionBean, o2: PromotionBean -> o1.weight.compareTo(o2.weight) })
            promotions = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only int elements are accepted; a cast or parse failure leaves splashRules unchanged.
     */
    fun loadSplashRules(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val data = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                val temporary = jsonArray[i]
                data += temporary as Int
            }
            splashRules = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pair format and ascending floorPrice order as loadNativeIds; a parsed list with no
     * entries returns early and keeps the old splashIds.
     */
    fun loadSplashIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val list: SplashIdList? = JsonParser.fromJson<SplashIdList>(jsonArray.toString(), SplashIdList::class.java)
            if (list.isNullOrEmpty()) return

            val data = ArrayList<SplashIdBean>()
            for (item in list) {
                if (item.size == 2) {
                    val floorPrice = (item[0] as String).toFloat()
                    val id = item[1] as String
                    data.add(SplashIdBean(floorPrice, id))
                }
            }
            data.sortWith(java.util.Comparator { o1: SplashIdBean, o2: SplashIdBean -> o1.floorPrice.compareTo(o2.floorPrice) })
            splashIds = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only int elements are accepted; any failure leaves cardRules unchanged.
     */
    fun loadCardRules(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val data = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                val temporary = jsonArray[i]
                data += temporary as Int
            }
            cardRules = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only int elements are accepted; any failure leaves cardIds unchanged.
     */
    fun loadCardIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val data = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                val temporary = jsonArray[i]
                data += temporary as Int
            }
            cardIds = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the list even when the array is empty, which stops getInterstitialIds from rereading
     * the asset.
     */
    fun loadInterstitialIds(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            val jsonArray = JSONObject(json).getJSONArray(StringDecoder.decode("", ""))
            val data = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                val temporary = jsonArray[i]
                data += temporary as Int
            }
            interstitialIds = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
