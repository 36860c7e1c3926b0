package com.teldatia.shuduiab.irab

interface KHAuth {

	fun authInit(aArgs: Map<String, *>): Boolean

	fun authDestroy()

	fun authLogin(aArgs: Map<String, *>)

	fun authLogout()

	fun authInited(): Boolean

	fun authLogined(): Boolean

	fun authName(): String

	fun authVersion(): String

	fun authIcon(aSize: KHAuth.SIZE): String

	fun authUserEmail(): String

	fun authUserToken(): String

	fun authUserId(): String

	fun authId(): String

	/**
	 * The listener may be null, and getAuthListener may return null.
	 */
	fun setAuthListener(aAuthListener: KHAuthListener?)

	fun getAuthListener(): KHAuthListener?

	enum class SIZE { SMALL, MIDDLE, LARGE }

}
