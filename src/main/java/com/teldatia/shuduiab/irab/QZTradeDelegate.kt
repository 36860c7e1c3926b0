package com.teldatia.shuduiab.irab

/**
 * Results for the product query, the purchase and the consume steps.
 */
public interface QZTradeDelegate {

    fun requestProductsSuccess(aProducts: Array<BKProduct>)

    fun requestProductsFailure(aError: ZRError)

    fun buyProductSuccess(aArgs: Map<String, Any>)

    fun buyProductFailure(aError: ZRError)

    fun consumeSuccess(aArgs: Map<String, *>)

    fun consumeFailure(aError: ZRError)
}
