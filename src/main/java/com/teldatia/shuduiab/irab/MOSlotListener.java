package com.teldatia.shuduiab.irab;

import java.util.Map;

/**
 * Called with a slot id and its arguments.
 */
public interface MOSlotListener {
    void slotHandled(String aId, Map<String, Object> aArgs);
}
