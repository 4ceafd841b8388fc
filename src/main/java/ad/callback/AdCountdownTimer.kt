/*
 * Runs a one-second countdown on the ad activity. Each tick writes the remaining whole seconds
 * into the countdown view. On finish it reports an impression for the shared unit id, hides the
 * countdown and shows the close button. It skips all UI work once the activity is destroyed.
 */
package ad.callback

import android.os.CountDownTimer
import android.view.View
import com.example.ad_lib.ad.WCustomAdActivity

// 倒计时控制器 - 管理广告跳过倒计时
internal class AdCountdownTimer(private val activity: WCustomAdActivity, millisInFuture: Long) : 
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // 更新倒计时显示
        if (!activity.isDestroyed) {
            val countdownView = WCustomAdActivity.getCountdownView(activity)
            // Integer division floors, so 2999 ms left shows "2" and the last tick usually shows
            // "0".
            countdownView.text = (millisUntilFinished / 1000).toInt().toString()
        }
    }

    override fun onFinish() {
        // 检查Activity是否仍然有效
        if (!activity.isDestroyed) {
            val platform = WCustomAdActivity.adCallback
            platform?.listener?.onImpression(WCustomAdActivity.adUnitId)
            val countdownView = WCustomAdActivity.getCountdownView(activity)
            countdownView.visibility = View.INVISIBLE
            val closeBtn = WCustomAdActivity.getCloseButton(activity)
            closeBtn.visibility = View.VISIBLE
        }
    }

}
