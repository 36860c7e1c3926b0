package com.teldatia.shuduiab.irab

interface KHBaseHttpInterface {

	/**
	 * From KHBaseHttp, aRet is 0 with the data object, or 500200 with the code and message map.
	 */
	fun onRequestFinish(aRet: Int, aObj: Any?)
	fun onRequestError(errorcode: ZRError)

}
