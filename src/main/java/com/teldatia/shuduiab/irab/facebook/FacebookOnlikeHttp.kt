/*
 * Tells the facebook onlike endpoint how many likes were made and forwards the reply's "result"
 * value to the listener. Setup and the request fields follow the other facebook requests, plus
 * "likenum". Unlike them, code 500200 is passed to the listener as a ZRError built from the
 * payload's code and message, with no message shown here.
 */
package com.teldatia.shuduiab.irab.facebook

import android.app.Activity
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

class FacebookOnlikeHttp(aActivity: QWActivity) : KHBaseHttp(), YQConstants {

    private val activity: Activity = aActivity

    init {
        val host = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()
        super.init(aActivity, host, port, "/platform/activity/facebook/onlike")
    }

    fun request(
        aUserId: String,
        aUsername: String?,
        mGameUser: TQGameUser,
        likenum: Int
    ) {
        val map = hashMapOf<String, String?>()
        map["userid"] = aUserId
        map["gameuserid"] = mGameUser.roleId
        map["serverid"] = mGameUser.serverId
        map["locale"] = mGameUser.locale
        map["extra"] = mGameUser.extra
        // The count is sent as its decimal text; for example, 3 becomes "3".
        map["likenum"] = likenum.toString() + ""
        map["gameSuffix"] = IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""
        super.request(map)
    }

    @Throws(JSONException::class)
    override fun onParseJson(
        aRet: Int,
        aObj: Any?
    ) {
        if (500200 == aRet) {
            val map = aObj as Map<String, *>
            val code = map["code"] as Int
            val message = map["message"] as String?
            val eventListener = eventListener
            eventListener?.onRequestError(ZRError(code, message))
            return
        }

        // Any exception here, such as a payload that is not a JSONObject, is swallowed, and then
        // onRequestFinish is not called.
        try{
            val root = aObj as JSONObject
            var data: Any? = null
            // A missing "result" key leaves data null, so the listener still gets onRequestFinish
            // with a null payload.
            try {
                data = root.get("result")
            } catch (ex: Exception) {
            }

            val eventListener = eventListener
            eventListener?.onRequestFinish(aRet, data)
        }catch (e:Exception){
        }

    }
}
