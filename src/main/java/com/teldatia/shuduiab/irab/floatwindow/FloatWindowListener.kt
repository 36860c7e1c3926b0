package com.teldatia.shuduiab.irab.floatwindow

/**
 * Plugin implements this and passes itself to startMonkServer. There only didSelectItem acts, and
 * the four appearance callbacks are empty.
 */
interface FloatWindowListener {

    /**
     * Called to indicate a float window will be presented.
     */
    fun floatWindowWillAppear()

    /**
     * Called to indicate a float window did be presented.
     */
    fun floatWindowDidAppear()

    /**
     * Called to indicate a float window will be dismissed.
     */
    fun floatWindowWillDisappear()

    /**
     * Called to indicate a float window did be dismissed.
     */
    fun floatWindowDidDisappear()

    /**
     * Called to indicate a user did select one item from the float window.
     */
    fun didSelectItem(selectItem: Int, type: String?)
}
