/*
 * Reports a list of invited ids to the facebook oninvite endpoint and reads back a list of
 * integers. The constructor points the base class at the endpoint from IRABK's host and port.
 * request joins the ids into one comma-separated field and sends it with the player's identifiers.
 * onParseJson shows an error message on code 500200. Otherwise it converts the reply's "list"
 * array into a List<Int> for the listener.
 */
package com.teldatia.shuduiab.irab.facebook

import android.app.Activity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ui.QWActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FacebookOninviteHttp(aActivity: QWActivity) : KHBaseHttp(), YQConstants {

    private val activity: Activity = aActivity

    init {
        val host = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()
        super.init(aActivity, host, port, "/platform/activity/facebook/oninvite")
    }

    fun request(
        aUserId: String,
        aUsername: String?,
        mGameUser: TQGameUser,
        to: List<String>
    ) {
        val map = hashMapOf<String, String?>()
        map["userid"] = aUserId
        map["gameUserid"] = mGameUser.roleId
        map["serverid"] = mGameUser.serverId
        map["locale"] = mGameUser.locale
        map["extra"] = mGameUser.extra
        // The separator is added only when the accumulator is non-empty. For example,
        // ["a","b","c"] gives "a,b,c" and an empty list gives "". A leading empty id adds no
        // comma, so ["", "b"] gives "b".
        var inviteto = ""
        val len = to.size
        for (i in 0 until len) {
            if (inviteto != "") {
                inviteto += ","
            }
            inviteto += to[i]
        }

        map["inviteto"] = inviteto
        map["gameSuffix"] = IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""
        super.request(map)
    }

    @Throws(JSONException::class)
    override fun onParseJson(
        aRet: Int,
        aObj: Any?
    ) {
        // The error payload is a map rather than a JSONObject; the listener is not called on this
        // path.
        if (500200 == aRet) {
            val map = aObj as Map<String, *>
            val code = map["code"] as Int
            val message = map["message"] as String?
            HWUtil.errorMessageBSWithCode(activity, code)
            return
        }

        val root = aObj as JSONObject
        // The value of "list" must be a JSONArray or the cast throws. getInt throws JSONException
        // for any entry that cannot be read as an int.
        val jslist = root.get("list") as JSONArray
        val list = mutableListOf<Int>()
        val len = jslist.length()
        for (i in 0 until len) {
            list.add(jslist.getInt(i))
        }

        val eventListener = eventListener
        eventListener?.onRequestFinish(aRet, list)
    }
}
