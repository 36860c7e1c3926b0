package com.teldatia.shuduiab.irab.ptkj.ui

interface QuickAccountListener{
    /**
     * Called with the result map of a quick-account request.
     */
    fun quickAccountRquestComplete(aMap:Map<String,Any?>);
}
