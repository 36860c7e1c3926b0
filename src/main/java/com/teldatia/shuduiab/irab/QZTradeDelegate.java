package com.teldatia.shuduiab.irab;

import java.util.Map;

/**
 * Results for the product query, the purchase and the consume steps.
 */
public interface QZTradeDelegate {

    void requestProductsSuccess(BKProduct[] aProducts);

    void requestProductsFailure(ZRError aError);

    void buyProductSuccess(Map<String, Object> aArgs);

    void buyProductFailure(ZRError aError);

    void consumeSuccess(Map<String, ?> aArgs);

    void consumeFailure(ZRError aError);
}
