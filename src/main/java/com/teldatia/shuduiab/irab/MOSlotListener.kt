package com.teldatia.shuduiab.irab

/**
 * Called with a slot id and its arguments.
 */
public interface MOSlotListener {
    fun slotHandled(aId: String, aArgs: Map<String, *>)
}
