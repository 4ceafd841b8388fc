/*
 * Controls link navigation inside the ad's WebView. Each requested URL is logged. URLs matching
 * either of two decoded prefixes go to the activity's openUriInPackage together with a further
 * decoded string, and all other URLs load in the same view. Main-frame load errors show a toast,
 * and the remaining overrides only defer to the WebViewClient defaults.
 */
package ad.callback

import ad.strings.StringDecoder
import ads.sdk.Logger
import ads.sdk.ToastUtils
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.ad_lib.ad.WCustomAdActivity

internal class AdWebViewClient(@JvmField val activity: WCustomAdActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    /**
     * This older overload takes an error code, and it only defers to the default handling.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The default handler cancels the load, so pages with certificate errors are not shown.
        super.onReceivedSslError(view, handler, error)

    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url
        Logger.log(StringDecoder.decode("", "") + url)
        if (url != null && url.toString().isNotEmpty()) {
            val path = url.toString()
            // URLs with one of the two special prefixes go to the activity, all others load in this view
            if (path.startsWith(StringDecoder.decode("", "")) || path.startsWith(StringDecoder.decode("", ""))) {
                WCustomAdActivity.openUriInPackage(
                    activity,
                    path,
                    StringDecoder.decode("", "")
                )
            } else {
                view?.loadUrl(path)
            }
        }
        // Returning true for every request stops the WebView from navigating on its own, so only
        // the explicit loadUrl above changes the page, and a null or empty URL is dropped.
        return true
    }


    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures raise a toast, so a broken image or script on the page shows
        // nothing.
        if (request?.isForMainFrame == true) ToastUtils.show(StringDecoder.decode("", ""))
    }




}
