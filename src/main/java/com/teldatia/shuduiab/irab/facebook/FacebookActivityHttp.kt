/*
 * Asks the facebook activity endpoint for the activity data and turns the reply into three parsed
 * tiers. The constructor takes the host and port from the IRABK singleton and passes them with the
 * endpoint path to the base class. request builds the form fields and hands them to the base
 * class, which later calls onParseJson with a return code and a payload. On code 500200 the
 * payload is a map and an error message is shown without notifying the listener. Otherwise the
 * keys "1", "2" and "3" each become a FacebookActivityData, delivered together to the listener.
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
import org.json.JSONObject

class FacebookActivityHttp(aActivity: QWActivity) : KHBaseHttp(), YQConstants {

    private val activity: Activity = aActivity

    init {
        val host = IRABK.shared().getmRequestHost()
        val port = IRABK.shared().getmRequestPort()
        super.init(aActivity, host, port, "/platform/activity/facebook/activity")
    }

    fun request(
        aUserId: String,
        aUsername: String?,
        mGameUser: TQGameUser
    ) {
        val map = hashMapOf<String, String?>()
        map["userid"] = aUserId
        map["serverid"] = mGameUser.serverId
        // If the config value is null, an empty string is sent rather than no value.
        map["gameSuffix"] = IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""
        super.request(map)
    }

    @Throws(JSONException::class)
    override fun onParseJson(
        aRet: Int,
        aObj: Any?
    ) {
        // On this code the payload is a map with an integer "code", not a JSONObject, so it must
        // be handled before the JSONObject cast below.
        if (500200 == aRet) {
            val map = aObj as Map<String, *>
            val code = map["code"] as Int
            val message = map["message"] as String?
            HWUtil.errorMessageBSWithCode(activity, code)
            return
        }

        val root = aObj as JSONObject
        // JSONObject.get throws JSONException if a key is absent, so all of "1", "2", "3" and
        // "fblike" must be present or nothing is delivered.
        val no1 = root.get("1") as JSONObject
        val no2 = root.get("2") as JSONObject
        val no3 = root.get("3") as JSONObject
        val fblike = root.get("fblike") as Int
        var dataMap = hashMapOf<String, FacebookActivityData>()

        var data1 = FacebookActivityData()
        data1.parseJson(no1)
        // Only tier "1" receives the fblike value; tiers "2" and "3" keep fblikeOpen at 0.
        data1.fblikeOpen = fblike
        var data2 = FacebookActivityData()
        data2.parseJson(no2)
        var data3 = FacebookActivityData()
        data3.parseJson(no3)

        dataMap["1"] = data1
        dataMap["2"] = data2
        dataMap["3"] = data3

        // Copying to a local makes the null check and the call use the same reference.
        val eventListener = eventListener
        eventListener?.onRequestFinish(aRet, dataMap)
    }
}
