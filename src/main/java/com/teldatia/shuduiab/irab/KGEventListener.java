package com.teldatia.shuduiab.irab;

public interface KGEventListener {

	boolean eventTriggered(KGEvent aEvent);

}
