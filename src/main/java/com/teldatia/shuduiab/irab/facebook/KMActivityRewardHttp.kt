/*
 * Sends a common-activity reward request and signals completion to the listener without a payload.
 * The constructor stores the activity and configures the KHHttp base with IRABK's host and port.
 * request adds the optional identifiers only when they are non-null, shows a loading indicator,
 * then sends. On code 500200 onParseJson shows an error message from the payload's code; otherwise
 * the listener gets onRequestFinish with null.
 */
package com.teldatia.shuduiab.irab.facebook

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHHttp
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

class KMActivityRewardHttp(activity: QWActivity) : KHHttp(), YQConstants {
    private val activity: QWActivity

    init {
        val host: String? = IRABK.shared().getmRequestHost()
        val port: Int = IRABK.shared().getmRequestPort()
        // The field is assigned before super.init, so it is set before any request can run.
        this.activity = activity
        super.init(activity, host, port, "/platform/activity/commonActivity")
    }

    fun request(
        moAppID: String,
        activityId: String?,
        packagename: String?,
        userId: String,
        gameRole: String?,
        gameserver: String?
    ) {
        val map = HashMap<String, String?>()
        map["app"] = moAppID
        // A null optional argument leaves its key out of the map entirely instead of sending it as
        // null.
        if (activityId != null) {
            map["activityId"] = activityId
        }
        if (packagename != null) {
            map["package"] = packagename
        }
        map["userId"] = userId
        if (gameRole != null) {
            map["gameUserId"] = gameRole
        }
        if (gameserver != null) {
            map["serverId"] = gameserver
        }
        map["gameSuffix"] = IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""
        // The loading indicator is shown before the request is handed to the base class.
        activity.showLoading("")
        super.request(map)
    }

    @Throws(JSONException::class)
    override fun onParseJson(aRet: Int, aObj: Any?) {
        if (500200 == aRet) {
            val map = aObj as Map<String, *>
            val code = map["code"] as Int
            val message = map["message"] as String?
            HWUtil.errorMessageBSWithCode(activity, code)
            return
        }

        // The cast requires a JSONObject payload on success; the object's contents are not
        // forwarded.
        val root = aObj as JSONObject
        val eventListener = eventListener
        eventListener?.onRequestFinish(aRet, null)
    }
}
