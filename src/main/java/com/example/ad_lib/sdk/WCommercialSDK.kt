/*
 * Exposes a single object facade for the app to reach ads, in-app purchases, Facebook login,
 * sharing, reviews, vibration, Firebase messaging and attribution data; nearly every method just
 * forwards to SdkBootstrap, PurchaseManager, NetworkMonitor or a helper. The expected order is
 * init with the Application, then registerSDKCallBack with an Activity and a callback, then
 * lifecycle forwarding (onPause, onResume, onActivityResult, onRequestPermissionsResult) and
 * finally onDestroy. loginFB, getGaId, the duration vibrate and vibrateCancel check
 * SdkBootstrap.initialized and only log until it is true. The remove-ad flag, saved Facebook info
 * and advertising id live in preferences reached through EventTracker.getInstance().
 */
package com.example.ad_lib.sdk

import strings.StringLookup
import ad.callback.SdkBootstrap
import ad.config.RemoteConfigManager
import ads.sdk.AdIdStore
import ads.sdk.EventTracker
import ads.sdk.JsonParser
import ads.sdk.Logger
import ads.sdk.VibrationUtils
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils
import billing.PurchaseManager
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.example.ad_lib.sdk.enums.ShareMethod
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import facebook.FacebookLogin
import net.syrovel.NetworkMonitor

object WCommercialSDK {

    /**
     * 初始化sdk
     */
    fun init(application: Application){
        SdkBootstrap.init(application)
    }

    /**
     * 获取远程配置信息
     */
    fun getOnlineConfig(): String? {
        // The result may be null, so callers must handle a missing config.
        return RemoteConfigManager.getConfigJson()
    }

    /**
     * 设置开启日志
     */
    fun setOpenLog(isOpenLog: Boolean) {
        // Only sets the flag on SdkBootstrap; nothing else happens here.
        SdkBootstrap.debugMode = isOpenLog
    }

    /**
     * 注册SDK回调
     */
    fun registerSDKCallBack(activity: Activity, adCallBack: WCommercialSDKCallBack) {
        // The callback receives the events declared in WCommercialSDKCallBack, so it should be
        // registered before any ad, purchase or login call whose result matters.
        SdkBootstrap.startSdk(activity, adCallBack)
    }

    /**
     * 获取内购商品信息
     */
    fun getProductList(): MutableList<ProductInfo> {
        // Unlike loginFB or getGaId there is no initialization check; the contents are whatever
        // PurchaseManager currently holds.
        return PurchaseManager.products
    }

    /**
     * 获取内购成功订单
     */
    fun getPurchaseInfoList(): MutableList<PurchaseInfo> {
        return PurchaseManager.purchases
    }

    /**
     * 非消耗型或者订阅商品是否已购买
     */
    fun isNonConsumablePurchased(productId: String): Boolean {
        return SdkBootstrap.isNonConsumablePurchased(productId)
    }

    /**
     * 购买内购商品
     */
    fun purchase(activity: Activity, productId: String) {
        return SdkBootstrap.purchase(activity, productId)
    }

    /**
     * 设置是否移除广告
     */
    fun setRemoveAd(isRemoveAd: Boolean) {
        // The flag is written as a boolean under a key from StringLookup; the value argument comes
        // before the key. isRemoveAd reads through SdkBootstrap rather than this key directly.
        EventTracker.getInstance().putBoolean(isRemoveAd, StringLookup.lookup("", ""))
    }

    /**
     * 订阅商品
     */
    fun subscribe(activity: Activity, productId: String) {
        return SdkBootstrap.subscribe(activity, productId)
    }

    /**
     * 登录facebook账号
     */
    fun loginFB() {
        if (!SdkBootstrap.initialized) {
            Logger.log(Logger.tag, StringLookup.lookup("", ""))
        } else {
            // The reference may yield null, in which case login is skipped silently, with no log.
            val activity = SdkBootstrap.currentActivityRef.get()
            if (activity != null) {
                FacebookLogin.login(activity)
            }
        }
    }

    /**
     * 请求应用评分弹窗
     */
    fun requestReview(activity: Activity) {
        SdkBootstrap.requestReview(activity)
    }

    /**
     * 分享消息
     */
    fun shareMessage(shareTitle: String, shareUrl: String, shareMethod: ShareMethod) {
        SdkBootstrap.share(shareTitle, shareUrl, shareMethod)
    }

    /**
     * 获取保存的facebook登录信息
     */
    fun getFaceBookInfo(): FaceBookInfo? {
        val store = EventTracker.getInstance()
        val key = StringLookup.lookup("", "")
        // A null default means an absent entry reaches the empty check below.
        val json = store.prefs.getString(key, null)
        // Both null and an empty string give null; any other text is parsed into FaceBookInfo.
        return if (!TextUtils.isEmpty(json)) JsonParser.fromJson(json, FaceBookInfo::class.java) else null
    }

    /**
     * 所有需要在Activity回调的方法
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SdkBootstrap.onActivityResult(requestCode, resultCode, data)
    }

    /**
     *  所有需要在Activity回调的方法
     */
    fun onRequestPermissionsResult(requestCode: Int,  permissions: Array<String>, grantResults: IntArray) {
        SdkBootstrap.onPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * 释放资源
     */
    fun onDestroy() {
        // Stops the pending Adjust timeout, releases purchasing and stops network monitoring in
        // that order; the initialized flag is not reset here.
        SdkBootstrap.cancelAdjustTimeout()
        PurchaseManager.release()
        NetworkMonitor.stopMonitoring()
    }

    /**
     * 获取广告id，未初始化时返回空字符串
     */
    fun getGaId(): String? {
        // Before initialization this returns an empty string rather than null, so callers should
        // check for emptiness, not just null.
        return if (!SdkBootstrap.initialized) {
            Logger.log(Logger.tag, StringLookup.lookup("", ""))
            ""
        } else {
            // Lazy fill: when the cached id is null or empty it is reloaded from preferences, so
            // after initialization the result can still be null if nothing was stored. Once the
            // cache holds a non-empty id, preferences are not read again.
            if (TextUtils.isEmpty(AdIdStore.advertisingId)) {
                val store = EventTracker.getInstance()
                val key = StringLookup.lookup("", "")
                AdIdStore.advertisingId = store.prefs.getString(key, null)
            }
            AdIdStore.advertisingId
        }
    }

    /**
     * 获取用户属性中的广告系列
     */
    fun getUserPropertyCampaign(): String {
        return SdkBootstrap.getAttributionCampaign()
    }

    /**
     * 获取用户属性中的广告素材
     */
    fun getUserPropertyCreative(): String {
        return SdkBootstrap.getAttributionCreative()
    }

    /**
     * 震动
     */
    fun vibrate(milliseconds: Long) {
        if (!SdkBootstrap.initialized) {
            Logger.log(Logger.tag, StringLookup.lookup("", ""))
        } else {
            // Uses the Application held by SdkBootstrap, so no Activity is needed.
            VibrationUtils.vibrate(SdkBootstrap.application, milliseconds)
        }
    }

    /**
     * 按模式震动
     */
    fun vibrate(pattern: LongArray, repeat: Int) {
        // This overload has no initialization check here and leaves that to SdkBootstrap.
        SdkBootstrap.vibrate(pattern, repeat)
    }

    /**
     * 取消震动
     */
    fun vibrateCancel() {
        if (!SdkBootstrap.initialized) {
            Logger.log(Logger.tag, StringLookup.lookup("", ""))
        } else {
            VibrationUtils.cancelVibration(SdkBootstrap.application)
        }
    }

    /**
     * Activity暂停时调用
     */
    fun onPause(activity: Activity){
        // Must be called from the host Activity's onPause so SdkBootstrap can follow the
        // lifecycle.
        SdkBootstrap.onIronSourcePause(activity)
    }

    /**
     * Activity恢复时调用
     */
    fun onResume(activity: Activity){
        SdkBootstrap.onIronSourceResume(activity)
    }

    /**
     * 初始化firebase消息
     */
    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        SdkBootstrap.initFirebaseMessage(activity, messageIntent)
    }

    /**
     * 判断当前用户有没有移除广告的权限
     */
    fun isRemoveAd(): Boolean {
        return SdkBootstrap.isRemoveAd()
    }

    /**
     * 展示广告聚合调试工具
     */
    fun showMediationDebugger(){
        SdkBootstrap.showMediationDebugger()
    }

    /**
     * 显示横幅广告
     */
    fun showBannerAd(location: Int) {
        SdkBootstrap.showBannerAd(location)
    }

    /**
     * 显示横幅广告
     */
    fun showBannerAd(){
        // Same as showBannerAd with location 0.
        SdkBootstrap.showBannerAd(0)
    }

    /**
     * 隐藏横幅广告
     */
    fun hideBannerAd(){
        SdkBootstrap.hideBannerAd()
    }

    /**
     * 显示卡片广告
     */
    fun showCardAd(size: WCardAdSize, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int, rotate: Float) {
        SdkBootstrap.showCardAd(size, leftMargin, topMargin, rightMargin, bottomMargin, rotate)
    }

    /**
     * 隐藏卡片广告
     */
    fun hideCardAd(){
        SdkBootstrap.hideCardAd()
    }

    /**
     * 显示插屏广告
     */
    fun showInterAd(){
        SdkBootstrap.showInterstitial()
    }

    /**
     * 显示激励广告
     */
    fun showRewardAd(){
        SdkBootstrap.showRewardVideo()
    }

    /**
     * 请求firebase消息Token
     */
    fun requestFCMToken(){
        // Always passes true.
        SdkBootstrap.fetchFcmToken(true)
    }
}
