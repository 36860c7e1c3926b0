package com.teldatia.shuduiab.irab;

/**
 * Login has three outcomes and logout two; only the failures carry a ZRError.
 */
public interface KHAuthListener {

	void authLoginSuccess(KHAuth aAuth);

	void authLoginCancelled(KHAuth aAuth);

	void authLoginFailure(KHAuth aAuth, ZRError aError);

	void authLogoutSuccess(KHAuth aAuth);

	void authLogoutFailure(KHAuth aAuth, ZRError aError);

}
