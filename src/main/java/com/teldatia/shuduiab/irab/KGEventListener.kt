package com.teldatia.shuduiab.irab

interface KGEventListener {

	fun eventTriggered(aEvent: KGEvent): Boolean

}
