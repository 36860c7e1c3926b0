/*
 * Sends requests to /platform/activity/commonActivity on the host and port that IRABK reports.
 * Each of the two request overloads builds a string map and passes it to KHBaseHttp.request.
 * onParseJson then sorts the result: 500200 shows an error message through HWUtil, 0 is forwarded
 * to the event listener, and every other code is dropped.
 */
package com.teldatia.shuduiab.irab.activitymode


import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttp
import com.teldatia.shuduiab.irab.KHBaseHttpInterface
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ui.QWActivity

import java.util.HashMap

import org.json.JSONException

class ActivityRewardHttp(aActivity: QWActivity): KHBaseHttp(), YQConstants {
    private  val activity: QWActivity = aActivity

    /**
     * The host and port are read once, when the object is built, so later changes in IRABK do not
     * affect this instance.
     */
    init {
        val address = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()
        super.init(aActivity, address, port, "/platform/activity/commonActivity")
    }

    fun request(aUserId: String, aUsername: String?, mGameUser: TQGameUser) {
        val argv = HashMap<String, String>()
        argv.put("userId", aUserId)
        if (aUsername!=null) {
            argv.put("username", aUsername)
        }
        argv.put("gameUserId", mGameUser.roleId)
        argv.put("serverId", mGameUser.serverId)
        argv.put("locale", mGameUser.locale)
        argv.put("extra", mGameUser.extra)
        // A missing suffix is sent as an empty string rather than being left out.
        argv.put("gameSuffix", IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: "")
        super.request(argv)
    }

    fun request(moAppID: String, activityId:String?, packagename: String?, userId: String, gameRole: String?, gameserver: String?) {
        val argv = HashMap<String, String>()
        argv.put("app", moAppID)
        // Nullable arguments are left out of the map entirely instead of being sent empty.
        if (activityId != null) {
            argv.put("activityId", activityId)
        }
        argv.put("userId", userId)
        if (gameRole != null) {
            argv.put("gameUserId", gameRole)
        }
        if (gameserver != null) {
            argv.put("serverId", gameserver)
        }
        super.request(argv)
    }

    @Throws(JSONException::class)
    override fun onParseJson(aRet: Int, aObj: Any?) {
        // For 500200, aObj must be a map with an Int "code", or the casts throw; the listener is
        // not notified in this case.
        if (500200 == aRet) {
            val aJson = aObj as HashMap<String, Any>
            val code = aJson["code"] as Int
            HWUtil.errorMessageBSWithCode(activity, code)
        } else if (0 == aRet) {
            val listener = eventListener
            listener?.onRequestFinish(aRet, aObj)
        }
    }
}
