package ad.callback

import android.os.CountDownTimer

/** The wait for Adjust's attribution: when it runs out, the host hears that none came and the default attribution is reported. */
class AdTimeoutTimer : CountDownTimer(5000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        SdkBootstrap.markAdjustWaiting()
        SdkBootstrap.callback?.onAdjustCallBack(false)
        SdkBootstrap.reportAttribution()
    }
}
