package com.teldatia.shuduiab.irab.facebook

import com.facebook.FacebookException

/**
 * Callbacks for share and invite results; each has success, cancel and error.
 */
interface MOFacebookListener {
    fun onShareSuccess()
    fun onShareCancel()
    fun onShareError()
    fun onInviteSuccess(to : List<String>)
    fun onInviteError(error : FacebookException)
    fun onInviteCancel()
}
