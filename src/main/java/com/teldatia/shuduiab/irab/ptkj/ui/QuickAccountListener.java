package com.teldatia.shuduiab.irab.ptkj.ui;

import java.util.Map;

public interface QuickAccountListener{
    /**
     * Called with the result map of a quick-account request.
     */
    void quickAccountRequestComplete(Map<String,Object> aMap);
}
