package billing

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** Hears what [BillingClient] learns from Google Play Billing; every call comes on the main thread. */
interface PurchaseListener {
    /** The configured products the store offers, with their prices. */
    fun onProductsLoaded(productIds: List<ProductInfo>)

    /** All owned purchases (in-app and subscriptions) once both queries have answered. */
    fun onPurchasesLoaded(purchaseInfos: List<PurchaseInfo>)

    /** The owned purchases of one kind ([ProductType.INAPP] or [ProductType.SUBS]). */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)

    /** A non-consumable or subscription purchase is paid, verified and acknowledged. */
    fun onPurchaseCompleted(purchaseInfo: PurchaseInfo)

    /** A consumable purchase is paid, verified and consumed. */
    fun onPurchaseSuccess(purchaseInfo: PurchaseInfo)

    /** Something failed; [billingResponse] tells what ([BillingResponse.getErrorType]) and the store's code and message. */
    fun onPurchaseError(billingClient: BillingClient, billingResponse: BillingResponse)
}
