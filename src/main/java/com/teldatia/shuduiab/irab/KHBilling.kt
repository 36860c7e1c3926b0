package com.teldatia.shuduiab.irab

import android.app.Activity
import android.content.Context
import android.content.Intent

interface KHBilling {

	/**
	 * Callbacks come in start and end pairs around product requests, purchases and consumption.
	 */
	interface StateListener {
		fun startRequestProducts(aBilling: KHBilling)
		fun endRequestingProducts(aBilling: KHBilling)
		fun startBuyProduct(aBilling: KHBilling)
		fun endBuyProduct(aBilling: KHBilling)
		fun startConsume(aBilling: KHBilling)
		fun endConsume(aBilling: KHBilling)
	}

	/**
	 * Both listeners are nullable and may be left unset.
	 */
	var stateListener: KHBilling.StateListener?

	fun billingName(): String

	fun billingChannel(): String

	fun billingInit(aParams: Map<String, *>): Boolean

	fun billingDestroy(aParams: Map<String, *>)

	fun requestProducts(aActivity: Activity, aProducts: Array<BKProduct>)

	fun purchase(aActivity: Activity, aOrder: LVOrder)

	fun canProcessptments(): Boolean

	fun isProcessptments(): Boolean

	fun consume()

	fun billingActivityResult(aContext: Context,
							  aRequestCode: Int,
							  aResultCode: Int,
							  aData: Intent): Boolean

	var tradeListener: QZTradeDelegate?

}
