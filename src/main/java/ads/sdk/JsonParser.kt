package ads.sdk

import com.google.gson.Gson

/** JSON to and from the SDK's beans (Gson). */
object JsonParser {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}
