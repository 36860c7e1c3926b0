package com.teldatia.shuduiab.irab;

import java.util.Map;

public interface KHAuth {

	boolean authInit(Map<String, Object> aArgs);

	void authDestroy();

	void authLogin(Map<String, Object> aArgs);

	void authLogout();

	boolean authInited();

	boolean authLogined();

	String authName();

	String authVersion();

	String authIcon(KHAuth.SIZE aSize);

	String authUserEmail();

	String authUserToken();

	String authUserId();

	String authId();

	/**
	 * The listener may be null, and getAuthListener may return null.
	 */
	void setAuthListener(KHAuthListener aAuthListener);

	KHAuthListener getAuthListener();

	enum SIZE { SMALL, MIDDLE, LARGE }

}
