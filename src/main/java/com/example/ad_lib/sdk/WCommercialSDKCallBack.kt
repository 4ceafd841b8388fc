/*
 * Declares the events the SDK reports back to the app, grouped by feature: Adjust, banner, card,
 * rewarded video, interstitial, purchases, Facebook, review, share and FCM token. Only
 * onAdjustCallBack has a body, so an implementer must override every other method.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * 回调接口
 */
interface WCommercialSDKCallBack {
    /**
     * Adjust
     */
    fun onAdjustCallBack(isSuccess: Boolean){}

    // ========== 横幅广告 ==========
    fun onBannerShow()
    /**
     * Failures carry only a message string.
     */
    fun onBannerShowFail(msg: String)
    fun onBannerRemoved()

    // ========== 卡片广告 ==========
    fun onCardAdShow()
    fun onCardAdShowFail(msg: String)
    fun onCardAdRemoved()

    // ========== 激励视频 ==========
    fun onRewardVideoShow(actualAdType: Int = 1)
    /**
     * The default actualAdType is 1 for every rewarded-video event and 2 for interstitial ones. It
     * applies only when the caller omits the argument.
     */
    fun onRewardVideoShowFail(msg: String, actualAdType: Int = 1)
    fun onRewardVideoFinish(actualAdType: Int = 1)
    fun onRewardVideoClose(actualAdType: Int = 1)

    // ========== 插屏广告 ==========
    fun onInterstitialShow(actualAdType: Int = 2)
    fun onInterstitialShowFail(msg: String, actualAdType: Int = 2)
    fun onInterstitialClose(actualAdType: Int = 2)

    // ========== 内购或者订阅 ==========
    fun onPurchaseSuccess(purchases: PurchaseInfo)
    fun onPurchaseFail(errorCode: Int, errorTypeName: String, errorMsg: String)
    /**
     * Reports the owned purchases for one ProductType at a time.
     */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: MutableList<PurchaseInfo>)

    // ========== 脸书 ==========
    fun onFbSuccess(msg: FaceBookInfo)
    /**
     * Cancellation is separate from onFbError, so a dismissed login brings no message.
     */
    fun onFbCancel()
    fun onFbError(msg: String)

    // ========== 评分 ==========
    fun onReviewTriggerFail(errorMsg: String)

    // ========== 分享 ==========
    fun onShareCallBack(isSuccess: Boolean, errorMsg: String)

    // ========== Firebase ==========
    fun onFCMTokenCallBack(isSuccess: Boolean, token: String, errorMsg: String)
}
