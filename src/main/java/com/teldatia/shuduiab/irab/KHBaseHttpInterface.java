package com.teldatia.shuduiab.irab;

public interface KHBaseHttpInterface {

	/**
	 * From KHBaseHttp, aRet is 0 with the data object, or 500200 with the code and message map.
	 */
	void onRequestFinish(int aRet, Object aObj);
	void onRequestError(ZRError errorcode);

}
