/*
 * Posts an account and email to the sendMail path and reports the server's answer through
 * eventListener. The target is fixed in init from the IRABK host and port. A caller then calls
 * request, which builds the map from its arguments and hands it to KHBaseHttp.
 */
package com.teldatia.shuduiab.irab.ptkj.requests

import android.app.Activity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ui.QWActivity

class GetEmailVerificationCodeHttp(aActivity: QWActivity) : KHBaseHttp(), YQConstants {
    private val activity: Activity = aActivity
    init {
        super.init(aActivity, IRABK.shared().getmRequestHost(), IRABK.shared().getmRequestPort(), "/platform/phone/new/sendMail")
    }
    fun request(account: String?, email: String?) {
        val data = HashMap<String, String>()
        account?.let {
            data["account"] = it
        }
        email?.let {
            data["email"] = it
        }
        val gameSuffix = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        if (gameSuffix != null){
            data["gameSuffix"] = gameSuffix
        }else{
            // A null suffix from IRABK is replaced by an empty string, so the gameSuffix key is
            // present on every request.
            data["gameSuffix"] = ""
        }
        super.request(data, false)
    }
    override fun onParseJson(aRet: Int, aObj: Any?) {
        // A zero return code passes aObj straight to onRequestFinish without inspecting it.
        if (aRet == 0) {
            eventListener?.onRequestFinish(aRet, aObj)
        } else {
            if (500200 == aRet){
                val dict = aObj as HashMap<String,Any>
                val code  = dict["code"] as Int
                eventListener?.onRequestError(ZRError(aRet, HWUtil.getLocalizedMessageWithErrorCode(activity, code)))
            }else{
                eventListener?.onRequestError(ZRError(aRet, ""))
            }
        }
    }
}
