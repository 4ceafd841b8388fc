/*
 * Shows a full-screen video ad and switches to a static display panel once the countdown ends or
 * the user taps close. Launcher.start stores the ad id, callback selector and CustomAdConfig in
 * companion fields before starting the activity, and onCreate reads them back through
 * Launcher.getConfig, so that order is required. onCreate binds the views, loads the icon and
 * banner with Glide, and starts ExoPlayer plus an AdCountdownTimer. closeAd and onDestroy release
 * the player and timer and report impression and close events to the selector's listener. The
 * @JvmStatic helpers expose startTime, the countdown view, the close button and closeAd to code
 * outside the class.
 */
package com.example.ad_lib.ad

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ad.callback.AdCountdownTimer
import ad.callback.AdPlayerListener
import ad.callback.AdWebViewClient
import cipher.StringLookup
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import app.ad.custom.CustomAdSelector
import app.ad.custom.CustomConfigManager
import net.syrovel.NetworkMonitor
import ads.sdk.ToastUtils
import ads.sdk.TrackingHelper

class WCustomAdActivity : Activity() {

    /**
     * Late-initialised in onCreate after the adConfig check, so the static getters throw if they
     * are called before that point or when onCreate returned early.
     */
    private lateinit var countdownView: TextView
    private lateinit var closeButton: ImageView
    private lateinit var voiceButton: ImageView
    private lateinit var installLayout: ConstraintLayout
    private lateinit var displayView: LinearLayout
    private lateinit var webView: WebView

    /**
     * Null before onCreate and after releasePlayer, which is why every use goes through a safe
     * call.
     */
    private var player: ExoPlayer? = null
    private var playerView: StyledPlayerView? = null
    private var playerControlView: PlayerControlView? = null
    /**
     * Wall-clock milliseconds recorded in onCreate and read only through getStartTime.
     */
    private var startTime: Long = 0
    /**
     * Set by closeAd, so the close button finishes the activity on the next tap instead of calling
     * closeAd again.
     */
    private var finished = false
    /**
     * Starts false on each new activity, so the video opens with sound; the voice button flips it.
     */
    private var muted = false
    private var countDownTimer: AdCountdownTimer? = null

    companion object {
        /**
         * Process-wide and overwritten by every Launcher.start; onCreate compares it to choose the
         * countdown length.
         */
        var adUnitId = StringLookup.decrypt("", "")

        /**
         * Its listener receives onShow, onClick, onImpression and onClose, and its selectedAd is
         * cleared in onDestroy.
         */
        var adCallback: CustomAdSelector? = null

        /**
         * Private, so only Launcher can set it; getConfig relies on it being non-null.
         */
        private var adConfig: CustomAdConfig? = null

        @JvmStatic
        fun setAdId(adId: String) {
            adUnitId = adId
        }

        @JvmStatic
        fun openUriInPackage(activity: WCustomAdActivity, uri: String, packageName: String) {
            if (uri.isNotEmpty()) {
                val intent = Intent(StringLookup.decrypt("", ""))
                intent.data = Uri.parse(uri)
                intent.setPackage(packageName)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun getStartTime(activity: WCustomAdActivity): Long {
            return activity.startTime
        }

        @JvmStatic
        fun getCountdownView(activity: WCustomAdActivity): TextView {
            return activity.countdownView
        }

        @JvmStatic
        fun onCountdownFinished(activity: WCustomAdActivity) {
            activity.closeAd()
        }

        private fun onCallToActionClick(activity: WCustomAdActivity, view: View) {
            // Shares openDeepLink with the install bar, so both count as the same click.
            activity.openDeepLink()
        }

        /**
         * First tap before the countdown ends calls closeAd and shows the panel (finished becomes
         * true); the second tap finishes the activity.
         */
        private fun onCloseClick(activity: WCustomAdActivity, view: View) {
            if (activity.finished) {
                activity.finish()
            } else {
                activity.closeAd()
            }
        }

        private fun onSponsorClick(activity: WCustomAdActivity, view: View) {
            // An empty privacy link makes the sponsor icon do nothing. No package is set, so the
            // system chooses the handler.
            val adPrivacy = CustomConfigManager.adPrivacy
            if (!TextUtils.isEmpty(adPrivacy)) {
                val intent = Intent(StringLookup.decrypt("", ""))
                intent.data = Uri.parse(adPrivacy)
                activity.startActivity(intent)
            }
        }

        private fun onInstallClick(activity: WCustomAdActivity, view: View) {
            activity.openDeepLink()
        }

        @JvmStatic
        fun getCloseButton(activity: WCustomAdActivity): ImageView {
            return activity.closeButton
        }

        private fun onVoiceClick(activity: WCustomAdActivity, view: View) {
            // Toggles the flag, then updateVolume applies it to the player and the icon together.
            activity.muted = !activity.muted
            activity.updateVolume()
        }
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A new process that the system recreates this screen in holds no ad to show
        if (adConfig == null) return finish()
        this.startTime = System.currentTimeMillis()
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = 4102
        setContentView(R.layout.wsdk_activity_custom_ad)

        countdownView = findViewById(R.id.tv_countdown)
        closeButton = findViewById<ImageView>(R.id.iv_close)
        voiceButton = findViewById(R.id.iv_voice)
        installLayout = findViewById(R.id.constraint_video_install)
        displayView = findViewById(R.id.ll_display_view)
        webView = findViewById(R.id.webView)

        // The same icon goes into both image views.
        val ad_app_icon = findViewById<ImageView>(R.id.iv_app_icon)
        val ll_ad_app_icon = findViewById<ImageView>(R.id.ad_app_icon)
        // A value with the looked-up prefix is loaded as a URL; any other value is treated as a
        // resource name and resolved in this package with getIdentifier, which returns 0 when no
        // resource matches.
        if (Launcher.getConfig().appIconUrl.startsWith(StringLookup.decrypt("", ""))) {
            Glide.with(baseContext).load(Launcher.getConfig().appIconUrl).into(ad_app_icon)
            Glide.with(baseContext).load(Launcher.getConfig().appIconUrl).into(ll_ad_app_icon)
        } else {
            Glide
                .with(baseContext)
                .load(
                    resources.getIdentifier(
                        Launcher.getConfig().appIconUrl,
                        StringLookup.decrypt("", ""),
                        packageName
                    )
                ).into(ad_app_icon)
            Glide
                .with(baseContext)
                .load(
                    resources.getIdentifier(
                        Launcher.getConfig().appIconUrl,
                        StringLookup.decrypt("", ""),
                        packageName
                    )
                ).into(ll_ad_app_icon)
        }
        findViewById<TextView>(R.id.tv_app_name).setText(Launcher.getConfig().appName)
        findViewById<TextView>(R.id.tv_app_desc).setText(Launcher.getConfig().adDescription)
        findViewById<TextView>(R.id.ad_headline).setText(Launcher.getConfig().appName)
        findViewById<RatingBar>(R.id.ad_stars).setRating(Launcher.getConfig().rating)
        findViewById<TextView>(R.id.ad_title).setText(Launcher.getConfig().adTitle)
        findViewById<TextView>(R.id.ad_desc).setText(Launcher.getConfig().adDescription)


        val ad_iv_banner = findViewById<ImageView>(R.id.iv_banner)
        // The banner follows the same URL-or-resource-name rule as the icon.
        if (Launcher.getConfig().bannerUrl.startsWith(StringLookup.decrypt("", ""))) {
            Glide.with(baseContext).load(Launcher.getConfig().bannerUrl).into(ad_iv_banner)
        } else {
            Glide
                .with(baseContext)
                .load(
                    resources.getIdentifier(
                        Launcher.getConfig().bannerUrl,
                        StringLookup.decrypt("", ""),
                        packageName
                    )
                ).into(ad_iv_banner)
        }

        // Each listener passes this activity to a companion handler, which reads and changes its
        // private state.
        voiceButton.setOnClickListener { view -> onVoiceClick(this, view) }
        closeButton.setOnClickListener { view -> onCloseClick(this, view) }
        findViewById<ImageView>(R.id.iv_sponsor)
            .setOnClickListener { view -> onSponsorClick(this, view) }
        installLayout.setOnClickListener { view -> onInstallClick(this, view) }
        findViewById<Button>(R.id.ad_call_to_action)
            .setOnClickListener { view -> onCallToActionClick(this, view) }

        // In this class the WebView is used only as the target of loadUrl in openDeepLink. These
        // settings apply to whatever page the deep link opens.
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName =
            StringLookup.decrypt("", "")

        // The client is given this activity.
        val webViewClient: WebViewClient = AdWebViewClient(this)
        webView.webViewClient = webViewClient

        player = ExoPlayer.Builder(this).build()
        playerView = findViewById(R.id.playerView)
        playerView?.useController = false
        playerControlView = findViewById(R.id.player_control_view)

        // The listener is attached before prepare, so it sees every state change from the first
        // buffering on.
        player?.addListener(AdPlayerListener(this))
        // 设置播放控制
        playerControlView?.player = player
        // The control view and the styled view share one player. useController is false, so the
        // styled view shows none of its own controls.
        playerView?.player = player
        val mediaItem: MediaItem =
            MediaItem.fromUri(Launcher.getConfig().videoUrl)
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.play()
        // Runs after play so the volume matches muted from the start; on a fresh activity that
        // means volume 1.
        updateVolume()

        countdownView.visibility = View.VISIBLE
        // If adUnitId equals the looked-up id the ad lasts 15000 ms and the timer is built with
        // 16000; otherwise 5000 ms and 6000.
        val countdownTimeMillis =
            if (adUnitId == StringLookup.decrypt("", "")) 15000L else 5000L
        // The timer runs one second longer than the ad duration
        countDownTimer = AdCountdownTimer(this, countdownTimeMillis + 1000L)
        countDownTimer?.start()

        // Reported only after playback and the timer have started.
        adCallback?.listener?.onShow(adUnitId)
        TrackingHelper.trackPairEvent(
            Launcher.getConfig().packName,
            Launcher.getConfig().videoUrl
        )
    }


    override fun onDestroy() {
        // When closeAd has already run, this only clears fields that are already null or hidden.
        releasePlayer()
        if (adCallback != null) {
            // Cleared on every destroy, whether the ad ended by timer, close button or the system.
            adCallback?.selectedAd = null
        }
        if (adCallback?.listener != null) {
            // Always reports true with the current adUnitId.
            adCallback?.listener?.onClose(true, adUnitId)
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and does nothing, so back never dismisses the ad.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }


    override fun onPause() {
        super.onPause()
        // After releasePlayer the player is null, so pause and resume leave playback alone and
        // touch only the hidden view.
        playerView?.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        playerView?.onResume()
        player?.play()
    }


    private fun releasePlayer() {
        // Cancelling first keeps the timer from calling closeAd again after the player is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        player?.release()
        player = null
        playerView?.player = null
        playerView?.visibility = View.GONE
        playerControlView?.player = null
        playerControlView?.visibility = View.GONE
    }

    private fun openDeepLink() {
        // Offline, a toast with the looked-up text is shown and no click is tracked or reported.
        if (NetworkMonitor.isConnected()) {
            TrackingHelper.trackPairProperties(
                Launcher.getConfig().packName,
                Launcher.getConfig().videoUrl
            )
            // The deep link loads inside this activity's WebView rather than through an intent.
            webView.loadUrl(Launcher.getConfig().deepLink)
            adCallback?.listener?.onClick(adUnitId)
        } else {
            ToastUtils.show(
                StringLookup.decrypt(
                    "",
                    ""
                )
            )
        }
    }

    private fun closeAd() {
        // Set first so a close tap made during the rest of this method already finishes the
        // activity.
        finished = true
        releasePlayer()
        adCallback?.listener?.onImpression(adUnitId)
        voiceButton.visibility = View.GONE
        installLayout.visibility = View.GONE
        // Hides the video controls and install bar and reveals the static panel in their place.
        displayView.visibility = View.VISIBLE
    }

    private fun updateVolume() {
        // Mute sets volume 0 and the mute icon; otherwise volume 1 and the normal icon.
        if (muted) {
            player?.volume = 0.0f
            voiceButton.setImageResource(R.drawable.wsdk_ad_voice_mute)
        } else {
            player?.volume = 1.0f
            voiceButton.setImageResource(R.drawable.wsdk_ad_voice)
        }
    }

    object Launcher {
        @JvmStatic
        fun start(
            activity: Activity,
            adId: String,
            customAdSelector: CustomAdSelector?,
            customAdConfig: CustomAdConfig
        ) {
            // All three fields must be set before startActivity, because onCreate reads them; each
            // call replaces the values from the previous launch.
            setAdId(adId)
            adCallback = customAdSelector
            adConfig = customAdConfig
            activity.startActivity(
                Intent(
                    activity,
                    WCustomAdActivity::class.java
                )
            )
        }

        @JvmStatic
        fun getConfig(): CustomAdConfig {
            // Throws NullPointerException when no ad was set, which is why onCreate checks
            // adConfig before anything calls this.
            return adConfig!!
        }
    }
}
