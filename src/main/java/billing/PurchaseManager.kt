/*
 * Wraps one shared BillingClient for the whole app. init takes product ids and prices from a
 * GpConfig, builds the client and installs a listener whose callbacks fill the purchases and
 * products lists, set per-product owned flags through EventTracker, and pass results on to
 * SdkBootstrap.callback. purchase and subscribe need a successful init first; without it they
 * report failure at once. Completed purchases go to trackRevenue, which converts micro-unit prices
 * and reports them to TrackingHelper and, when a key is set, to Adjust. release closes the client
 * so that init can run again.
 */
package billing

import ad.callback.SdkBootstrap

import ads.sdk.Logger
import ads.sdk.EventTracker
import ads.sdk.ToastUtils
import ads.sdk.TrackingHelper

import android.app.Activity
import android.app.Application
import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

import billing.StringDecoder

import java.util.ArrayList
import java.util.HashMap

/**
 * A singleton object, so its lists, price map and initialized flag are shared by every caller for
 * the life of the process.
 */
object PurchaseManager {

    /**
     * Assigned only inside init; every other use is guarded by initialized, because touching a
     * lateinit property before assignment throws.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Set true only at the end of init and back to false in release; purchase, subscribe and
     * queryPurchases do nothing with the client while it is false.
     */
    private var initialized = false

    /**
     * Gets acknowledged purchases from the fetch callback and every completed purchase; nothing
     * here removes entries.
     */
    val purchases = ArrayList<PurchaseInfo>()
    /**
     * Appended on each products-loaded callback without clearing, so a second load adds a second
     * copy of each product.
     */
    val products = ArrayList<ProductInfo>()
    /**
     * Holds the id of the latest purchase or subscribe request, so that onPurchaseError can tag
     * its tracking event with it.
     */
    var currentProductId: String? = null
        private set

    /**
     * Keyed by the product id as given in the config (untrimmed), while the id lists passed to the
     * client are trimmed, so a padded id gives different keys here and in the client.
     */
    val prices = HashMap<String, String>()

    // Throws when the running application is not one of the configured packages
    fun checkSkuListed() {
        // A null package list skips the check completely, but an empty list leaves find false and
        // throws.
        val foolPackages: List<String> = SdkBootstrap.foolPackages ?: return
        var find = false
        for (pkg in foolPackages) {
            val application2 = SdkBootstrap.application
            if (FoolTools.isYou(application2, pkg.trim())) {
                find = true
                break
            }
        }
        if (find) {
            Logger.log(StringDecoder.decode("", ""))
        } else {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
    }

    fun queryPurchases() {
        if (initialized) {
            billingClient.refreshPurchases()
        }
    }

    /**
     * 初始化SDK
     * @param application       应用上下文
     * @param config            配置项
     */
    fun init(
        application: Application,
        config: GpConfig?,
    ) {
        // A null config leaves the manager uninitialized, so later purchase calls take the failure
        // branch.
        if (config == null) {
            Logger.log(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            return
        }
        // A repeated init is ignored, which keeps the first client and listener until release is
        // called.
        if (initialized) {
            return
        }
        // When the config turns purchases off, init returns before the client is built and
        // initialized stays false.
        val needPurchase = config.isNeedPurchase
        if (!needPurchase) {
            Logger.log(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            return
        }
        // The three loops below build the same way: each id is trimmed into its own list, and its
        // trimmed dollar price is recorded in prices; a null group just gives an empty list.
        val consumableIds: ArrayList<String> = ArrayList<String>()
        if (config.consumableIds != null) {
            for (consumableId in config.consumableIds) {
                prices[consumableId.productId] = consumableId.dollar_price.trim()
                consumableIds.add(consumableId.productId.trim() + "")
            }
        }


        val nonConsumableIds: ArrayList<String> = ArrayList<String>()
        if (config.nonConsumableIds != null) {
            for (nonConsumableId in config.nonConsumableIds) {
                prices[nonConsumableId.productId] = nonConsumableId.dollar_price.trim()
                nonConsumableIds.add(nonConsumableId.productId.trim() + "")
            }
        }


        val subscribeIds: ArrayList<String> = ArrayList<String>()
        if (config.subscribeIds != null) {
            for (subscribeId in config.subscribeIds) {
                prices[subscribeId.productId] = subscribeId.dollar_price.trim()
                subscribeIds.add(subscribeId.productId.trim() + "")
            }
        }


        // The builder turns on debug logging, automatic acknowledgement and a purchase query at
        // start, so the listener can fire soon after build without a call to queryPurchases.
        billingClient = BillingClient(
            application,
            config.license_key?.trim()
        )
            .consumableIds(consumableIds)
            .nonConsumableIds(nonConsumableIds)
            .subscribeIds(subscribeIds)
            .enableDebug()
            .enableAutoAcknowledge()
            .enableQueryOnStart()
            .build()
        billingClient.setPurchaseListener(object : PurchaseListener {
            override fun onProductsLoaded(productIds: List<ProductInfo>) {
                for (availablePurchase in productIds) {
                    Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + availablePurchase.product + StringDecoder.decode("", "") + availablePurchase.skuProductType
                    )
                    products.add(availablePurchase)
                }
            }

            override fun onPurchasesLoaded(purchaseInfos: List<PurchaseInfo>) {
                Logger.log(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + purchaseInfos.size.toString()
                )
                for (purchaseInfo in purchaseInfos) {
                    Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + purchaseInfo.product + StringDecoder.decode("", "") + purchaseInfo.quantity
                    )
                }
                // The loading indicator is dismissed here after the loaded purchases are logged; a
                // purchase request that fails before init dismisses it on its own.
                SdkBootstrap.dismissLoadingOnMain()
            }

            override fun onPurchasedProductsFetched(
                productType: ProductType,
                purchases: List<PurchaseInfo>
            ) {
                when (productType) {
                    ProductType.INAPP -> Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + purchases.size
                    )

                    ProductType.SUBS -> Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + purchases.size
                    )

                    ProductType.COMBINED ->
                        Logger.log(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + purchases.size
                        )

                    else -> Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                }
                // Only acknowledged purchases get an owned flag and go into the shared list;
                // unacknowledged ones are still logged.
                for (purchaseInfo in purchases) {
                    Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + purchaseInfo.product + StringDecoder.decode("", "") + purchaseInfo.skuProductType + StringDecoder.decode("", "") + purchaseInfo.isAcknowledged
                    )
                    if (purchaseInfo.isAcknowledged) {
                        markAcknowledged(purchaseInfo.product)
                        PurchaseManager.purchases.add(purchaseInfo)
                    }
                }
                // The callback gets every fetched purchase, acknowledged or not, as a mutable
                // copy.
                SdkBootstrap.callback?.onPurchasedProductsFetched(productType, purchases.toMutableList())
            }

            // Unlike onPurchaseSuccess, this path adds the purchase to the shared list and skips
            // the string event for subscriptions; both then report revenue.
            override fun onPurchaseCompleted(purchaseInfo: PurchaseInfo) {
                Logger.log(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + purchaseInfo.product
                )
                purchases.add(purchaseInfo)
                markAcknowledged(purchaseInfo.product)
                SdkBootstrap.callback?.onPurchaseSuccess(purchaseInfo)
                if (purchaseInfo.skuProductType != SkuProductType.SUBSCRIPTION) {
                    TrackingHelper.trackStringEvent(purchaseInfo.product)
                }
                //调用上报接口
                trackRevenue(purchaseInfo)
            }

            override fun onPurchaseSuccess(purchaseInfo: PurchaseInfo) {
                Logger.log(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + purchaseInfo.product
                )

                markAcknowledged(purchaseInfo.product)
                SdkBootstrap.callback?.onPurchaseSuccess(purchaseInfo)
                // Here the string event is sent for every product type, subscriptions included.
                TrackingHelper.trackStringEvent(purchaseInfo.product)

                //调用上报接口
                trackRevenue(purchaseInfo)
            }

            override fun onPurchaseError(
                client: BillingClient,
                billingResponse: BillingResponse
            ) {
                // May be null; toString then gives the text null, which is what the tracking,
                // toast and callback below would receive.
                val errorType: ErrorType? = billingResponse.errorType
                // The listed types share an empty branch, so only an unlisted type adds the extra
                // log line; all types then reach the detail log.
                when (errorType) {
                    ErrorType.CLIENT_NOT_READY,
                    ErrorType.CLIENT_DISCONNECTED,
                    ErrorType.PRODUCT_NOT_EXIST,
                    ErrorType.CONSUME_ERROR,
                    ErrorType.CONSUME_WARNING,
                    ErrorType.ACKNOWLEDGE_ERROR,
                    ErrorType.ACKNOWLEDGE_WARNING,
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR,
                    ErrorType.BILLING_ERROR,
                    ErrorType.USER_CANCELED,
                    ErrorType.SERVICE_UNAVAILABLE,
                    ErrorType.BILLING_UNAVAILABLE,
                    ErrorType.ITEM_UNAVAILABLE,
                    ErrorType.DEVELOPER_ERROR,
                    ErrorType.ERROR,
                    ErrorType.ITEM_ALREADY_OWNED,
                    ErrorType.ITEM_NOT_OWNED -> {
                    }

                    else -> Logger.log(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                }
                Logger.log(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + billingResponse.errorType + StringDecoder.decode("", "") + billingResponse.responseCode + StringDecoder.decode("", "") + billingResponse.debugMessage
                )

                // A BILLING_ERROR is only logged: no toast, no callback and no dismissal of the
                // loading indicator.
                if (ErrorType.BILLING_ERROR != billingResponse.errorType) {
                    if (currentProductId != null) {
                        TrackingHelper.trackTripleEvent(
                            currentProductId!!,
                            errorType.toString(),
                            billingResponse.debugMessage
                        )
                    }
                    // The toast shows the debug message when there is one, and the error type name
                    // otherwise.
                    if (TextUtils.isEmpty(billingResponse.debugMessage)) {
                        ToastUtils.show(errorType.toString())
                    } else {
                        ToastUtils.show(billingResponse.debugMessage)
                    }
                    SdkBootstrap.callback?.onPurchaseFail(
                        billingResponse.responseCode,
                        errorType.toString(),
                        billingResponse.debugMessage
                    )
                    SdkBootstrap.dismissLoadingOnMain()
                }
            }
        })
        // Set last, so an exception thrown while building the client leaves the manager
        // uninitialized.
        initialized = true
    }


    /** Ends the billing connection. */
    fun release() {
        // Calling release twice, or before init, does nothing; after release, init may build a new
        // client.
        if (initialized) {
            billingClient.release()
            initialized = false
        }
    }

    /**
     * currentProductId is set before the request so that an error callback for this request can
     * name it.
     */
    fun purchase(activity: Activity, productId: String) {
        if (initialized) {
            currentProductId = productId
            billingClient.purchase(activity, productId)
            // The package check runs after the purchase flow has been requested, so when it
            // throws, the exception reaches the caller after that request.
            checkSkuListed()
        } else {
            SdkBootstrap.dismissLoadingOnMain()
            // Failure is reported with the fixed code 999999 and the PRODUCT_NOT_EXIST name,
            // whatever kept init from finishing.
            SdkBootstrap.callback?.onPurchaseFail(
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("", "")
            )
        }
    }


    /**
     * 查询商品id的消费情况
     * @param productId 商品ID
     */
    fun isProductOwned(productId: String): Boolean {
        // Reads the flag that markAcknowledged writes under the same prefixed key; nothing in this
        // object sets it back to false.
        return EventTracker.getInstance().getBoolean(
            StringDecoder.decode("", "") + productId
        )
    }

    /**
     * 拉起订阅项目
     */
    fun subscribe(activity: Activity, subscribeProductId: String) {
        // Works like purchase but starts the subscription flow, with the same package check after
        // the request and the same failure report.
        if (initialized) {
            currentProductId = subscribeProductId
            billingClient.subscribe(activity, subscribeProductId)
            checkSkuListed()
        } else {
            SdkBootstrap.dismissLoadingOnMain()
            SdkBootstrap.callback?.onPurchaseFail(
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("", "")
            )
        }
    }

    fun markAcknowledged(productId: String) {
        // Stores true under a key made of a fixed prefix plus the product id, which is what
        // isProductOwned reads.
        EventTracker.getInstance().putBoolean(
            true,
            StringDecoder.decode("", "") + productId
        )
    }

    /**
     * Prices come in micros: for example, 4,990,000 micros gives 4.99 for Adjust and 4.99 × 1000 =
     * 4990.0 for trackMappedEvent. A missing product or missing offer details gives a price of
     * 0.0.
     */
    fun trackRevenue(purchaseInfo: PurchaseInfo) {
        val product = purchaseInfo.productInfo
        //如果是订阅类型,走订阅上报逻辑
        if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
            // A subscription is priced from the first pricing phase of its first offer.
            val price: Long? =
                product?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
                    ?.priceAmountMicros
            val currencyCode: String? =
                product?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
                    ?.priceCurrencyCode
            // The second argument marks the kind of purchase: 2 for subscriptions here, 1 for
            // one-time products in the other branch.
            TrackingHelper.trackMappedEvent(
                (price?.div(1000000.0) ?: 0.0) * 1000,
                2,
                purchaseInfo.product,
                currencyCode ?: StringDecoder.decode("", "")
            )

            var Adjust_Event_Key: String? = null
            val gpConfig = SdkBootstrap.loadConfig()?.gpConfig
            if (gpConfig != null) {
                if (gpConfig.adjust_event_key != null) {
                    Adjust_Event_Key = gpConfig.adjust_event_key?.trim()
                }
            }
            // The Adjust event is sent only when the loaded config has a non-empty key after
            // trimming; a key of only whitespace becomes empty and is skipped.
            if (!TextUtils.isEmpty(Adjust_Event_Key)) {
                val subEvent = AdjustEvent(Adjust_Event_Key)
                subEvent.setRevenue(
                    price?.div(1000000.0) ?: 0.0,
                    currencyCode ?: StringDecoder.decode("", "")
                )
                Adjust.trackEvent(subEvent)
            }
        } else {
            //不是订阅走这里
            val price: Long? = product?.oneTimePurchaseOfferDetails?.priceAmountMicros
            val currencyCode: String? = product?.oneTimePurchaseOfferDetails?.priceCurrencyCode
            // One-time products use oneTimePurchaseOfferDetails and are reported the same way as
            // subscriptions, but with type 1.
            TrackingHelper.trackMappedEvent(
                (price?.div(1000000.0) ?: 0.0) * 1000,
                1,
                purchaseInfo.product,
                currencyCode ?: StringDecoder.decode("", "")
            )
            var Adjust_Event_Key: String? = null
            val gpConfig = SdkBootstrap.loadConfig()?.gpConfig
            if (gpConfig != null) {
                if (gpConfig.adjust_event_key != null) {
                    Adjust_Event_Key = gpConfig.adjust_event_key?.trim()
                }
            }
            // Same key rule as the subscription branch: no trimmed key, no Adjust revenue event.
            if (!TextUtils.isEmpty(Adjust_Event_Key)) {
                val purcharseEvent = AdjustEvent(Adjust_Event_Key)
                purcharseEvent.setRevenue(
                    price?.div(1000000.0) ?: 0.0,
                    currencyCode ?: StringDecoder.decode("", "")
                )
                Adjust.trackEvent(purcharseEvent)
            }
        }
    }
}
