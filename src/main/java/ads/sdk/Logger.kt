/*
 * Writes debug-level log lines only when SdkBootstrap.debugMode is on or, failing that, when the
 * remote log switch equals 1; both are checked on every call, and null messages are dropped.
 */
package ads.sdk

import ad.callback.SdkBootstrap
import ad.cipher.StringCipher
import ad.config.RemoteConfigManager
import android.util.Log

object Logger {
    @JvmField
    val tag: String = StringCipher.decode("", "")

    fun log(message: String?) {
        log(tag, message)
    }

    fun log(tag: String, message: String?) {
        var shouldLog = SdkBootstrap.debugMode

        // Outside debug mode, logging is enabled only when the config value is 1
        if (!shouldLog) {
            shouldLog = (RemoteConfigManager.getLogSwitch() == 1)
        }

        if (shouldLog && message != null) {
            Log.d(tag ?: Logger.tag, message, null)
        }
    }
}
