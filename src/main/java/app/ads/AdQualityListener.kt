/*
 * Receives the outcome of the ad quality SDK's initialization and writes a log line for it through
 * Logger, with the error object appended to the text when initialization fails.
 */
package app.ads

import ads.sdk.Logger
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import net.syrovel.StringLookup

internal class AdQualityListener : ISAdQualityInitListener {
    override fun adQualitySdkInitSuccess() {
        val data = StringLookup.lookup(
            "",
            ""
        )
        Logger.log(Logger.tag, data)
    }

    override fun adQualitySdkInitFailed(
        error: ISAdQualityInitError?,
        errorMessage: String?
    ) {
        val data =
            StringLookup.lookup("", "") + error
        Logger.log(Logger.tag, data)
    }
}
