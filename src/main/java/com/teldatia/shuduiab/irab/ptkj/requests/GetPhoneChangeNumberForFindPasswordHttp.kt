/*
 * Posts an account, phone number and area code to the rebindPhone1 path and forwards the result to
 * eventListener. init fixes the host, port and path from IRABK. request builds the form map and
 * hands it to KHBaseHttp, and onParseJson maps a zero code to success and anything else to a
 * ZRError.
 */
package com.teldatia.shuduiab.irab.ptkj.requests

import android.app.Activity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ui.QWActivity

class GetPhoneChangeNumberForFindPasswordHttp(aActivity: QWActivity) : KHBaseHttp() {
    private val activity: Activity = aActivity
    init {
        super.init(aActivity, IRABK.shared().getmRequestHost(), IRABK.shared().getmRequestPort(), "/platform/phone/new/rebindPhone1")
    }
    fun request(account: String?, phoneNumber: String, phoneCode:String) {
        val data = HashMap<String, String>()
        account?.let {
            data["account"] = it
        }
        data["phoneNumber"] = phoneNumber
        var aPhoneCode = phoneCode
        // Only a plus at index 0 is dropped, so "+44" becomes "44". "44" and an empty string,
        // where indexOf returns -1, pass unchanged.
        if (aPhoneCode.indexOf("+") == 0){
            aPhoneCode = aPhoneCode.substring(1)
        }
        data["areaCode"] = aPhoneCode
        val gameSuffix = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        if (gameSuffix != null){
            data["gameSuffix"] = gameSuffix
        }else{
            data["gameSuffix"] = ""
        }
        super.request(data, false)
    }
    override fun onParseJson(aRet: Int, aObj: Any?) {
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
