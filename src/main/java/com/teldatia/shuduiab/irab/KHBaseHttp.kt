/*
 * Sends a POST to a configured host and returns the parsed result on the thread that called init.
 * init stores the activity and address and creates the handler. request shows a loading indicator,
 * runs _request on a new thread, and posts the status code and result map back as a Message.
 * onRequestFinish then hides the indicator and passes the result to onParseJson, which subclasses
 * can override, or shows an error string. The listener is the default receiver of onParseJson.
 */
package com.teldatia.shuduiab.irab

import android.os.Handler
import android.os.Message
import com.teldatia.shuduiab.irab.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

open class KHBaseHttp {

	@JvmField var eventListener: KHBaseHttpInterface? = null
	fun setEventListener(aListener: KHBaseHttpInterface?) { eventListener = aListener }
	/**
	 * mActivity must be set by init before request runs, because request dereferences it with !!.
	 */
	private var mActivity: QWActivity? = null

	private var mHost: String? = null
	private var mPort: Int = 0
	private var mUri: String? = null
	private var mSlotHandler: SlotHandler? = null

	fun init(aActivity: QWActivity,
			 aHost: String?,
			 aPort: Int,
			 aUri: String) {
		mActivity = aActivity
		mHost = aHost
		mPort = aPort
		mUri = aUri
		// Handler() binds to the looper of the thread that calls init, so init must run on a
		// thread that has a Looper.
		mSlotHandler = SlotHandler(this)
	}

	private fun onRequestFinish(aRet: Int, aObj: Any?) {
		QWActivity.hideLoading()
		when (aRet) {
			0 -> {
				// With no listener, a successful result is dropped; the loading indicator has
				// still been hidden.
				if(eventListener == null) return
				// On success the map holds "data", either a JSONObject or null, so every branch
				// below passes that value or null.
				val retObj = aObj as HashMap<String, Any>
				try {
					if (retObj.containsKey("data")) {
						if (retObj["data"] == null) {
							this@KHBaseHttp.onParseJson(aRet, null)
						} else {
							this@KHBaseHttp.onParseJson(aRet, retObj["data"])
						}
					} else {
						this@KHBaseHttp.onParseJson(aRet, null)
					}

				} catch (jex: JSONException) {
					// A JSONException thrown by an overriding onParseJson is shown as a data
					// error.
					HWUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error")
				}
			}
			// Here aObj is the whole map with code and message; eventListener must be set, because
			// onParseJson dereferences it.
			ZRError.MOERROR_SERVER_RET_ERROR -> try {
				this@KHBaseHttp.onParseJson(aRet, aObj)
			} catch (e: JSONException) {
			}
			ZRError.MOERROR_NETWORK_ERROR -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_network_error")
			ZRError.MOERROR_DATA_ERROR -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_data_error")
			ZRError.MOERROR_ARGS_ERROR -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_args_error")
			else -> HWUtil.errorMessageBS(mActivity, "mosdk_str_i_unknown_error")
		}
	}

	/**
	 * Subclasses override this to parse the result and may throw JSONException, which
	 * onRequestFinish catches.
	 */
	@Throws(JSONException::class)
	protected open fun onParseJson(aRet: Int, aObj: Any?) {
		eventListener!!.onRequestFinish(aRet, aObj)
	}

	fun request(params: Map<String, String?>?) {
		mActivity!!.showLoading("")
		object : Thread() {
			override fun run() {
				val retobj = HashMap<String, Any?>()
				val ret = _request(retobj, params)
				// Message.obtain with the handler as target makes sendToTarget deliver to
				// onRequestFinish on the handler's thread.
				Message.obtain(mSlotHandler).apply {
					what = ret
					obj = retobj
					sendToTarget()
				}
			}
		}.start()
	}

	fun request(params: Map<String, String?>?,
				autoAddAppid: Boolean) {
		mActivity!!.showLoading("")
		object : Thread() {
			override fun run() {
				val retobj = HashMap<String, Any?>()
				val ret = _request(retobj, params, autoAddAppid)
				Message.obtain(mSlotHandler).apply {
					what = ret
					obj = retobj
					sendToTarget()
				}
			}
		}.start()
	}

	/**
	 * Defaults to adding the appId, so the one-argument request always adds it.
	 */
	private fun _request(aRes: MutableMap<String, Any?>,
						 params: Map<String, String?>?,
						 autoAddAppid: Boolean = true): Int {
		val me = IRABK.shared()
		val host = mHost
		val port = mPort
		val action = mUri
		val appId = me.getValue("mosdk_morlia_app_id")

		val builder = StringBuilder()
		// Every pair begins with "&". For example, params {uid="7", tok=null} give
		// "&appId=<id>&uid=7&tok=null", because a null value is appended as the text "null".
		if (autoAddAppid) builder.append("&appId=").append(appId)

		if (params != null) {
			params.forEach {
				val key = it.key
				val value = it.value
				builder.append("&$key=").append(value)
			}
		}
		val query = builder.toString()

		val data = HWUtil.http_request("POST", true, host, port, action, "", query)

		// A null or empty response body is reported as a network error.
		if (data == null || data.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR
		try {
			val jobj = JSONObject(data)
			// Both "ret" and "error" are required even on success; if either is missing, getInt or
			// getString throws and the result is a data error.
			val ret = jobj.getInt("ret")
			val err = jobj.getString("error")
			when (ret) {
				0 -> {
					// A "data" value that is not a JSON object throws and is reported as
					// MOERROR_DATA_ERROR.
					aRes["data"] = if (jobj.has("data")) jobj.getJSONObject("data") else null
					return 0
				}
				else -> {
					aRes["code"] = ret
					aRes["message"] = err
					return ZRError.MOERROR_SERVER_RET_ERROR
				}
			}
		} catch (jex: JSONException) {
			return ZRError.MOERROR_DATA_ERROR
		}

	}

	/**
	 * Holds a reference to its KHBaseHttp and forwards each message's what and obj to
	 * onRequestFinish.
	 */
	private class SlotHandler(var mHttp: KHBaseHttp) : Handler() {
		override fun handleMessage(aMsg: Message) {
			mHttp.onRequestFinish(aMsg.what, aMsg.obj)
		}
	}

}
