/*
 * Initialization callback giving the platform on success, or an error.
 */
package com.teldatia.shuduiab.irab

public interface QKInitCallBack {

    fun initSuccess(platform: IRABK)

    fun initFailure(error: ZRError)
}
