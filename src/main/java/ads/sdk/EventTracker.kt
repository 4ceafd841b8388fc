package ads.sdk

import ad.callback.SdkBootstrap
import android.content.Context
import android.content.SharedPreferences

/** The SDK's SharedPreferences store: counters, amounts, flags and saved values, each under its key. */
class EventTracker private constructor(val prefs: SharedPreferences) {

    fun readInt(key: String): Int = prefs.getInt(key, 0)

    fun saveInt(value: Int, key: String) = prefs.edit().putInt(key, value).apply()

    fun getFloat(key: String): Float = prefs.getFloat(key, 0f)

    fun setFloat(value: Float, key: String) = prefs.edit().putFloat(key, value).apply()

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(value: Boolean, key: String) = prefs.edit().putBoolean(key, value).apply()

    fun track(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    companion object {
        private const val NAME = "wsdk_store"

        /** Interstitials shown since the SDK started. */
        const val INTERSTITIAL_SHOWN_KEY = "interstitial_shown_count"

        /** Card ads shown. */
        const val CARD_SHOWN_KEY = "card_shown_count"

        /** App-open ads shown. */
        const val shownKey = "splash_shown_count"

        @JvmStatic
        fun getInstance(): EventTracker =
            EventTracker(SdkBootstrap.application.getSharedPreferences(NAME, Context.MODE_PRIVATE))
    }
}
