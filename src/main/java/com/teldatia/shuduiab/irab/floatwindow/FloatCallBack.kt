/*
 * Declares show, hide, number-setting and user-guide callbacks for a float window.
 */
package com.teldatia.shuduiab.irab.floatwindow

interface FloatCallBack {

    fun addObtainNumer()
    fun show()
    fun hide()
    fun setObtainNumber(number: Int)
    fun guideUser(type: Int)
}
