/*
 * Runs a form-style POST on a worker thread and routes the outcome back through an Android
 * Handler. init must be called first: it stores the activity, host, port and path, and it creates
 * the SlotHandler. request shows loading and starts the thread, where _request makes the network
 * call and checks the JSON. The result code and map then travel as a Message to onRequestFinish,
 * which hides loading and either hands the reply to onParseJson or shows an error string.
 */
package com.teldatia.shuduiab.irab

import android.os.Handler
import android.os.Message
import com.teldatia.shuduiab.irab.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

open class KHHttp {
    /**
     * Relays each Message back into the owning KHHttp, with what as the result code and obj as the
     * result map; the no-argument Handler constructor ties it to the looper of the thread that
     * creates it.
     */
    class SlotHandler(var mHttp: KHHttp) : Handler() {
        override fun handleMessage(aMsg: Message) {
            mHttp.onRequestFinish(aMsg.what, aMsg.obj)
        }
    }

    fun createSlotHandler() : SlotHandler {
        return SlotHandler(this)
    }

    private var mActivity: QWActivity? = null
    private var mHost: String? = null
    private var mPort: Int = 0
    private var mUri: String? = null
    @JvmField var eventListener: KHBaseHttpInterface? = null
    fun setEventListener(aListener: KHBaseHttpInterface?) { eventListener = aListener }
    private var mSlotHandler : SlotHandler? = null

    fun getmSlotHandler(): SlotHandler? {
        return mSlotHandler
    }

    fun setmSlotHandler(mSlotHandler: SlotHandler?) {
        this.mSlotHandler = mSlotHandler
    }

    fun init(aActivity: QWActivity?, aHost: String?, aPort: Int, aUri: String?) {
        mActivity = aActivity
        mHost = aHost
        mPort = aPort
        mUri = aUri
        // The handler is created here, so onRequestFinish later runs on the thread that called
        // init.
        mSlotHandler = SlotHandler(this)
    }

    /**
     * Requires init beforehand, since mActivity is dereferenced with !! and the thread posts to
     * mSlotHandler.
     */
    fun request(params: Map<String, String?>?) {
        mActivity!!.showLoading("")
        object : Thread() {
            override fun run() {
                val aRes = HashMap<String, Any>()
                val ret = _request(aRes, params)
                // Message.obtain targets mSlotHandler, so sendToTarget queues the result onto that
                // handler's thread instead of handling it on this worker.
                val msg = Message.obtain(mSlotHandler)
                msg.what = ret
                msg.obj = aRes
                msg.sendToTarget()
            }
        }.start()
    }

    /**
     * Returns one of the error codes listed above onRequestFinish; aRes always receives "code"
     * once "state" is read, "data" (the reply) when state is zero, and "message" when it is non-zero.
     */
    private fun _request(aRes: MutableMap<String, Any>, params: Map<String, String?>?): Int  {
        IRABK.shared()
        val host = mHost
        val port = mPort
        val uri = mUri

        val strBuild = StringBuilder()
        if (params != null) {
            // Each pair is written with a leading ampersand, so {a=1, b=x} becomes "&a=1&b=x"; a
            // null value is appended as the text "null".
            for (entry in params.entries) {
                val key = entry.key
                val value = entry.value
                strBuild.append("&$key=")
                strBuild.append(value)
            }
        }
        val body = strBuild.toString()
        val httpRet = HWUtil.http_request("POST", true, host, port, uri, "", body)
        if (httpRet != null && httpRet.isNotEmpty()) {
            try {
                val json = JSONObject(httpRet)
                val code = json.getInt("state")
                aRes["code"] = code
                if (code == 0) {
                    aRes["data"] = json
                    return 0
                }
                // If state is non-zero but message is missing, getString throws and the catch
                // below reports a data error, even though code is already in aRes.
                val message = json.getString("message")
                aRes["code"] = code
                aRes["message"] = message
                return ZRError.MOERROR_SERVER_RET_ERROR
            } catch (ex: JSONException) {
                return ZRError.MOERROR_DATA_ERROR
            }

        } else {
            return ZRError.MOERROR_NETWORK_ERROR
        }
    }

    // error code:
    // 0: successed
    // 100100: Network error.
    // 100101: JSON data parse failed
    // 100103: arguments error
    // 500200: Server returned an error code
    fun onRequestFinish(aRet: Int, aObj: Any) {
        QWActivity.hideLoading()
        when (aRet) {
            0 -> {
                // A success with no eventListener set is dropped without any message.
                if (eventListener != null) {
                    // request successed
                    val map = aObj as HashMap<*, *>
                    try {
                        if (map.containsKey("data")) {
                            val res = map["data"]
                            // Goes through onParseJson so a subclass can override the parsing; any
                            // JSONException it throws is caught below and shown as a data error.
                            onParseJson(aRet, res)
                        } else {
                            onParseJson(aRet, null)
                        }
                    } catch (ex: JSONException) {
                        HWUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error")
                    }
                }
            }
            ZRError.MOERROR_NETWORK_ERROR -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_network_error")
            ZRError.MOERROR_DATA_ERROR -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error")
            ZRError.MOERROR_ARGS_ERROR -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_args_error")
            ZRError.MOERROR_SERVER_RET_ERROR -> {
                val map = aObj as HashMap<*, *>
                // code is present here because _request stores it before returning the server
                // error.
                val code = map["code"] as Int?
                HWUtil.errorMessageBSWithCode(mActivity, code!!)
            }
            else -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_unknown_error")
        }
    }
    /**
     * By default the raw reply goes straight to the listener; onRequestFinish only calls this when
     * eventListener is set.
     */
    @Throws(JSONException::class)
    protected open fun onParseJson(aRet : Int, aObj : Any?) {
        eventListener!!.onRequestFinish(aRet, aObj)
    }
}
