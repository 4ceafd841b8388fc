/*
 * Shows a card ad pinned to the bottom of the current activity and keeps replacing it on a timer.
 * The card comes either from a custom config picked by weighted random choice or from a native ad
 * loader. requestAd reads the remote rules and starts a countdown; when it ends, removeAd clears
 * the old card and AdShowManager.showCardAd is asked for the next one. showCard and showNativeAd
 * inflate the card, keep soft references to it, and hand it to attachToActivity, which posts
 * layoutCard. layoutCard sizes and adds the view, records the show, and calls requestAd again,
 * closing the loop. Every step shares the mutable fields of this singleton object, so calls should
 * stay on the main thread.
 */
package ad.callback

import ad.config.RemoteConfigManager
import ad.sdk.NativeAdLoader
import ad.strings.StringCodec
import ads.sdk.EventTracker
import ads.sdk.Logger
import ads.sdk.MainThreadExecutor
import ads.sdk.ScreenUtils
import ads.sdk.ToastUtils
import ads.sdk.TrackingHelper
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ad.custom.CustomConfigManager
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import net.syrovel.NetworkMonitor
import java.lang.ref.SoftReference
import java.util.Random

internal object CardAdManager {

    /**
     * Goes through launchUrl, so the remote remove-after-click rule also applies to links opened
     * here.
     */
    fun openLink(url: String, pkg: String?) {
        launchUrl(url, pkg)
    }


    /**
     * Kept so that removeAd can release the native ad and notify its listener after the card is
     * gone.
     */
    @JvmField
    var nativeAdLoader: NativeAdLoader? = null

    /**
     * Tag of the card type currently shown; removeAd and the tracking calls branch on it.
     */
    @JvmField
    var currentAdType = StringCodec.decode("", "")

    @JvmField
    var adVisible = false

    /**
     * Soft reference, so the card view can be collected; removeAd then finds nothing to detach.
     */
    @JvmField
    var adViewRef: SoftReference<View> = SoftReference(null)

    /**
     * Cached by attachToActivity so that removeAd can detach the card from the same content view.
     */
    @JvmField
    var containerRef: SoftReference<ViewGroup> = SoftReference(null)

    /**
     * Aspect ratio used by layoutCard; only the width to height proportion matters, as the width
     * is always the screen width.
     */
    @JvmField
    var adSize: WCardAdSize = WCardAdSize.SIZE640X360

    fun setAdSize(size: WCardAdSize) {
        adSize = size
    }

    //距离屏幕左侧margin
    @JvmField
    var marginLeft = 0

    fun setMarginLeft(margin: Int) {
        marginLeft = margin
    }

    @JvmField
    var marginRight = 0

    fun setMarginRight(margin: Int) {
        marginRight = margin
    }

    @JvmField
    var marginTop = 0

    fun setMarginTop(margin: Int) {
        marginTop = margin
    }

    @JvmField
    var marginBottom = 0

    fun setMarginBottom(margin: Int) {
        marginBottom = margin
    }

    //广告旋转角度
    @JvmField
    var rotation = 0f

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    /**
     * Needs at least seven remote rules: index 5 turns the card on or off (0 means off) and index
     * 6 is the wait in seconds before the next card. A shorter or null list ends the method
     * quietly.
     */
    fun requestAd() {
        val list: List<Int>? = RemoteConfigManager.getCardRules()
        if (list == null || list.size < 7) {
            Logger.log(Logger.tag, StringCodec.decode("", ""))
            return
        }

        val enableCard: Int = list[5]
        val secondsWait: Int = list[6]
        if (enableCard == 0) {
            Logger.log(Logger.tag, StringCodec.decode("", ""))
            return
        }
        // Posted to the main thread because CountDownTimer delivers its callbacks on the looper of
        // the thread that creates it.
        MainThreadExecutor.post { startCountDown(secondsWait) }
    }


    @JvmField
    var countDownTimer: CardCountDownTimer? = null

    /**
     * Ticks every second but only onFinish acts: it takes down the current card and asks for the
     * next.
     */
    class CardCountDownTimer(millis: Long) : CountDownTimer(millis, 1000L) {
        override fun onTick(millisUntilFinished: Long) = Unit

        override fun onFinish() {
            Logger.log(Logger.tag, StringCodec.decode("", ""))

            removeAd()
            AdShowManager.showCardAd()
        }

    }

    /**
     * Cancels the timer first so that a pending finish can't trigger another swap while the card
     * is being removed.
     */
    fun removeAd() {
        countDownTimer?.cancel()

        val container = containerRef.get()

        val view = adViewRef.get()

        if (view != null && container != null) {
            container.removeView(view)
        }

        // The two decoded tags pick the cleanup: one drops the custom config, so the next show
        // picks again; the other releases the native ad and reports a close to the loader's
        // listener.
        if (currentAdType == StringCodec.decode("", "")) {
            currentConfig = null
        } else if (currentAdType == StringCodec.decode("", "")) {
            nativeAdLoader?.release()
            nativeAdLoader?.clearNativeAd()
            nativeAdLoader?.listener?.onClose(true, null)
        }

        val back: WCommercialSDKCallBack? = SdkBootstrap.callback

        back?.onCardAdRemoved()
        adVisible = false
    }

    /**
     * Picks a config lazily: an existing selection is reused, and false means there was nothing to
     * pick from.
     */
    fun isConfigReady(): Boolean {
        if (currentConfig != null) return true
        selectWeightedConfig()
        return currentConfig != null
    }

    @JvmField
    var currentConfig: CustomAdConfig? = null

    /**
     * Gives each config a range [minRam, maxRam) on a running total of weights. With weights 2 and
     * 3 the ranges are [0,2) and [2,5), and a random value of 3.1 picks the second. An empty or
     * null custom list returns without changing currentConfig.
     */
    fun selectWeightedConfig() {
        val custom = CustomConfigManager.getAdCustomList()
        val promotions: List<PromotionBean>? = RemoteConfigManager.getPromotions()

        val weightedList: MutableList<CustomAdConfig?> = ArrayList<CustomAdConfig?>()
        var totalWeight = 0.0
        var cumulative = 0.0
        if (custom == null || custom.isEmpty()) return

        for (config in custom) {
            // With no promotions every config takes part with its own weight.
            if (promotions == null || promotions.isEmpty()) {
                config.minRam = cumulative
                cumulative += config.weight
                config.maxRam = cumulative
                weightedList.add(config)
            } else {
                // With promotions a config takes part only if a promotion has its pack name, and
                // it takes that promotion's weight. Each matching promotion adds the same object
                // again, overwriting its range.
                for (info: PromotionBean in promotions) {
                    if (info.packName == config.packName) {
                        config.weight = info.weight
                        config.minRam = cumulative
                        cumulative += config.weight
                        config.maxRam = cumulative
                        weightedList.add(config)
                    }
                }
            }
        }

        // If no config matched any promotion, all configs are used with their current weights
        // instead.
        if (weightedList.isEmpty()) for (config in custom) {
            config.minRam = cumulative
            cumulative += config.weight
            config.maxRam = cumulative
            weightedList.add(config)
        }

        for (w in weightedList) totalWeight += w!!.weight

        //产生一个随机数
        val randomValue = Random().nextDouble() * totalWeight
        //遍历自定义广告列表
        for (c in weightedList) {
            // Half-open test, so a value on a boundary goes to the later config. If the total
            // weight is 0, no range matches and the previous currentConfig stays.
            if (randomValue >= c!!.minRam && randomValue < c.maxRam) {
                currentConfig = c
                Logger.log(StringCodec.decode("", "") + currentConfig)
                break
            }
        }
    }

    fun startCountDown(seconds: Int) {
        countDownTimer?.cancel()
        // Seconds are turned into milliseconds as a Long; any running timer is cancelled first so
        // only one drives the cycle.
        countDownTimer = CardCountDownTimer(seconds * 1000L)
        countDownTimer!!.start()
    }

    fun showCard() {
        // Both flags are set before the checks below, so they change even when the method returns
        // without showing anything.
        adVisible = true
        currentAdType = StringCodec.decode("", "")
        // A new pick happens only when offline; online, the config already selected by
        // isConfigReady is used.
        if (!NetworkMonitor.isConnected()) {
            selectWeightedConfig()
        }
        val activity: Activity? = SdkBootstrap.currentActivityRef.get()

        val config: CustomAdConfig? = currentConfig

        if (activity == null || config == null) return

        var context = activity

        val inflater = LayoutInflater.from(context)

        val adView = inflater.inflate(
            R.layout.wsdk_ad_admob_native_card,
            null
        )

        adViewRef = SoftReference(adView)

        val adBannerView = adView.findViewById<ImageView>(R.id.ad_content)
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        val ctaButton = adView.findViewById<Button>(R.id.ad_call_to_action)

        //add glide when load image
        val glideManager = Glide.with(adView)


        //load Card banner
        if (config.bannerUrl.startsWith(StringCodec.decode("", ""))) {
            glideManager.load(config.bannerUrl).into(adBannerView)
        } else {
            val id = context.getResources().getIdentifier(
                config.bannerUrl, StringCodec.decode("", ""), context.getPackageName()
            )
            glideManager.load(id).into(adBannerView)
        }

        //load AppIcon
        if (config.appIconUrl.startsWith(StringCodec.decode("", ""))) {
            glideManager.load(config.appIconUrl).into(iconView)
        } else {
            val id = context.getResources().getIdentifier(
                config.appIconUrl, StringCodec.decode("", ""), context.getPackageName()
            )
            glideManager.load(id).into(iconView)
        }

        headlineView.text = config.appName
        bodyView.text = config.adDescription
        ctaButton.text = StringCodec.decode("", "")

        // The hidden WebView opens the config's deep link through DeepLinkWebViewClient when the
        // card or its button is clicked.
        val webView = adView.findViewById<WebView>(R.id.webView)

        val settings: WebSettings = webView.settings

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        settings.cacheMode = WebSettings.LOAD_DEFAULT

        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true

        settings.defaultTextEncodingName = StringCodec.decode("", "")

        webView.webViewClient = DeepLinkWebViewClient()

        // Both the whole card and its button lead to the same deep link load and tracking event.
        adView.setOnClickListener { v -> onCtaClick(webView, v) }

        ctaButton.setOnClickListener { v -> onCardClick(webView, v) }
        val sponsorBtn = adView.findViewById<ImageView>(R.id.iv_sponsor)
        sponsorBtn.visibility = View.VISIBLE
        // The sponsor icon opens the privacy link from CustomConfigManager.
        sponsorBtn.setOnClickListener { this.onSponsorClick(it) }

        attachToActivity(adView, activity)
    }

    fun onCtaClick(adWebView: WebView, v: View) {
        // Without a selected config a click does nothing; offline, a toast is shown and the link
        // is not loaded.
        if (currentConfig != null) {
            // 检测网络
            if (NetworkMonitor.isConnected()) {
                adWebView.loadUrl(currentConfig!!.deepLink)
                TrackingHelper.trackIntValueEvent(
                    StringCodes.toCode(
                        currentAdType
                    )
                )
            } else {
                ToastUtils.show(StringCodec.decode("", ""))
            }

        }
    }

    fun onCardClick(adWebView: WebView, v: View) {
        if (currentConfig != null) {
            // 检测网络
            if (NetworkMonitor.isConnected()) {
                adWebView.loadUrl(currentConfig!!.deepLink)
                TrackingHelper.trackIntValueEvent(
                    StringCodes.toCode(
                        currentAdType
                    )
                )
            } else {
                ToastUtils.show(StringCodec.decode("", ""))
            }
        }
    }


    /**
     * The card goes into the activity's android.R.id.content view; layout is posted so it runs
     * after the current message on the container's thread.
     */
    fun attachToActivity(view: View, activity: Activity) {
        //获取广告容器
        val container = activity.findViewById<ViewGroup>(android.R.id.content)

        containerRef = SoftReference(container)
        // 缓存容器
        if (container != null) {
            container.post { layoutCard(activity, view, container) }
        }
    }

    fun layoutCard(activity: Activity, view: View, container: ViewGroup) {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom)
        val w: Int = ScreenUtils.getScreenWidth(activity)
        // The height keeps the ad's aspect ratio at full screen width: for a size 640 wide and 360
        // high on a 1080 pixel screen, 360*1080/640 gives 607 after integer division.
        params.height = adSize.height * w / adSize.width
        params.gravity = Gravity.BOTTOM
        view.layoutParams = params
        // 设置旋转角度
        view.rotation = rotation

        // 避免重复添加
        if (view.parent == null) {
            container.addView(view)
        } else {
            Logger.log(StringCodec.decode("", ""))
        }

        TrackingHelper.trackIntEvent(StringCodes.toCode(currentAdType))
        val back: WCommercialSDKCallBack? = SdkBootstrap.callback
        back?.onCardAdShow()
        val tracker = EventTracker.getInstance()
        // The stored show count is read, raised by one and saved back.
        val shownCount: Int = tracker.readInt(EventTracker.CARD_SHOWN_KEY) + 1
        EventTracker.getInstance().saveInt(shownCount, EventTracker.CARD_SHOWN_KEY)
        Logger.log(StringCodec.decode("", "") + shownCount)
        // Schedules the next swap, so each card that is laid out starts a new countdown.
        requestAd()
    }

    fun onSponsorClick(v: View) {
        val link = CustomConfigManager.adPrivacy
        link?.let { launchUrl(it, "") }
    }

    /**
     * Fills the card from the loader's native ad instead of a custom config; the same layout is
     * used, with its NativeAdView asset slots.
     */
    fun showNativeAd(activity: Activity, loader: NativeAdLoader) {
        adVisible = true
        currentAdType = StringCodec.decode("", "")

        nativeAdLoader = loader

        val inflater: LayoutInflater = LayoutInflater.from(activity)
        val adView = inflater.inflate(R.layout.wsdk_ad_admob_native_card, null)

        adViewRef = SoftReference(adView)

        val unifiedNativeAdView = adView.findViewById<NativeAdView>(R.id.native_ad_view)
        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        val ctaButton = adView.findViewById<Button>(R.id.ad_call_to_action)

        // The asset views are registered before setNativeAd below, as the Google Mobile Ads native
        // API expects.
        unifiedNativeAdView.mediaView = mediaView
        unifiedNativeAdView.iconView = iconView
        unifiedNativeAdView.headlineView = headlineView
        unifiedNativeAdView.bodyView = bodyView
        unifiedNativeAdView.callToActionView = ctaButton

        //填充图片
        val nativeAd: NativeAd? = loader.nativeAd

        // With no loaded ad the empty card is still attached.
        if (nativeAd != null) {
            headlineView.text = nativeAd.headline
            mediaView.setMediaContent(nativeAd.mediaContent)
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

            // A missing body or call to action is made INVISIBLE and keeps its space; a missing
            // icon is GONE and frees it.
            if (nativeAd.body == null) bodyView.visibility = View.INVISIBLE

            else {
                bodyView.visibility = View.VISIBLE
                bodyView.text = nativeAd.body
            }

            if (nativeAd.callToAction == null) ctaButton.visibility = View.INVISIBLE
            else {
                ctaButton.visibility = View.VISIBLE
                ctaButton.text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) iconView.visibility = View.GONE
            else {
                iconView.setImageDrawable(nativeAd.icon?.drawable)
                iconView.visibility = View.VISIBLE
            }

            unifiedNativeAdView.setNativeAd(nativeAd)

            val mediaContent: MediaContent? = nativeAd.mediaContent
            val vc = mediaContent?.videoController
            // Video lifecycle callbacks are only set when the media really has video content.
            if (vc != null && mediaContent!!.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() { //视频播放完成
                        super.onVideoEnd()
                    }
                })
            }
        }

        attachToActivity(adView, activity)
    }

    fun launchUrl(url: String, packName: String?) {
        // An empty url skips the launch, but the removal rule below still runs. When a package is
        // given, the intent is limited to that app.
        if (url.isNotEmpty()) {
            val intent = Intent(StringCodec.decode("", ""))
            intent.data = Uri.parse(url)
            if (!packName.isNullOrEmpty()) intent.setPackage(packName)
            try {
                // Nothing is launched when no activity is held; only ActivityNotFoundException is
                // caught.
                SdkBootstrap.currentActivityRef.get()?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        //点击后是否移除广告
        val list = RemoteConfigManager.getCardRules()

        // Rule index 4 equal to 1 removes the card after a click. A banner that is still waiting
        // for a retry is then shown again with its id.
        if (list != null && list.size >= 5 && list[4] == 1) {
            removeAd()
            if (AdShowManager.retryNeeded && AdShowManager.isBannerShowing()) {
                AdShowManager.retryNeeded = false
                AdShowManager.showBanner(AdShowManager.getBannerId())
            }
        }
    }
}
