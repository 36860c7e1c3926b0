/*
 * Asks the checkVerificationCode path to verify a code for an account, without sending an email,
 * and passes the result on to eventListener. request fills the form from whichever arguments are
 * non-null plus gameSuffix, and onParseJson maps 0 to onRequestFinish and every other result to
 * onRequestError.
 */
package com.teldatia.shuduiab.irab.ptkj.requests

import android.app.Activity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ui.QWActivity

class CheckEmailVerificationCodeHttp(aActivity: QWActivity) : KHBaseHttp(), YQConstants {

    /**
     * Kept only so onParseJson can look up a localized message for the server's error code.
     */
    private val activity: Activity

    init {
        activity = aActivity

        val host = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()

        super.init(aActivity, host, port, "/platform/phone/new/checkVerificationCode")
    }

    fun request(account: String?, verification: String?)
    {
        val postArgs = HashMap<String, String>()
        account?.let { postArgs["account"] = it }
        verification?.let{ postArgs["verificationcode"] = it }
        val gameSuffix = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        postArgs["gameSuffix"] = gameSuffix ?: ""
        super.request(postArgs, false)
    }

    override fun onParseJson(aRet: Int, aObj: Any?) {
        if(aRet == 0) {
            this.eventListener?.onRequestFinish(aRet, aObj)
        }
        else if(500200 == aRet) {
            var dict = aObj as HashMap<String, Any>

            val code = dict["code"] as Int
            val msgText = HWUtil.getLocalizedMessageWithErrorCode(this.activity, code)
            // If no eventListener is set, the safe call means the result is dropped without any
            // callback.
            this.eventListener?.onRequestError(ZRError(aRet, msgText))
        }
        else {
            this.eventListener?.onRequestError(ZRError(aRet, ""))
        }
    }

}
