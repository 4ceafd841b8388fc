/*
 * Loads an IronSource banner for the current activity and attaches it to that activity's content
 * view as soon as it loads. load skips the request when a banner is ready or already loading;
 * otherwise it starts a timeout, creates the banner layout with a LevelPlay listener and queues
 * the load on the main thread. The listener callbacks set loaded and state and forward results to
 * the stored listener. A successful load calls show, which posts attachBanner onto the content
 * view. destroy releases the layout and resets state, and reload repeats load with the stored
 * placement and listener.
 */
package app.ads

import ad.callback.AdShowManager
import ad.callback.SdkBootstrap
import ad.events.AdListener2
import ad.events.AdPlatform
import ad.events.AdState
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import text.StringLookup

class BannerAd : AdPlatform() {

    private var container: ViewGroup? = null
    private var bannerLayout: IronSourceBannerLayout? = null
    /**
     * Only the listener callbacks and destroy change this; together with a non-null bannerLayout
     * it decides isReady.
     */
    private var loaded = false

    override fun load(placement: String?, listener: AdListener2?) {
        this.placement = placement
        this.listener = listener
        // isReady runs first because it also sets state to READY as a side effect.
        if (isReady()) {
            Logger.log(StringLookup.decode("", ""))
            return
        }
        if (state == AdState.LOADING) {
            Logger.log(StringLookup.decode("", ""))
            return
        }

        // The timeout starts before state becomes LOADING; onAdLoaded and onAdLoadFailed stop it
        // with cancelTimer.
        startTimeoutAsync()
        state = AdState.LOADING
        loadStartTime = System.currentTimeMillis()

        // With no current activity, no layout is created and no listener call is made, so state
        // stays LOADING.
        val activity: Activity? = SdkBootstrap.currentActivityRef.get()
        if (activity != null) {
            val layout = IronSource.createBanner(activity, ISBannerSize.BANNER)
            if (layout != null) {
                bannerLayout = layout
                layout.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                    override fun onAdLoaded(adInfo: AdInfo) {
                        loaded = true
                        cancelTimer()
                        state = AdState.READY
                        val l = listener
                        if (l != null) {
                            // The difference is in milliseconds and goes through
                            // AdPlatform.elapsedSeconds before onRevenue receives it.
                            val elapsed = System.currentTimeMillis() - loadStartTime
                            l.onRevenue(this@BannerAd, AdPlatform.elapsedSeconds(elapsed))
                        }
                        // loadStartTime restarts at the load result, so later timings are measured
                        // from this point.
                        loadStartTime = System.currentTimeMillis()
                        // show is called from the load callback itself, so a loaded banner is
                        // attached at once if show's checks pass.
                        show(StringLookup.decode("", ""))
                    }

                    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
                        loaded = false
                        cancelTimer()
                        state = AdState.IDLE
                        val l = listener
                        if (l != null) {
                            l.onBidFailure(
                                ironSourceError?.errorCode,
                                ironSourceError?.errorMessage,
                            )
                        }
                        loadStartTime = System.currentTimeMillis()
                    }

                    override fun onAdClicked(adInfo: AdInfo) {
                        listener?.onClick(StringLookup.decode("", ""))
                    }

                    override fun onAdScreenPresented(adInfo: AdInfo) {
                        listener?.onShow(StringLookup.decode("", ""))
                    }

                    override fun onAdScreenDismissed(adInfo: AdInfo) {
                    }

                    // Leaving the application clears loaded, so isReady returns false and the next
                    // load creates a new layout.
                    override fun onAdLeftApplication(adInfo: AdInfo) {
                        loaded = false
                        state = AdState.IDLE
                        listener?.onClose(false, StringLookup.decode("", ""))
                    }
                })

                // onStart fires right after the load is queued, before any load result arrives.
                MainThreadExecutor.execute { IronSource.loadBanner(bannerLayout) }
                listener?.onStart()
            } else {
                listener?.let {
                    // A null layout is reported as a bid failure with no error code.
                    it.onBidFailure(null, StringLookup.decode("", ""))
                }
            }
        }
    }

    override fun show(placement: String) {
        // show does nothing unless AdShowManager.isBannerShowing() returns true.
        if (!AdShowManager.isBannerShowing()) return

        val app: Application? = SdkBootstrap.application
        val activity: Activity? = SdkBootstrap.currentActivityRef.get()
        if (activity != null && isReady()) {
            // android.R.id.content is the activity's content frame, which is why attachBanner uses
            // FrameLayout params.
            val topView: ViewGroup? = activity.findViewById(android.R.id.content)
            container = topView
            // post runs attachBanner on that view's UI thread after pending work, not
            // synchronously.
            topView?.post { attachBanner() }
        }
    }

    override fun isReady(): Boolean {
        val ready = bannerLayout != null && loaded
        if (ready) state = AdState.READY
        return ready
    }

    // Places the banner at the bottom or top of the content view and adds it once.
    private fun attachBanner() {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A banner id of 0 puts the banner at the bottom; any other id puts it at the top.
        val gravity = if (AdShowManager.getBannerId() == 0) Gravity.BOTTOM else Gravity.TOP
        params.gravity = gravity

        bannerLayout?.layoutParams = params
        bannerLayout?.setBackgroundColor(Color.WHITE)

        val layoutParent = bannerLayout?.parent
        // ViewGroup.addView throws if the view already has a parent, so the banner is added and
        // onShow(null) reported only on the first attach.
        if (layoutParent == null) {
            container?.addView(bannerLayout)
            listener?.onShow(null)
        }
    }

    override fun destroy() {
        // A second destroy returns here because bannerLayout is null.
        val layout = bannerLayout ?: return
        loaded = false

        // After this, bannerLayout is null and loaded is false, so isReady stays false until a new
        // load.
        IronSource.destroyBanner(layout)
        container?.removeView(layout)

        state = AdState.IDLE
        bannerLayout = null
        listener?.onClose(false, null)
    }

    /**
     * This still hits load's ready and loading checks, so it can return without doing anything.
     */
    fun reload() {
        load(placement, listener)
    }
}
