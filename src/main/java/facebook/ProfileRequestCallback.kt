/*
 * Handles the completion of the second Graph request from FacebookLogin.fetchProfile. An error
 * response, a null JSON body or a failure to read the nested object and its string field each call
 * onFallback and return, so exactly one ProfileCallback method runs per response; otherwise
 * onAvatarLoaded gets the extracted URL.
 */
package facebook

import StringCipher.StringLookup
import ads.sdk.Logger
import com.facebook.GraphRequest
import com.facebook.GraphResponse

class ProfileRequestCallback(callback: FacebookLogin.FacebookProfileCallback) :
    GraphRequest.Callback {
    /**
     * Held as the interface type, so only onFallback and onAvatarLoaded are reachable.
     */
    val callback: FacebookLogin.ProfileCallback = callback

    override fun onCompleted(response: GraphResponse) {

        // lỗi từ response
        val error = response.error
        if (error != null) {
            StringLookup.lookup("", "")
            error.errorMessage
            callback.onFallback()
            return
        }

        // jsonObject có thể null
        val json = response.jsonObject
        if (json == null) {
            StringLookup.lookup("", "")
            callback.onFallback()
            return
        }

        Logger.log(StringLookup.lookup("", "") + json)

        // Lấy URL ảnh
        var coverUrl: String = ""

        // getJSONObject and getString throw on missing keys, which routes absent data to
        // onFallback.
        try {
            val coverObj = json.getJSONObject(StringLookup.lookup("", ""))
            coverUrl = coverObj.getString(StringLookup.lookup("", ""))

            Logger.log(StringLookup.lookup("", "") + coverUrl)
        } catch (e: Exception) {
            StringLookup.lookup("", "")
            e.stackTrace
            callback.onFallback()
            return
        }

        callback.onAvatarLoaded(coverUrl)
    }
}
