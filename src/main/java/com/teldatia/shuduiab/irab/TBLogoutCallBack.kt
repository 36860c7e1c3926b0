/*
 * Logout outcome callbacks: a user string on success, or an error.
 */
package com.teldatia.shuduiab.irab

public interface TBLogoutCallBack {
    fun logoutSuccess(aUser: String)
    fun logoutFailure(aError: ZRError)
}
