package ad.callback

import ad.strings.StringCodec
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** The card ad's web view client: store and deep links open through CardAdManager, other pages load in the view (the twin of AdWebViewClient). */
internal class DeepLinkWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val path = request?.url?.toString()
        if (!path.isNullOrEmpty()) {
            if (path.startsWith(StringCodec.decode("", "")) || path.startsWith(StringCodec.decode("", ""))) {
                CardAdManager.openLink(path, StringCodec.decode("", ""))
            } else {
                view?.loadUrl(path)
            }
        }
        return true
    }
}
