/*
 * Reports a share to the facebook onshare endpoint. The reply body is not read: on success the
 * listener gets onRequestFinish with a null payload. On code 500200 an error message is shown from
 * the payload's code, and the listener is not told. Setup and the request fields match the other
 * facebook requests.
 */
package com.teldatia.shuduiab.irab.facebook

import android.app.Activity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ui.QWActivity
import org.json.JSONException

class FacebookOnshareHttp(aActivity: QWActivity) : KHBaseHttp(), YQConstants {

    private val activity: Activity = aActivity

    init {
        val host = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()
        super.init(aActivity, host, port, "/platform/activity/facebook/onshare")
    }

    fun request(
        aUserId: String,
        aUsername: String?,
        mGameUser: TQGameUser
    ) {
        val map = hashMapOf<String, String?>()
        map["userid"] = aUserId
        map["gameuserid"] = mGameUser.roleId
        map["serverid"] = mGameUser.serverId
        map["locale"] = mGameUser.locale
        map["extra"] = mGameUser.extra
        map["gameSuffix"] = IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""
        super.request(map)
    }

    @Throws(JSONException::class)
    override fun onParseJson(
        aRet: Int,
        aObj: Any?
    ) {
        // The payload here is a map carrying an integer "code"; the cast fails if it is not.
        if (500200 == aRet) {
            val map = aObj as Map<String, *>
            val code = map["code"] as Int
            val message = map["message"] as String?
            HWUtil.errorMessageBSWithCode(activity, code)
            return
        }

        val eventListener = eventListener
        // Completion is signalled with no data, so listeners can rely only on aRet.
        eventListener?.onRequestFinish(aRet, null)
    }
}
