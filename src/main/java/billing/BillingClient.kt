/*
 * The id lists and flags are read once the connection succeeds, so the builder calls and
 * setPurchaseListener belong before build. Every store result arrives in a callback, and each step
 * is chained as a lambda: product details for in-app then subscriptions, and owned purchases for
 * in-app then subscriptions. loadedProducts, filled by loadProducts, is what launch and
 * toPurchaseInfo read. Every failure passes through report, which logs when debug is on and then
 * calls onPurchaseError.
 */
package billing

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient as PlayBillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Drives Google Play Billing for the configured products.
 *
 * [build] connects; once connected it loads the product details (in-app, then subscriptions), reports them, and
 * with [enableQueryOnStart] queries what the user owns. [purchase] and [subscribe] launch a billing flow for a
 * loaded product. Every purchase the store hands over is checked with [SignatureVerifier] against the licence key;
 * a paid one is then consumed (consumable ids) or acknowledged (the others) when [enableAutoAcknowledge] is on, and
 * only then reported as a success. Failures reach [PurchaseListener.onPurchaseError] as a [BillingResponse].
 */
class BillingClient(
    private val application: Application,
    private val licenseKey: String?,
) {
    /**
     * Ids here are consumed after payment. Together with nonConsumableIds they form a single
     * in-app product query.
     */
    private var consumableIds: List<String> = emptyList()
    /**
     * Ids here, and any in-app id not in consumableIds, are acknowledged rather than consumed.
     */
    private var nonConsumableIds: List<String> = emptyList()
    /**
     * Queried as subscriptions. An id here also marks a purchase as a subscription when the store
     * type is unknown (see kindOf).
     */
    private var subscribeIds: List<String> = emptyList()
    /**
     * Gates only the Log.d output in log; errors still reach the listener when it is off.
     */
    private var debug = false
    /**
     * Off by default. Then settle reports a paid purchase without consuming or acknowledging it.
     */
    private var autoAcknowledge = false
    /**
     * When on, each completed product load is followed by refreshPurchases.
     */
    private var queryOnStart = false
    /**
     * While null, every success and error is dropped: nothing is queued for a listener set later.
     */
    private var purchaseListener: PurchaseListener? = null

    /** The Play Billing client, made by [build]. */
    private var playClient: PlayBillingClient? = null

    /** Registered with [playClient]: hears how each launched billing flow ends. */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        onPurchasesUpdated(result, purchases)
    }

    /** Loaded products by product id. */
    private val loadedProducts = LinkedHashMap<String, ProductInfo>()

    /**
     * ArrayList copies the list, so the caller's later changes don't reach here. Each of these
     * setters returns this for chaining.
     */
    fun consumableIds(ids: List<String>): BillingClient = apply { consumableIds = ArrayList(ids) }

    fun nonConsumableIds(ids: List<String>): BillingClient = apply { nonConsumableIds = ArrayList(ids) }

    fun subscribeIds(ids: List<String>): BillingClient = apply { subscribeIds = ArrayList(ids) }

    fun enableDebug(): BillingClient = apply { debug = true }

    fun enableAutoAcknowledge(): BillingClient = apply { autoAcknowledge = true }

    fun enableQueryOnStart(): BillingClient = apply { queryOnStart = true }

    /**
     * Unlike the setters above, this returns nothing and cannot be chained.
     */
    fun setPurchaseListener(listener: PurchaseListener) {
        purchaseListener = listener
    }

    /** Makes the Play Billing client and starts connecting; results come later on the main thread. */
    fun build(): BillingClient {
        val client = PlayBillingClient.newBuilder(application)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        // Stored before startConnection. Until the connection is set up, readyClient finds the
        // client but reports it not ready.
        playClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a successful setup loads the products. Any other code is reported once, and
                // nothing here retries.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    log("connected")
                    loadProducts()
                } else {
                    report(ErrorType.BILLING_ERROR, billingResult)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Reported as an error. playClient is kept, so later calls are refused in
                // readyClient until build runs again.
                report(
                    BillingResponse(
                        ErrorType.CLIENT_DISCONNECTED,
                        "The billing service disconnected.",
                        BillingResponseCode.SERVICE_DISCONNECTED
                    )
                )
            }
        })
        // Returns before any result: the connection and the product load finish later.
        return this
    }

    /** Ends the billing connection. */
    fun release() {
        // playClient is not cleared, so later calls get the not-ready report instead of finding
        // null.
        playClient?.endConnection()
    }

    /** Queries what the user owns: in-app purchases, then subscriptions. */
    fun refreshPurchases() {
        // readyClient has already reported the failure, so this just returns.
        val client = readyClient() ?: return
        // Subscriptions are queried only after the in-app answer comes. A failed in-app query
        // passes an empty list and the chain still continues.
        queryOwned(client, PlayBillingClient.ProductType.INAPP, ProductType.INAPP) { inapp ->
            queryOwned(client, PlayBillingClient.ProductType.SUBS, ProductType.SUBS) { subs ->
                val all = inapp + subs
                purchaseListener?.onPurchasesLoaded(all)
                // Paid purchases not yet consumed or acknowledged (e.g. the app stopped before) are settled now.
                for (info in all) {
                    // A consumable left unconsumed stays unacknowledged. With autoAcknowledge off,
                    // each refresh therefore reports it to onPurchaseSuccess again.
                    if (!info.isAcknowledged) {
                        settle(info)
                    }
                }
            }
        }
    }

    /** Launches the billing flow for a loaded consumable or non-consumable product. */
    fun purchase(activity: Activity, productId: String) {
        launch(activity, productId, subscription = false)
    }

    /** Launches the billing flow for a loaded subscription, with its first offer. */
    fun subscribe(activity: Activity, productId: String) {
        launch(activity, productId, subscription = true)
    }

    private fun launch(activity: Activity, productId: String, subscription: Boolean) {
        val client = readyClient() ?: return
        // Only products found by loadProducts can be bought, so before the load finishes every id
        // fails here.
        val info = loadedProducts[productId]
        // A subscription always uses its first offer. For in-app products this is null and never
        // used.
        val offerToken = info?.subscriptionOfferDetails?.firstOrNull()?.offerToken
        // Example: calling purchase with a subscription id, or subscribe with an in-app id, fails
        // the kind check. subscribe also fails for a subscription that has no offer.
        if (info == null ||
            (info.skuProductType == SkuProductType.SUBSCRIPTION) != subscription ||
            (subscription && offerToken == null)
        ) {
            report(
                BillingResponse(
                    ErrorType.PRODUCT_NOT_EXIST,
                    "Product $productId is not among the loaded " + (if (subscription) "subscriptions." else "in-app products."),
                    BillingResponseCode.ITEM_UNAVAILABLE
                )
            )
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(info.productDetails)
        // Only subscriptions carry the offer token.
        if (subscription) {
            productParams.setOfferToken(offerToken)
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .build()
        // OK means only that the flow started. How it ends arrives later in onPurchasesUpdated.
        val result = client.launchBillingFlow(activity, flowParams)
        if (result.responseCode != BillingResponseCode.OK) {
            report(errorTypeOf(result.responseCode), result)
        }
    }

    private fun loadProducts() {
        // Consumable and non-consumable ids share one in-app query; kindOf later splits them again
        // by list.
        queryProducts(PlayBillingClient.ProductType.INAPP, consumableIds + nonConsumableIds) { inapp ->
            queryProducts(PlayBillingClient.ProductType.SUBS, subscribeIds) { subs ->
                val all = inapp + subs
                for (info in all) {
                    // Keyed by product id, so a repeated load overwrites the earlier entry. Ids
                    // the store did not return stay absent.
                    loadedProducts[info.product] = info
                }
                // Reported once both queries have answered, even when one failed and gave an empty
                // list.
                purchaseListener?.onProductsLoaded(all)
                if (queryOnStart) {
                    refreshPurchases()
                }
            }
        }
    }

    private fun queryProducts(playType: String, ids: List<String>, then: (List<ProductInfo>) -> Unit) {
        val client = playClient
        // An empty id list or a missing client skips the store call but still continues the chain
        // with an empty list.
        if (ids.isEmpty() || client == null) {
            then(emptyList())
            return
        }
        // distinct drops repeated ids, so ["a", "a", "b"] asks for two products.
        val productList = ids.distinct().map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(playType).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        client.queryProductDetailsAsync(params) { result, detailsList ->
            if (result.responseCode == BillingResponseCode.OK) {
                // kindOf gets the store type here, so subscriptions are typed by it and in-app ids
                // by the configured lists.
                then(detailsList.map { ProductInfo(kindOf(it.productId, playType), it) })
            } else {
                report(ErrorType.BILLING_ERROR, result)
                // Reports the failure and still continues, so the other product type is still
                // queried and loaded.
                then(emptyList())
            }
        }
    }

    private fun queryOwned(
        client: PlayBillingClient,
        playType: String,
        productType: ProductType,
        then: (List<PurchaseInfo>) -> Unit,
    ) {
        val params = QueryPurchasesParams.newBuilder().setProductType(playType).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) {
                val owned = ArrayList<PurchaseInfo>()
                for (purchase in purchases) {
                    // A purchase that names no product is skipped without a report.
                    val info = toPurchaseInfo(purchase, playType) ?: continue
                    // Pending and other unpaid purchases are left out of owned without a report.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    // A purchase that fails the signature check is reported and left out, so it
                    // does not appear in owned.
                    if (!isSignatureValid(purchase)) {
                        report(
                            BillingResponse(
                                ErrorType.BILLING_ERROR,
                                "Owned purchase of ${info.product}: signature does not verify.",
                                BillingResponseCode.ERROR
                            )
                        )
                        continue
                    }
                    owned.add(info)
                }
                // Fired once per product type, before refreshPurchases makes its combined
                // onPurchasesLoaded call.
                purchaseListener?.onPurchasedProductsFetched(productType, owned)
                then(owned)
            } else {
                // A failed query reports and continues with an empty list, so the subscription
                // query still runs.
                report(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result)
                then(emptyList())
            }
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // A user cancel also arrives here as USER_CANCELED and reaches the listener through
        // errorTypeOf like any failure.
        if (result.responseCode != BillingResponseCode.OK) {
            report(errorTypeOf(result.responseCode), result)
            return
        }
        // An OK result that carries no purchases is reported as a plain error.
        if (purchases.isNullOrEmpty()) {
            report(ErrorType.ERROR, result)
            return
        }
        for (purchase in purchases) {
            // null lets kindOf fall back to the configured id lists, since an update gives no
            // store type.
            val info = toPurchaseInfo(purchase, null)
            if (info == null) {
                report(BillingResponse(ErrorType.ERROR, "Purchase names no product.", BillingResponseCode.ERROR))
                continue
            }
            // Checked before the state, so even a pending purchase must verify before its warning
            // is sent.
            if (!isSignatureValid(purchase)) {
                report(
                    BillingResponse(
                        ErrorType.ERROR,
                        "Purchase of ${info.product}: signature does not verify.",
                        BillingResponseCode.ERROR
                    )
                )
                continue
            }
            when (purchase.purchaseState) {
                // Only a paid purchase is settled. A pending one is only reported as a warning;
                // refreshPurchases can settle it once it is paid.
                Purchase.PurchaseState.PURCHASED -> settle(info)
                Purchase.PurchaseState.PENDING -> report(
                    BillingResponse(
                        if (info.skuProductType == SkuProductType.CONSUMABLE) ErrorType.CONSUME_WARNING
                        else ErrorType.ACKNOWLEDGE_WARNING,
                        "Purchase of ${info.product} is pending: not paid yet.",
                        result.responseCode
                    )
                )

                else -> report(
                    BillingResponse(
                        ErrorType.ERROR,
                        "Purchase of ${info.product} is in an unknown state.",
                        BillingResponseCode.ERROR
                    )
                )
            }
        }
    }

    /** A paid, verified purchase: consume or acknowledge it by its kind, then report it. */
    private fun settle(info: PurchaseInfo) {
        // Without a client the purchase is dropped with no report.
        val client = playClient ?: return
        val token = info.purchase.purchaseToken
        if (info.skuProductType == SkuProductType.CONSUMABLE) {
            // With autoAcknowledge off, a consumable is reported as a success at once and stays
            // unconsumed.
            if (!autoAcknowledge) {
                purchaseListener?.onPurchaseSuccess(info)
                return
            }
            // Success is reported only after the store confirms the consume. On failure, only the
            // error goes out.
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, _ ->
                if (result.responseCode == BillingResponseCode.OK) {
                    log("consumed ${info.product}")
                    purchaseListener?.onPurchaseSuccess(info)
                } else {
                    report(ErrorType.CONSUME_ERROR, result)
                }
            }
        } else if (info.isAcknowledged || !autoAcknowledge) {
            // Non-consumables and subscriptions get onPurchaseCompleted, not onPurchaseSuccess.
            // Ones already acknowledged skip the store call.
            purchaseListener?.onPurchaseCompleted(info)
        } else {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
                if (result.responseCode == BillingResponseCode.OK) {
                    log("acknowledged ${info.product}")
                    // The info was built before the acknowledge, so a copy with the acknowledged
                    // flag set true is reported.
                    purchaseListener?.onPurchaseCompleted(
                        PurchaseInfo(info.product, info.skuProductType, info.productInfo, info.purchase, true)
                    )
                } else {
                    report(ErrorType.ACKNOWLEDGE_ERROR, result)
                }
            }
        }
    }

    /** One purchase of one product (the flows this client launches buy one product); null when it names none. */
    private fun toPurchaseInfo(purchase: Purchase, playType: String?): PurchaseInfo? {
        // Any product ids after the first are ignored.
        val productId = purchase.products.firstOrNull() ?: return null
        // productInfo is null when the id is not among the loaded products, for example an owned
        // product that is not configured.
        return PurchaseInfo(
            productId,
            kindOf(productId, playType),
            loadedProducts[productId],
            purchase,
            purchase.isAcknowledged
        )
    }

    /** The kind of a product: from the store's product type when known, else from the configured id lists. */
    private fun kindOf(productId: String, playType: String?): SkuProductType = when {
        // Example: kindOf("x", SUBS) gives SUBSCRIPTION, but kindOf("x", INAPP) gives
        // NON_CONSUMABLE even with "x" in subscribeIds. The subscribeIds check applies only when
        // the type is null.
        playType == PlayBillingClient.ProductType.SUBS -> SkuProductType.SUBSCRIPTION
        playType == null && productId in subscribeIds -> SkuProductType.SUBSCRIPTION
        productId in consumableIds -> SkuProductType.CONSUMABLE
        else -> SkuProductType.NON_CONSUMABLE
    }

    /** The store signs each purchase's JSON; it must verify against the licence key (fails closed). */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        val key = licenseKey
        // With no key, every purchase fails here, so none is settled or counted as owned.
        if (key.isNullOrEmpty()) {
            log("no licence key: purchase signatures cannot be verified")
            return false
        }
        return try {
            // An exception from the verifier counts as a failed check instead of escaping into the
            // billing callbacks.
            SignatureVerifier.verifySignature(key, purchase.originalJson, purchase.signature)
        } catch (e: Exception) {
            log("signature check failed: $e")
            false
        }
    }

    private fun readyClient(): PlayBillingClient? {
        val client = playClient
        // Covers both the time before build and the time before the connection finishes.
        if (client == null || !client.isReady) {
            report(
                BillingResponse(
                    ErrorType.CLIENT_NOT_READY,
                    "The billing client is not connected.",
                    BillingResponseCode.SERVICE_DISCONNECTED
                )
            )
            return null
        }
        return client
    }

    /**
     * Codes not listed here, such as ERROR or FEATURE_NOT_SUPPORTED, map to ErrorType.ERROR.
     */
    private fun errorTypeOf(responseCode: Int): ErrorType = when (responseCode) {
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        else -> ErrorType.ERROR
    }

    private fun report(errorType: ErrorType, result: BillingResult) {
        // The BillingResult is wrapped as it stands, keeping its code and debug message.
        report(BillingResponse(errorType, result))
    }

    private fun report(response: BillingResponse) {
        log("error: ${response.errorType} ${response.responseCode} ${response.debugMessage}")
        // The client passes itself, so a listener shared by several clients can tell which one
        // failed.
        purchaseListener?.onPurchaseError(this, response)
    }

    private fun log(message: String) {
        // Silent unless enableDebug was called.
        if (debug) {
            Log.d("BillingClient", message)
        }
    }
}
