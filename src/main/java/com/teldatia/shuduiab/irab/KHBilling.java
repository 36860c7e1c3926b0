package com.teldatia.shuduiab.irab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.util.Map;

public interface KHBilling {

	/**
	 * Callbacks come in start and end pairs around product requests, purchases and consumption.
	 */
	interface StateListener {
		void startRequestProducts(KHBilling aBilling);
		void endRequestingProducts(KHBilling aBilling);
		void startBuyProduct(KHBilling aBilling);
		void endBuyProduct(KHBilling aBilling);
		void startConsume(KHBilling aBilling);
		void endConsume(KHBilling aBilling);
	}

	/**
	 * Both listeners are nullable and may be left unset.
	 */
	KHBilling.StateListener getStateListener();

	void setStateListener(KHBilling.StateListener aListener);

	String billingName();

	String billingChannel();

	boolean billingInit(Map<String, Object> aParams);

	void billingDestroy(Map<String, Object> aParams);

	void requestProducts(Activity aActivity, BKProduct[] aProducts);

	void purchase(Activity aActivity, LVOrder aOrder);

	boolean canProcessptments();

	boolean isProcessptments();

	void consume();

	boolean billingActivityResult(Context aContext,
							  int aRequestCode,
							  int aResultCode,
							  Intent aData);

	QZTradeDelegate getTradeListener();

	void setTradeListener(QZTradeDelegate aListener);

}
