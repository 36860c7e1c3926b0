/*
 * Sends an account, area code, phone number and verification code to the rebindPhone2 path and
 * reports the result through eventListener. Unlike the email requests, it does not implement
 * YQConstants. Because phoneCode is non-nullable, areaCode is always part of the form.
 */
package com.teldatia.shuduiab.irab.ptkj.requests

import android.app.Activity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ui.QWActivity

class CheckPhoneChangeNumberForFindPasswordHttp(aActivity: QWActivity) : KHBaseHttp() {

    private val activity: Activity

    init {
        activity = aActivity

        val host = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()

        super.init(aActivity, host, port, "/platform/phone/new/rebindPhone2")
    }

    fun request(account: String?, phoneNumber: String?, phoneCode: String, verification: String?)
    {
        val postArgs = HashMap<String, String>()
        account?.let { postArgs["account"] = it }

        // Only one leading plus is removed: "+44" becomes "44", "44" stays as it is, and an empty
        // code is sent empty.
        var real_code = phoneCode
        if (phoneCode.startsWith("+")) {
            real_code = phoneCode.substring(1)
        }
        postArgs["areaCode"] = real_code

        phoneNumber?.let { postArgs["phoneNumber"] = it }
        // The key here is verificationCode with a capital C, unlike the lowercase key used by the
        // email and check requests.
        verification?.let{ postArgs["verificationCode"] = it }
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
            val msgText = HWUtil.getLocalizedMessageWithErrorCode(activity, code)
            this.eventListener?.onRequestError(ZRError(aRet, msgText))
        }
        else {
            // Any result other than 0 or 500200 yields an error with an empty message.
            this.eventListener?.onRequestError(ZRError(aRet, ""))
        }
    }

}
