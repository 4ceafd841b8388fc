/*
 * Base class for a single ad format's loader. Subclasses implement load, show, destroy and
 * isReady, and the shared fields hold load state, listener, placement and a timeout timer.
 * startTimeoutAsync arms a 60-second CountDownTimer on the main thread, which resets the platform
 * to IDLE if it is still LOADING when the timer ends. elapsedSeconds converts load durations for
 * callbacks.
 */
package ad.events

import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import android.os.CountDownTimer
import kotlin.math.roundToInt
import net.syrovel.StringCipher

abstract class AdPlatform {
    var state: AdState = AdState.IDLE
    var listener: AdListener2? = null
    var loadStartTime: Long = 0
    var timeoutTimer: TimeoutTimer? = null
    var placement: String? = null

    fun cancelTimer() {
        timeoutTimer?.cancel()
    }

    abstract fun load(placementId: String?, callback: AdListener2?)

    abstract fun show(placementId: String)

    abstract fun destroy()

    abstract fun isReady(): Boolean

    /**
     * Posting keeps timer creation on the main thread, whose looper CountDownTimer uses for its
     * callbacks.
     */
    fun startTimeoutAsync() {
        MainThreadExecutor.post {
            startTimeout(this)
        }
    }

    class TimeoutTimer(private val ad: AdPlatform) :
        CountDownTimer(60000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if (ad.state == AdState.LOADING) {
                Logger.log(Logger.tag, StringCipher.decrypt("", ""))
                ad.state = AdState.IDLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun startTimeout(platform: AdPlatform) {
            // Cancelling the previous timer first keeps one live countdown per platform.
            if (platform.timeoutTimer != null) {
                platform.timeoutTimer!!.cancel()
            }
            platform.timeoutTimer = TimeoutTimer(platform)
            platform.timeoutTimer!!.start()
        }

        /** 工具：计算秒（保留两位小数），负值按 0 计 */
        @JvmStatic
        fun elapsedSeconds(elapsedMs: Long): Float {
            // Negative input counts as zero. For example, 1234 ms gives 1.234 s, times 100 is
            // 123.4, which rounds to 123, and dividing by 100 gives 1.23.
            val value = if (elapsedMs < 0) 0L else elapsedMs
            return (value / 1000f * 100).roundToInt() / 100f
        }
    }
}
