/*
 * Drives a Facebook login and hands the resulting user profile to SdkBootstrap.callback. login
 * initializes the SDK, creates the shared CallbackManager, starts a read-permission login and
 * registers a callback whose success path leads to fetchProfile. fetchProfile runs a "me" Graph
 * request, builds a FaceBookInfo from its id, name and nested picture data, then runs a second
 * Graph request on that id whose ProfileRequestCallback reports to a FacebookProfileCallback. That
 * callback delivers the info through onFbSuccess and tracks it as JSON, with either the newly
 * loaded avatar URL or the initial one.
 */
package facebook

import ad.callback.SdkBootstrap
import ads.sdk.EventTracker
import ads.sdk.JsonParser
import ads.sdk.Logger
import StringCipher.StringLookup
import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

object FacebookLogin {
    @JvmField
    var callbackManager: CallbackManager? = null

    /**
     * Được gọi sau khi login thành công và có thông tin user
     */
    interface ProfileCallback {
        fun onAvatarLoaded(imageUrl: String?)
        fun onFallback() // dùng khi không lấy được ảnh từ Graph
    }

    /** Gọi từ LoginResult.onSuccess */
    fun onAccessToken(accessToken: AccessToken) {
        // The first Graph request uses this token, while the second request in fetchProfile reads
        // AccessToken.getCurrentAccessToken() instead.
        fetchProfile(accessToken)
    }

    fun trackLoginEvent() {
        // Passed to sdkInitialize in login as its completion callback, so this logs once the SDK
        // has finished initializing.
        val message = StringLookup.lookup("", "")
        Logger.log(Logger.tag, message)
    }

    fun getCallbackManager(): CallbackManager? {
        return callbackManager
    }

    fun login(activity: Activity) {
        // An exception during initialization or login start is only printed, so the caller gets no
        // SdkBootstrap callback in that case.
        try {
            FacebookSdk.sdkInitialize(SdkBootstrap.application, { trackLoginEvent() })
            // A fresh manager on each call; it must be the same instance that is passed to
            // registerCallback below.
            callbackManager = CallbackManager.Factory.create()

            LoginManager.getInstance()
                .logInWithReadPermissions(
                    activity,
                    listOf(StringLookup.lookup("", ""))
                )

            // Success goes to fetchProfile through onAccessToken, cancel to onFbCancel and error
            // to onFbError; the SdkBootstrap calls are skipped while its callback is null.
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    onAccessToken(result.accessToken)
                }

                override fun onCancel() {
                    Logger.log(Logger.tag, StringLookup.lookup("", ""))
                    SdkBootstrap.callback?.onFbCancel()
                }

                override fun onError(e: FacebookException) {
                    Logger.log(StringLookup.lookup("", "") + e.message)
                    // When the exception has no message a looked-up string is sent instead, so
                    // onFbError always receives a non-null string.
                    SdkBootstrap.callback?.onFbError(e.message ?: StringLookup.lookup("", ""))
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The second request is created only inside the first one's completion handler, once the id is
     * known; a null response JSON ends the flow without any callback.
     */
    fun fetchProfile(accessToken: AccessToken) {
        // bước 1: lấy thông tin cơ bản
        val request = GraphRequest.newMeRequest(accessToken) { json, _ ->
            json?.let { jsonObject ->
                Logger.log(StringLookup.lookup("", "") + jsonObject)

                val id = jsonObject.optString(StringLookup.lookup("", ""))
                val name = jsonObject.optString(StringLookup.lookup("", ""))

                val pictureObj = jsonObject.optJSONObject(StringLookup.lookup("", ""))!!
                val dataObj = pictureObj.optJSONObject(StringLookup.lookup("", ""))
                // A missing data object or field yields an empty initial URL, e.g. dataObj null
                // gives "".
                val initialAvatarUrl = dataObj?.optString(StringLookup.lookup("", "")) ?: ""

                val info = FaceBookInfo(id, name, initialAvatarUrl)

                val callback = FacebookProfileCallback(info)

                // bước 2: nếu có id thì gọi Graph để lấy ảnh
                if (id.isNotEmpty()) {
                    val parameters = Bundle().apply {
                        putBoolean(StringLookup.lookup("", ""), false)
                        putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                        putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                        putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                    }

                    // The path is "/" plus the id plus a looked-up suffix.
                    val requestCover = GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/$id" + StringLookup.lookup("", ""),
                        parameters,
                        HttpMethod.GET,
                        ProfileRequestCallback(callback)
                    )
                    Logger.log(StringLookup.lookup("", "") + requestCover.version)
                    requestCover.executeAsync()
                }
            }
        }

        // Set after the handler is defined but before executeAsync, so these parameters apply to
        // the first request.
        val parameters = Bundle()
        parameters.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Both methods send the same info object to onFbSuccess and then track it as JSON; they differ
     * only in whether avatarUrl is overwritten first.
     */
    class FacebookProfileCallback(private val info: FaceBookInfo) : ProfileCallback {

        override fun onFallback() {
            // lỗi hoặc không có ảnh -> trả về info hiện tại
            SdkBootstrap.callback?.onFbSuccess(info)
            val json = JsonParser.toJson(info)
            EventTracker.getInstance().track(StringLookup.lookup("", ""), json)
        }

        override fun onAvatarLoaded(imageUrl: String?) {
            // Replaces the URL from the first request; a null imageUrl becomes an empty string,
            // discarding the initial URL.
            info.avatarUrl = imageUrl ?: ""

            SdkBootstrap.callback?.onFbSuccess(info)
            val json = JsonParser.toJson(info)
            EventTracker.getInstance().track(StringLookup.lookup("", ""), json)

        }
    }
}
