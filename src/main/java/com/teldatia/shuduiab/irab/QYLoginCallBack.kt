/*
 * Login outcome callbacks: the user on success, an error, or a cancel.
 */
package com.teldatia.shuduiab.irab

public interface QYLoginCallBack {

    fun loginSuccess(aUser: LTUser)
    fun loginFailure(aError: ZRError)
    fun loginCancelled()
}
