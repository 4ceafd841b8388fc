/*
 * Answers each SDK callback it overrides by printing one line that names the event and its
 * arguments. String messages are quoted, a purchase shows only its product, and a fetched purchase
 * list shows only its size. Every override goes through heard, so the output format lives in one
 * place.
 */
package com.example.host

import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.PurchaseInfo

/** The host's callback: prints what it hears. */
object PrintingCallback : WCommercialSDKCallBack {
    /**
     * The "host heard:" prefix sets these lines apart from the "name: answer" lines that Host.call
     * prints.
     */
    private fun heard(what: String) = println("host heard: $what")

    override fun onAdjustCallBack(isSuccess: Boolean) = heard("onAdjustCallBack($isSuccess)")
    override fun onBannerShow() = heard("onBannerShow")
    override fun onBannerShowFail(msg: String) = heard("onBannerShowFail(\"$msg\")")
    override fun onBannerRemoved() = heard("onBannerRemoved")
    override fun onCardAdShow() = heard("onCardAdShow")
    override fun onCardAdShowFail(msg: String) = heard("onCardAdShowFail(\"$msg\")")
    override fun onCardAdRemoved() = heard("onCardAdRemoved")
    /**
     * actualAdType is printed as the raw number, and nothing here gives it a meaning.
     */
    override fun onRewardVideoShow(actualAdType: Int) = heard("onRewardVideoShow($actualAdType)")
    override fun onRewardVideoShowFail(msg: String, actualAdType: Int) = heard("onRewardVideoShowFail(\"$msg\", $actualAdType)")
    override fun onRewardVideoFinish(actualAdType: Int) = heard("onRewardVideoFinish($actualAdType)")
    override fun onRewardVideoClose(actualAdType: Int) = heard("onRewardVideoClose($actualAdType)")
    override fun onInterstitialShow(actualAdType: Int) = heard("onInterstitialShow($actualAdType)")
    override fun onInterstitialShowFail(msg: String, actualAdType: Int) = heard("onInterstitialShowFail(\"$msg\", $actualAdType)")
    override fun onInterstitialClose(actualAdType: Int) = heard("onInterstitialClose($actualAdType)")
    /**
     * Only the product id is printed, not the purchase token or the other fields of PurchaseInfo.
     */
    override fun onPurchaseSuccess(purchases: PurchaseInfo) = heard("onPurchaseSuccess(${purchases.product})")
    override fun onPurchaseFail(errorCode: Int, errorTypeName: String, errorMsg: String) =
        heard("onPurchaseFail($errorCode, $errorTypeName, \"$errorMsg\")")
    /**
     * Prints the count, not the entries, so an empty list shows as 0 after the product type.
     */
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: MutableList<PurchaseInfo>) =
        heard("onPurchasedProductsFetched($productType, ${purchases.size})")
    /**
     * FaceBookInfo appears as whatever its toString gives.
     */
    override fun onFbSuccess(msg: FaceBookInfo) = heard("onFbSuccess($msg)")
    override fun onFbCancel() = heard("onFbCancel")
    override fun onFbError(msg: String) = heard("onFbError(\"$msg\")")
    override fun onReviewTriggerFail(errorMsg: String) = heard("onReviewTriggerFail(\"$errorMsg\")")
    /**
     * errorMsg is quoted even on success, so an empty message shows as "".
     */
    override fun onShareCallBack(isSuccess: Boolean, errorMsg: String) = heard("onShareCallBack($isSuccess, \"$errorMsg\")")
    override fun onFCMTokenCallBack(isSuccess: Boolean, token: String, errorMsg: String) =
        heard("onFCMTokenCallBack($isSuccess, $token, \"$errorMsg\")")
}
