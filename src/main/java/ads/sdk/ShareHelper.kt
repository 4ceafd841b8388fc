/*
 * Shares a title and URL in one of two ways: through the Facebook share dialog, or through a send
 * intent aimed at the chosen app's package. The intent falls back to a system chooser when that
 * app is missing or cannot take it, and Facebook errors or exceptions re-enter share with the
 * system method. Results reach SdkBootstrap.callback. The Facebook callbacks report success or
 * cancel, and handleActivityResult must be called from the host activity's onActivityResult. It
 * forwards to the stored CallbackManager and reports success for request code 999999 whatever the
 * result code.
 */
package ads.sdk

import ad.callback.SdkBootstrap
import ad.cipher.StringCipher
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object ShareHelper {
    /**
     * Replaced on each Facebook share and null before the first one; while it is null,
     * handleActivityResult only handles the intent request code.
     */
    @JvmField
    var callbackManager: CallbackManager? = null

    @JvmStatic
    fun share(act: Activity, title: String, url: String, shareMethod: ShareMethod) {
        if (shareMethod == ShareMethod.Type_FaceBook) {
            shareToFacebook(act, title, url)
            return
        }

        val shareIntent = Intent()
        shareIntent.action = StringCipher.decode("", "")
        
        // Title and URL travel together in one text extra, e.g. title "Hi" and url "u" become
        // "Hi\nu".
        val content = "$title\n$url"
        shareIntent.putExtra(StringCipher.decode("", ""), content)
        shareIntent.type = StringCipher.decode("", "")
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        val packageToShare: String? = when (shareMethod) {
            ShareMethod.Type_Twitter -> StringCipher.decode("", "")
            ShareMethod.Type_FaceBook -> StringCipher.decode("", "")
            ShareMethod.Type_WhatsApp -> StringCipher.decode("", "")
            ShareMethod.Type_Messenger -> StringCipher.decode("", "")
            ShareMethod.Type_System -> null
        }

        // Without a target package the intent is started directly
        val isAppInstalled = if (packageToShare != null) {
            try {
                act.packageManager.getPackageInfo(packageToShare, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        } else {
            true
        }

        if (isAppInstalled) {
            // For Type_System, setPackage gets null and the intent stays untargeted; if starting a
            // targeted intent throws, the same intent is shown through a chooser instead.
            try {
                shareIntent.setPackage(packageToShare)
                act.startActivityForResult(shareIntent, 999999)
            } catch (e: Exception) {
                act.startActivityForResult(Intent.createChooser(shareIntent, StringCipher.decode("", "")), 999999)
            }
        } else {
            act.startActivityForResult(Intent.createChooser(shareIntent, StringCipher.decode("", "")), 999999)
        }
    }

    @JvmStatic
    fun shareToFacebook(act: Activity, title: String, url: String) {
        try {
            // The Facebook SDK is initialized here on first use when the host app has not already
            // done so.
            if (!com.facebook.FacebookSdk.isInitialized()) {
                com.facebook.FacebookSdk.sdkInitialize(act)
            }
            
            callbackManager = CallbackManager.Factory.create()
            
            val shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(title)
                .build()
            
            val shareDialog = ShareDialog(act)
            // These callbacks fire only after handleActivityResult passes the dialog's result to
            // callbackManager, so without that forwarding neither success nor cancel reaches
            // SdkBootstrap.callback.
            shareDialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    Logger.log(StringCipher.decode("", ""))
                    SdkBootstrap.callback?.onShareCallBack(true, "")
                }

                override fun onCancel() {
                    Logger.log(Logger.tag, StringCipher.decode("", ""))
                    SdkBootstrap.callback?.onShareCallBack(false, "")
                }

                override fun onError(error: FacebookException) {
                    Logger.log(StringCipher.decode("", "") + error.message)
                    // A dialog error falls back to the system share path with the same title and
                    // URL.
                    share(act, title, url, ShareMethod.Type_System)
                }
            })

            shareDialog.show(shareLinkContent)
        } catch (e: Exception) {
            e.printStackTrace()
            share(act, title, url, ShareMethod.Type_System)
        }
    }

    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999999) {
            Logger.log(StringCipher.decode("", "") + resultCode)
            SdkBootstrap.callback?.onShareCallBack(true, "")
        }
    }
}
