/*
 * Connects an app to Google Play Billing for one-time in-app products and reports each step to a
 * QZTradeDelegate, plus an optional state listener that gets start and end calls around each
 * operation. billingInit builds the client and starts the connection; once setup succeeds,
 * isConnected is set and owned purchases are queried. requestProducts queries SKU details and
 * caches them, and purchase can only buy a SKU found in that cache, so a successful product
 * request must come first. Play returns purchase results through mPurchasesUpdatedListener;
 * completeOrder stores the purchase in mPurchase and reports success, and consume() later consumes
 * that stored purchase.
 */
package com.teldatia.shuduiab.irab.google

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.teldatia.shuduiab.irab.BKProduct
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KHBilling
import com.teldatia.shuduiab.irab.LVOrder
import com.teldatia.shuduiab.irab.QZTradeDelegate
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError

import java.util.HashMap

/**
 * Holds one client, one order in flight and one last purchase at a time, so isPurchasing allows
 * only a single purchase flow at once.
 */
class Billing : YQConstants, KHBilling {
    /**
     * The constructor fills only tradeListener, not mTradeListener, so the purchase and callback
     * paths see no delegate until setTradeListener runs or checkHasHandleHas stores the plugin.
     */
    constructor(tradeListener: QZTradeDelegate?, isProcessptments:Boolean){
        this.tradeListener = tradeListener
        this.isProcessptments = isProcessptments
    }

    /** Google pay tradeListener */
    private var tradeListener: QZTradeDelegate? = null

    /** Trade delegate used by the purchase flow */
    private var mTradeListener: QZTradeDelegate? = null

    /** Google pay is Processptments */
    private val isProcessptments: Boolean

    /** Google in app pay product dictionary */
    private val mProducts = HashMap<String, BKProduct>()

    /** Google in app pay order */
    private var mOrder: LVOrder? = null
    /** Google in app pay sku details list */
    private val mSkuDetailsList = HashMap<String, SkuDetails>()
    /** Google in app pay purchase */
    private var mPurchase: Purchase? = null
    /** Google in app pay Processptments client */
    private var mBillingClient: BillingClient? = null
    /** Google in app pay public key */
    private var publicKey: String? = null
    /** Context */
    private var mContext: Context? = null
    /** Whether the Google Play is connected */
    private var isConnected = false
    /** The Google Play connection number */
    private var connectCounter = 0
    /** Whether to be processing purchases */
    private var isPurchasing = false
    /** State listener */
    private var mStateListener: KHBilling.StateListener? = null

    override fun setStateListener(aListener: KHBilling.StateListener?) {
        mStateListener = aListener
    }
    /**
     * Uses !!, so calling this before setStateListener with a non-null listener throws a
     * NullPointerException.
     */
    override fun getStateListener(): KHBilling.StateListener {
        return mStateListener!!
    }

    override fun getTradeListener(): QZTradeDelegate? {
        return tradeListener
    }

    /**
     * True only between a setup that finished with OK and the next service disconnect, or whatever
     * setConnected last wrote.
     */
    override fun canProcessptments(): Boolean {
        return isConnected
    }

    override fun isProcessptments(): Boolean {
        return isProcessptments

    }

    /**
     * Sets both fields so getTradeListener and the purchase and consume paths report to the same
     * delegate.
     */
    override fun setTradeListener(tradeListener: QZTradeDelegate?) {
        this.tradeListener = tradeListener
        this.mTradeListener = tradeListener
    }

    override fun billingName(): String {
        return "Google Billing"
    }
    /**
     * This channel tag goes into every BKProduct built here and into the result maps under
     * arg.channel.
     */
    override fun billingChannel(): String {
        return "gp"
    }

    /**
     * The trade delegate is the one set by setTradeListener, or else the plugin fallback that
     * checkHasHandleHas stores.
     */
    override fun requestProducts(aActivity: Activity?, aProducts: Array<BKProduct?>?) {
        // Google pay mTradeListener
        val mTradeListener = checkHasHandleHas()
        // With no delegate there is nowhere to report a failure, so the request ends without any
        // callback.
        if (mTradeListener == null) return
        // Check product parameters
        var valid = false
        // Mark inventory to be requested
        val productIdentifiers = ArrayList<String?>();
        // Any null or empty identifier makes the whole request invalid, so [a, null] fails with
        // 300100 and nothing is queried; a null or empty array fails the same way.
        if (aProducts != null && aProducts.isNotEmpty()) {
            var aIdentifier: String?
            valid = true
            for (aProduct in aProducts) {
                aIdentifier = aProduct?.identifier
                if (aIdentifier == null || aIdentifier.isEmpty()) {
                    valid = false
                    break
                }
                productIdentifiers.add(aIdentifier)
            }
        }
        if (!valid) {
            val e = ZRError(
                300100,
                "Invalid product id"
            )
            mTradeListener!!.requestProductsFailure(e)
            return
        }
        // The Google the billing not is preparation
        if (mBillingClient == null || !isConnected) {
            val e = ZRError(
                300303,
                "Google is not connect"
            )
            mTradeListener!!.requestProductsFailure(e)
            return
        }
        if (mStateListener != null){
            // Paired with endRequestingProducts, which dealWithOnSkuDetailsResponse sends on every
            // exit path.
            mStateListener!!.startRequestProducts(this)
        }
        // The query is asynchronous; its result goes to mSkuDetailsResponseListener and then to
        // dealWithOnSkuDetailsResponse, which fills the SKU cache that purchase reads.
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(productIdentifiers).setType(BillingClient.SkuType.INAPP)
        mBillingClient!!.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener)
    }

    /**
     * Uses the stored mTradeListener; with none stored the call returns without any callback.
     */
    override fun purchase(aActivity: Activity?, aOrder: LVOrder?) {
        // Google pay mTradeListener
        val mTradeListener = this.mTradeListener
        if (mTradeListener == null) return
        // Invalid activity
        if (aActivity == null) {
            val e = ZRError(
                100103,
                "Invalid activity"
            )
            mTradeListener!!.buyProductFailure(e)
            return
        }
        // Invalid order
        if (aOrder == null) {
            val e = ZRError(
                100103,
                "Invalid order"
            )
            mTradeListener!!.buyProductFailure(e)
            return
        }
        // Check purchasing
        if (this.isPurchasing) {
            val e = ZRError(
                300103,
                "Purchasing"
            )
            mTradeListener!!.buyProductFailure(e)
            return
        }
        // The Google Billing client is not
        val aClient = mBillingClient
        if (aClient == null || !isConnected) {
            val e = ZRError(
                300301,
                "Invalid billingClient"
            )
            mTradeListener!!.buyProductFailure(e)
            return
        }
        if (mStateListener != null){
            mStateListener!!.startBuyProduct(this)
        }
        // The flag and order are set before the SKU lookup, so the lookup failure below goes
        // through choFailure, which clears them again and ends the buy bracket.
        isPurchasing = true;
        mOrder = aOrder
        // Product Details
        val skuDetails = getSkuDetails(aOrder.product.identifier)
        // SkuDetails come only from the most recent successful requestProducts, so a product that
        // was not in that response cannot be bought.
        if (skuDetails == null) { choFailure("Invalid product id"); return }
        // Buy a product
        val builder = BillingFlowParams.newBuilder()
        val params = builder.setObfuscatedAccountId(mOrder!!.iD).setSkuDetails(skuDetails).build()
            // The flow is launched on the UI thread, and its outcome arrives later through
            // onPurchasesUpdated, not as a return value.
            aActivity.runOnUiThread {
                aClient.launchBillingFlow(aActivity, params)
            }
    }


    /**
     * Consumes mPurchase, the purchase that completeOrder stored last, and so frees that product
     * to be bought again.
     */
    override fun consume() {
        // mTradeListener
        val mTradeListener = this.mTradeListener
        // startConsume is sent before any check, so each early exit below sends endConsume to
        // close it.
        if (mStateListener != null){
            mStateListener!!.startConsume(this)
        }
        if (mTradeListener == null) {
            if (mStateListener != null){
                mStateListener!!.endConsume(this)
            }
            return
        }
        // The Google Billing client is not
        if (mBillingClient == null || !isConnected) {
            if (mStateListener != null){
                mStateListener!!.endConsume(this)
            }
            val e = ZRError(
                300301,
                "Invalid billingClient"
            )
            mTradeListener.consumeFailure(e)
            return
        }
        // Get the last purchase
        if (mPurchase == null) {
            if (mStateListener != null){
                mStateListener!!.endConsume(this)
            }
            val e = ZRError(
                100102,
                "Invalid purchase"
            )
            mTradeListener.consumeFailure(e)
            return
        }
        // If the payment is complete
        if (mPurchase!!.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // Consumer props
        val build = ConsumeParams.newBuilder()
            .setPurchaseToken(mPurchase!!.purchaseToken)
        // The result goes to mConsumeResponseListener. mOrder is cleared once the request is sent,
        // while mPurchase is kept so the result handler can read its payload.
        mBillingClient!!.consumeAsync(build.build(), mConsumeResponseListener)
        // Release the last order
        mOrder = null
    }

    /**
     * Needs a Context under arg.context and a String under mosdk_google_iab_public_key; a missing
     * key or a wrong type returns false.
     */
    override fun billingInit(aParams: Map<String, Any?>?): Boolean {
        // Invalid parameters
        if (aParams == null) return false
        // Specify the context
        val aContext = aParams["arg.context"]
        if (aContext == null || aContext !is Context) return false
        // publicKey
        val aKey = aParams["mosdk_google_iab_public_key"]
        if (aKey == null || aKey !is String) return false
        publicKey = aKey
        // A repeated call only replaces the public key and keeps the existing client and context.
        if (mBillingClient != null) return true
        // Init
        // set context
        mContext = aContext;
        // Init mBillingClient
        val builder = BillingClient.newBuilder(aContext).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build()
        // The client allows pending purchases and sends every purchase update to
        // mPurchasesUpdatedListener.
        mBillingClient = builder
        // mBillingClient.startConnection
        mBillingClient!!.startConnection(mBillingClientStateListener)
        // Returns true as soon as the connection has started; isConnected becomes true later, in
        // onBillingSetupFinished.
        return true
    }


    override fun billingActivityResult(
        aContext: Context?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        // Play Billing delivers results through its listeners, so no activity result is handled
        // here.
        return false
    }

    override fun billingDestroy(aParams: Map<String, Any>?) {

    }

    /**
     * Re-queries on resume so that purchases which reached PURCHASED while the activity was away
     * are still completed and reported.
     */
    fun ActivityOnResume(aContext: Context?) {
        queryPurchases()
    }
    fun ActivityOnStop(aContext: Context?) {
    }

    /**
     * Returns the stored delegate, or looks up the payment plugin by class name and stores it as
     * mTradeListener if it implements QZTradeDelegate; the result can still be null.
     */
    private fun checkHasHandleHas():QZTradeDelegate?{
        // mTradeListener
        var mTradeListener = this.mTradeListener
        // Fall back to the payment plugin
        if (mTradeListener == null){
            // plugin
            val plugin = IRABK.shared().getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin")
            // QZTradeDelegate
            if (plugin != null && plugin is QZTradeDelegate){
                // plugin TradeListener
                mTradeListener = plugin
                // set TradeListener
                this.mTradeListener = mTradeListener
            }
        }
        return mTradeListener
    }

    /**
     * Only a ready client is queried, and nothing is reported when it is not ready.
     */
    fun queryPurchases() {
        // mBillingClient
        val aClient: BillingClient? = mBillingClient
        // The Google Billing client is not
        if (aClient == null || !aClient!!.isReady) return;
        // The Google Billing client queries purchased
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build()
        // Each PURCHASED purchase goes through completeOrder, which replaces mPurchase, so with
        // two owned purchases both are reported but only the last one stays for consume().
        aClient.queryPurchasesAsync(params) { billingResult, purchaseList ->
            for (purchase in purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && isSDKInitSuccess()
                ) {
                    completeOrder(purchase);
                }
            }
        }
    }

    /**
     * Tracks the connection: setup success opens purchasing, and a disconnect triggers a limited
     * number of reconnects.
     */
    private val mBillingClientStateListener: BillingClientStateListener =
        object : BillingClientStateListener {
            // Connect the finish callback
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On OK any stale isPurchasing flag is cleared and owned purchases are fetched.
                // Any other code leaves isConnected false, and no new attempt is made from here.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isConnected = true
                    isPurchasing = false
                    queryPurchases()
                }
            }
            // Disconnect the callback
            override fun onBillingServiceDisconnected() {
                // Reconnect
                val aClient: BillingClient? = mBillingClient
                // The counter is never reset on a successful setup, so the 900-attempt limit
                // counts every reconnect over the object's life.
                if (connectCounter < 900) {
                    aClient?.startConnection(this)
                    connectCounter += 1
                }
                isConnected = false
            }
        }

    private val mSkuDetailsResponseListener: SkuDetailsResponseListener = object : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {
            dealWithOnSkuDetailsResponse(billingResult, list)
        }
    }

    /**
     * Every exit path sends endRequestingProducts to close the bracket that requestProducts
     * opened.
     */
    fun dealWithOnSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val mTradeListener = this.mTradeListener
        // mTradeListener
        if (mTradeListener == null) {
            if (mStateListener != null){
                mStateListener!!.endRequestingProducts(this)
            }
            return
        }
        // The Google Billing client is not
        if (mBillingClient == null || !isConnected) {
            if (mStateListener != null){
                mStateListener!!.endRequestingProducts(this)
            }
            val e = ZRError(
                300303,
                "Google is not connect"
            )
            mTradeListener.requestProductsFailure(e)
            return
        }
        // The failure message is "code|debugMessage"; for example, code 6 with debug message x
        // gives "6|x".
        val responseCode = billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (mStateListener != null){
                mStateListener!!.endRequestingProducts(this)
            }
            val aMessage = "" + responseCode + "|" + billingResult.debugMessage
            val e = ZRError(
                300303,
                aMessage
            )
            mTradeListener.requestProductsFailure(e)
            return
        }
        // Add product catalog and mSkuDetailsList
        mProducts.clear()
        // Both caches are replaced as a whole, so after a second request only that response's SKUs
        // can be passed to purchase.
        mSkuDetailsList.clear()
        val products: Array<BKProduct>
        // An empty but successful response is still reported as success, with an empty product
        // array.
        if (skuDetailsList!!.isEmpty()) {
            products = arrayOf<BKProduct>()
        } else {
            val aLoc = IRABK.shared().getLocale()
            // The array keeps the order of the response. The maps are keyed by SKU, so a repeated
            // SKU keeps its last entry in the maps but both entries in the array.
            products = Array<BKProduct>(skuDetailsList.size) { i ->
                val detail = skuDetailsList[i]
                val identifier = detail.sku
                // priceAmountMicros is the price times 1,000,000, so 1.99 becomes 1990000; two of
                // the fields are passed as empty strings.
                val product = BKProduct(
                    identifier,  //产品唯一标识
                    billingChannel(),  //支付渠道标识
                    aLoc,  //产品属地化标识
                    detail.title,  //产品名称
                    detail.description,  //产品描述
                    detail.price,  //产品价格
                    detail.priceCurrencyCode, //货币符号
                    "",
                    detail.priceAmountMicros,
                    ""
                )
                mProducts[identifier] = product
                mSkuDetailsList[identifier] = detail
                product
            }
        }
        if (mStateListener != null){
            mStateListener!!.endRequestingProducts(this)
        }
        // Send a list of products
        mTradeListener.requestProductsSuccess(products)
    }


    private val mPurchasesUpdatedListener: PurchasesUpdatedListener = object : PurchasesUpdatedListener{
        override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
            dealWithOnPurchasesUpdated(billingResult, list)
        }
    }

    /**
     * While this is false, purchases are neither completed nor failed here, which leaves them in
     * Play for a later queryPurchases.
     */
    private fun isSDKInitSuccess():Boolean{
        return IRABK.shared().isRequestSuccessfully()
    }

    /**
     * The config value is a comma-separated SKU list with no trimming, so "a,b" matches b, but "a,
     * b" does not.
     */
    private fun isPreRegistrationRewards(presku:String?):Boolean{
        val mSKUS = IRABK.shared().getValue("mosdk_google_pre_registration_rewards")?:return false
        if (mSKUS!!.isEmpty()) return false
        val skusArray = mSKUS.split(",").toTypedArray()
        return skusArray.contains(presku)
    }
    /**
     * Sends nothing unless both the game server and the role name are non-empty; the event carries
     * the purchase under the key aPurchase.
     */
    private fun sendPreRegistrationRewards(aPurchase:Purchase?){
        val innerShared = IRABK.shared()
        val mGameServer = innerShared.getmGameServer()
        val mGameRoleName = innerShared.getmGameRoleName()
        if (mGameServer == null || mGameServer == "" || mGameRoleName == null || mGameRoleName== "") return
        if (aPurchase == null) return
        val tEvent = KGEvent(this,"mosdk_evetnt_send_google_pre_registration_rewards")
        tEvent.put("aPurchase",aPurchase)
        innerShared.trigger(tEvent)
    }
    /**
     * Consumes the purchase from the event map only if it is PURCHASED and the client is ready;
     * the result takes the same path as consume().
     */
    fun sendPreRegistrationRewardsCallBack(aMap: Map<String, Any>){
        val aPurchase = aMap["aPurchase"] as Purchase?
        if (aPurchase!!.purchaseState == Purchase.PurchaseState.PURCHASED){
            val aClient: BillingClient? = mBillingClient
            if (aClient == null || !aClient!!.isReady) return;
            // Consumer props
            val build = ConsumeParams.newBuilder()
                .setPurchaseToken(aPurchase.purchaseToken)
            aClient.consumeAsync(build.build(), mConsumeResponseListener)
        }
    }

    /**
     * Handles the outcome of launchBillingFlow and of any other purchase update that Play pushes.
     */
    private fun dealWithOnPurchasesUpdated(billingResult:BillingResult, purchases:List<Purchase>?){
        // responseCode
        val responseCode = billingResult.responseCode
        // mTradeListener
        val aCallBack = mTradeListener
        // The flag is cleared for every response code, before any branch runs.
        isPurchasing = false;
        when (responseCode) {
            // After a disconnect the connection is restarted and the buy attempt is reported as
            // failed with 300107 and "code|debugMessage".
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                val aClient = mBillingClient
                if (aClient != null) {
                    aClient!!.startConnection(mBillingClientStateListener)
                }
                if (mStateListener != null){
                    mStateListener!!.endBuyProduct(this)
                }
                if (aCallBack != null) {
                    // 交易失败
                    val aMessage = "" + responseCode + "|" + billingResult.debugMessage
                    val e = ZRError(
                        300107,
                        aMessage
                    )
                    aCallBack!!.buyProductFailure(e)
                }
            }
            // PURCHASED goes to completeOrder, and any state other than PENDING goes to
            // choFailure. A PENDING purchase reports nothing, so the buy bracket stays open until
            // the purchase resolves.
            BillingClient.BillingResponseCode.OK -> for (purchase in purchases!!) {
                if (isSDKInitSuccess()){
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {// 支付成功
                        completeOrder(purchase)
                    } else if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {// 支付失败
                        choFailure("Unprocessed purchase state " + purchase.purchaseState)
                    }
                }
            }
            // A user cancel is reported as 300106 with only Play's debug message.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                if (mStateListener != null){
                    mStateListener!!.endBuyProduct(this)
                }
                if (aCallBack != null) {
                    // 用户取消订单
                    val e = ZRError(
                        300106,
                        billingResult.debugMessage
                    )
                    aCallBack!!.buyProductFailure(e)
                }
            }
            // Each owned PURCHASED item is consumed so that it can be bought again, but the
            // attempt is still reported as a failure with 300107.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // 重复购买
                val aClient = mBillingClient
                if (aClient != null && isConnected && purchases != null) {
                    for (purchase in purchases) {
                        if (isSDKInitSuccess()){
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                // 消耗掉
                                // 消耗props
                                val build = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                aClient!!.consumeAsync(build.build(), mConsumeResponseListener)
                            }
                        }
                    }
                }
                if (mStateListener != null){
                    mStateListener!!.endBuyProduct(this)
                }
                // 通知结果
                if (aCallBack != null) {
                    // 交易失败
                    val aMessage = "" + responseCode + "|" + billingResult.debugMessage
                    val e = ZRError(
                        300107,
                        aMessage
                    )
                    aCallBack!!.buyProductFailure(e)
                }
            }
            else -> {
                // Every other response code ends the buy bracket and reports 300107 with
                // "code|debugMessage".
                if (mStateListener != null){
                    mStateListener!!.endBuyProduct(this)
                }
                if (aCallBack != null) {
                    // 交易失败
                    val aMessage = "" + responseCode + "|" + billingResult.debugMessage
                    val e = ZRError(
                        300107,
                        aMessage
                    )
                    aCallBack!!.buyProductFailure(e)
                }
            }
        }
    }


    private val mAcknowledgePurchaseResponseListener = object : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            dealWithOnAcknowledgePurchaseResponse(billingResult)
        }
    }

    /**
     * Handles an acknowledge result exactly as dealWithOnConsumeResponse handles a consume result.
     */
    fun dealWithOnAcknowledgePurchaseResponse(billingResult:BillingResult){
        // 消耗结果
        val aMessage = "" + billingResult.responseCode + "|" + billingResult.debugMessage
        // mTradeListener
        val aCallBack = mTradeListener

        if (mStateListener != null){
            mStateListener!!.endConsume(this)
        }

        // 消耗成功
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // 购买信息
            val aPurchase = mPurchase
            // mResults
            val aResults = HashMap<String, Any>()
            aResults["arg.channel"] = billingChannel()
            // The stored purchase's developer payload is reported as arg.order.
            if (aPurchase != null) aResults["arg.order"] = aPurchase!!.developerPayload
            // 消耗成功
            aCallBack!!.consumeSuccess(aResults)
        } else {
            // 消耗失败
            if (mStateListener != null) {
                val e = ZRError(
                    300303,
                    "Result: $aMessage"
                )
                aCallBack!!.consumeFailure(e)
            }
        }
    }


    private val mConsumeResponseListener = object : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            dealWithOnConsumeResponse(billingResult, purchaseToken)
        }
    }

    /**
     * Ends the consume bracket. On OK the result map holds arg.channel and, when mPurchase is set,
     * its developer payload as arg.order.
     */
    fun dealWithOnConsumeResponse(billingResult:BillingResult, purchaseToken:String){
        // 消耗结果
        val aMessage = "" + billingResult.responseCode + "|" + billingResult.debugMessage
        // aCallBack
        val aCallBack = mTradeListener

        if (mStateListener != null){
            mStateListener!!.endConsume(this)
        }

        // 消耗成功
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // 购买信息
            val aPurchase = mPurchase
            // mResults
            val aResults = HashMap<String, Any>()
            aResults["arg.channel"] = billingChannel()
            if (aPurchase != null) aResults["arg.order"] = aPurchase!!.developerPayload
            // 消耗成功
            aCallBack!!.consumeSuccess(aResults)
        } else {
            // 消耗失败
            if (mStateListener != null) {
                val e = ZRError(
                    300303,
                    "Result: $aMessage"
                )
                // A failed consume is reported as 300303 with "Result: code|debugMessage".
                aCallBack!!.consumeFailure(e)
            }
        }
    }

    /**
     * Stores the purchase before reporting, because choSuccess builds its result map from
     * mPurchase and consume() later consumes the same one.
     */
    private fun completeOrder(aPurchase: Purchase?) {
        mPurchase = aPurchase
        choSuccess()
        isPurchasing = false;
    }

    /**
     * Clears the flow state first so that a new purchase can start even when no delegate is set to
     * hear the failure.
     */
    private fun choFailure(aMessage: String) {
        isPurchasing = false
        mOrder = null
        // mTradeListener
        val aCallBack = mTradeListener

        if (mStateListener != null){
            mStateListener!!.endBuyProduct(this)
        }

        // check mTradeListener
        if (aCallBack == null) {
            return
        }
        // 交易失败
        val e = ZRError(
            300105,
            aMessage
        )
        aCallBack.buyProductFailure(e)
    }

    /**
     * Falls back to the payment plugin in the same way as checkHasHandleHas, so that purchases
     * restored before any delegate was set can still be reported.
     */
    private fun choSuccess() {
        isPurchasing = false
        // get mTradeListener
        var aCallBack = mTradeListener
        if (mStateListener != null){
            mStateListener!!.endBuyProduct(this)
        }
        //判断是否有监听，如果没有尝试获取Plugin
        if (aCallBack == null){
            // 获取plugin
            val plugin = IRABK.shared().getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin")
            if (plugin != null && plugin is QZTradeDelegate) {
                // 支付代理
                aCallBack = plugin as QZTradeDelegate
                // 设置支付代理
                mTradeListener = aCallBack
            }
            if (aCallBack == null) {
                return
            }
        }

        // 获取购买signInfo
        val aPurchase = mPurchase
        // completeOrder always sets mPurchase first, so this branch runs only when it was given a
        // null purchase.
        if (aPurchase == null){
            // 交易失败
            val e = ZRError(
                100102,
                "Invalid purchase"
            )
            aCallBack.buyProductFailure(e)
            return
        }
        // 支付信息map
        val map: MutableMap<String?, Any?> =
            HashMap()
        // 支付渠道
        map["arg.channel"] = billingChannel()
        // 订单id
        val accountIdentifiers = aPurchase.accountIdentifiers
        val orderId = accountIdentifiers!!.obfuscatedAccountId
        if (orderId != null) map["arg.order"] = orderId
        // Google下单的id
        map["gp_order"] = aPurchase.orderId
        // 购买详情
        map["gp_json"] = aPurchase.originalJson
        // 签名
        map["gp_sign"] = aPurchase.signature
        // 交易成功
        aCallBack.buyProductSuccess(map)
    }


    /**
     * Returns null for a null key or a SKU that the last product request did not return.
     */
    fun getSkuDetails(skuString: String?): SkuDetails? {
        if (skuString == null) return null
        return mSkuDetailsList[skuString]
    }


    /**
     * True only for a non-null, non-empty key.
     */
    fun isPublicKeySet(): Boolean {
        return publicKey != null && publicKey!!.isNotEmpty()
    }

    fun getPublicKey(): String? {
        return this.publicKey
    }

    fun setPublicKey(publicKey: String?) {
        this.publicKey = publicKey
    }

    fun isConnected(): Boolean {
        return isConnected
    }

    /**
     * Changes only the flag, not the client; requestProducts, purchase, consume and
     * canProcessptments all read it.
     */
    fun setConnected(connected: Boolean) {
        isConnected = connected
    }

    fun isPurchasing(): Boolean {
        return isPurchasing
    }

    /**
     * Setting true makes purchase fail with 300103 until a result path clears it.
     */
    fun setPurchasing(purchasing: Boolean) {
        isPurchasing = purchasing
    }

    /**
     * Counts the reconnect attempts started after disconnects, up to the limit of 900.
     */
    fun getConnectCounter(): Int {
        return connectCounter
    }

}
