package com.teldatia.shuduiab.irab

/**
 * Login has three outcomes and logout two; only the failures carry a ZRError.
 */
interface KHAuthListener {

	fun authLoginSuccess(aAuth: KHAuth)

	fun authLoginCancelled(aAuth: KHAuth)

	fun authLoginFailure(aAuth: KHAuth, aError: ZRError)

	fun authLogoutSuccess(aAuth: KHAuth)

	fun authLogoutFailure(aAuth: KHAuth, aError: ZRError)

}
