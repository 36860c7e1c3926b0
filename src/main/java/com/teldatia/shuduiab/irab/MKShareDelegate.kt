/*
 * Callbacks reporting whether a share succeeded, was cancelled or failed.
 */
package com.teldatia.shuduiab.irab

public interface MKShareDelegate {

    fun onShareSuccess()
    fun onShareCancel()
    fun onShareError()
}
