/*
 * Reports whether Google services set up, with an optional error.
 */
package com.teldatia.shuduiab.irab

public interface RJGoogleStatusListener {
    fun onGoogleServerSetup(isSuccess: Boolean, aError: ZRError?)
}
