/*
 * Client for two servers: a login server for accounts and a second host for products and orders.
 * Each request method checks its arguments and builds a key=value body joined with ampersands. It
 * posts the body through HWUtil.http_request to a fixed path and parses the JSON reply. Results
 * come back through the caller's mutable map aRes: success adds keys such as user.id, user.token
 * or products, and a nonzero server code adds code and message. The Int return is 0 on success;
 * some methods use ZRError constants and others bare numbers. setAppInfo and set must be called
 * before any request, because the request bodies and host choices read those fields as they stand
 * at call time.
 */
package com.teldatia.shuduiab.irab.ptkj

import com.teldatia.shuduiab.irab.BKProduct
import com.teldatia.shuduiab.irab.DLProductInfor
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.LVOrder
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Each request method uses the reply string returned by HWUtil.http_request directly, so a call
 * lasts as long as its request does. No state carries over between calls except the host, port and
 * app fields.
 */
class Service : YQConstants {

    /**
     * Host and port for the account paths: tracking, registration, binding, login, qualification
     * and activity requests. They stay empty and 0 until set runs.
     */
    private var loginHost = ""
    private var loginPort = 0

    /**
     * Host and port for the product-list, product and order paths. requestDiscountProducts reads
     * the host through getPtHost and the other methods read the field directly, which gives the
     * same value.
     */
    private var ptHost = ""
    private var ptPort = 0

    // application info.
    private var appName = ""
    /**
     * appKey is sent as sign by the two join methods and as app_key by the two bind methods.
     * appName goes into every request body this class builds itself, as appId, app_id, app or
     * app_name.
     */
    private var appKey = ""

    // account config info.
    fun getAppName() : String { return appName }
    fun getAppKey() : String { return appKey }

    /**
     * Until this runs, every body carries empty app values, because both fields start as empty
     * strings.
     */
    fun setAppInfo(aName: String, aKey: String){
        appName = aName
        appKey = aKey
    }

    // service url info.
    fun getLoginHost() : String { return loginHost }
    fun getLoginPort() : Int { return loginPort }
    fun getPtHost() : String { return ptHost }
    fun getPtPort() : Int { return ptPort }

    /**
     * aLoginHost is nullable in the signature but forced with !!, so null throws
     * NullPointerException before any of the four fields is written.
     */
    fun set(aLoginHost: String?, aLoginPort: Int, aPtHost: String, aPtPort: Int) {
        loginHost = aLoginHost!!
        loginPort = aLoginPort

        ptHost = aPtHost
        ptPort = aPtPort
    }

    // Track
    fun trackEvent(aRes: MutableMap<String, Any?>?, aEventName: String?) : Int{
        // A null map is rejected before anything is sent. A null event name is not rejected; the
        // string template sends it as the text null.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "appId=$appId"
        dataPairs += "&dotName=$aEventName"
        // gameSuffix falls back to an empty value when IRABK has no entry for that key. The same
        // fallback is appended to most bodies below.
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // save data.
        aRes["dotName"] = aEventName

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/config/addDot", "", dataPairs)
        // dotName is stored in aRes before the request, so it is present even when this returns a
        // network, server or data error.
        if(dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            // A reply that is not JSON, or that lacks ret or error, throws JSONException and maps
            // to MOERROR_DATA_ERROR. On success nothing else in the reply is read.
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR
            }
        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        // Success adds nothing to aRes beyond the dotName stored earlier.
        return 0
    }//end.

    // User (Guest)
    fun getQuickAccount(aRes: MutableMap<String, Any?>?) : Int{
        // Asks the login server for a generated account name; no user input is needed besides the
        // result map.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "app_id=${appId}"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/randomAccount", "", dataPairs)
        // A null or empty reply counts as a network failure. The server's own error only surfaces
        // once the JSON parses.
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // account is read from the top level of the reply, not from a data object as in the
            // login calls. If it is missing, the JSONException returns MOERROR_DATA_ERROR and aRes
            // gets no account key.
            val account = result.getString("account")
            aRes["account"] = account
        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    // User (join)
    fun joinWithEmail(aRes: MutableMap<String, Any?>?, aName: String?, aPwd: String?, aEmail: String?, deviceId: String?) : Int{

        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        // The validators run in this order, and the first failure returns MOERROR_ARGS_ERROR with
        // nothing written to aRes. deviceId goes through no check and is sent as the text null
        // when null.
        if(!HWUtil.validUser(aName)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPassword(aPwd)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validEmail(aEmail)) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        val appKey = this.appKey
        var dataPairs = ""
        dataPairs += "account=$aName"
        dataPairs += "&password=$aPwd"
        dataPairs += "&email=$aEmail"
        dataPairs += "&appId=$appId"
        dataPairs += "&device=$deviceId"
        // The sign field carries appKey unchanged, as set by setAppInfo.
        dataPairs += "&sign=$appKey"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/register", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            val result = JSONObject(dataResult)
            // getInt accepts ret whether it arrives as a number or as a numeric string such as
            // "0", the form shown in the sample reply below.
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            // uid, account and token are all read before any key is written. A missing one
            // therefore throws with no user.* key stored, so aRes gets all three or none.
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    fun joinWithPhoneNumber(aRes: MutableMap<String, Any?>?, aName: String?, aPwd: String?, aPhoneNumber: String?, aPhoneCode: String, deviceId: String?) : Int{

        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validUser(aName)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPassword(aPwd)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPhoneNumber(aPhoneNumber)) return ZRError.MOERROR_ARGS_ERROR
        // aPhoneCode is non-null by type, so only its format needs checking here.
        if(!HWUtil.validPhoneCode(aPhoneCode)) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        val appKey = this.appKey
        var dataPairs = ""
        dataPairs += "account=$aName"
        dataPairs += "&password=$aPwd"
        dataPairs += "&phoneNumber=$aPhoneNumber"
        // One leading plus is dropped from the area code: "+44" is sent as 44, and "44" is sent
        // unchanged.
        dataPairs += "&areaCode=${if (aPhoneCode.startsWith("+")) aPhoneCode.substring(1) else aPhoneCode}"
        dataPairs += "&appId=$appId"
        dataPairs += "&device=$deviceId"
        dataPairs += "&sign=$appKey"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/newRegister", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            // The reply is parsed like joinWithEmail's, and on success it fills the same three
            // user keys.
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    fun bindWithPhone(aRes: MutableMap<String, Any?>?, aId: String?, aName: String?, aPwd: String?, aPhoneNumber: String?, aPhoneCode: String, deviceId: String?) : Int{

        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        // A bind needs an existing user id that passes validUserId, in addition to name, password
        // and phone number checks.
        if(!HWUtil.validUserId(aId)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validUser(aName)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPassword(aPwd)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPhoneNumber(aPhoneNumber)) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appName = this.appName
        val appKey = this.appKey
        var dataPairs = ""
        // The bind bodies name the app with app_name and app_key where the join and login calls
        // use appId, and they send sign as an empty field.
        dataPairs += "app_name=$appName"
        dataPairs += "&app_key=$appKey"
        dataPairs += "&uid=$aId"
        dataPairs += "&user=$aName"
        dataPairs += "&password=$aPwd"
        dataPairs += "&phoneNumber=$aPhoneNumber"
        dataPairs += "&areaCode=${if (aPhoneCode.startsWith("+")) aPhoneCode.substring(1) else aPhoneCode}"
        dataPairs += "&device=$deviceId"
        dataPairs += "&sign="
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/newBind", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try {
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if (code != 0) {
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            // This reply calls the account field name, not account. facebook and google are
            // required too, so a reply missing either returns MOERROR_DATA_ERROR with no user keys
            // written.
            val account = data.getString("name")
            val token = data.getString("token")
            val facebook = data.getString("facebook")
            val google = data.getString("google")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token
            aRes["user.facebook"] = facebook
            aRes["user.google"] = google

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    /**
     * Same request and reply handling as bindWithPhone, with an email field in place of phone
     * number and area code, posted to the bind path.
     */
    fun bindWithEmail(aRes: MutableMap<String, Any?>?, aId: String?, aName: String?, aPwd: String?, aEmail: String?, deviceId: String?) : Int{

        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validUserId(aId)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validUser(aName)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPassword(aPwd)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validEmail(aEmail)) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appName = this.appName
        val appKey = this.appKey
        var dataPairs = ""
        dataPairs += "app_name=$appName"
        dataPairs += "&app_key=$appKey"
        dataPairs += "&uid=$aId"
        dataPairs += "&user=$aName"
        dataPairs += "&password=$aPwd"
        dataPairs += "&email=$aEmail"
        dataPairs += "&device=$deviceId"
        dataPairs += "&sign="
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/bind", "", dataPairs)
        // An empty or null reply returns MOERROR_NETWORK_ERROR before any parsing, leaving aRes
        // untouched.
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try {
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if (code != 0) {
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            // All five values are read before any is stored, so a partial reply writes nothing
            // into aRes.
            val uid = data.getString("uid")
            val account = data.getString("name")
            val token = data.getString("token")
            val facebook = data.getString("facebook")
            val google = data.getString("google")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token
            aRes["user.facebook"] = facebook
            aRes["user.google"] = google


        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    // User (Login)
    fun login(aRes: MutableMap<String, Any?>?, aName: String?, aPwd: String?, deviceId: String?) : Int{
        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        // Only name and password are validated. deviceId may be null and is then sent as the text
        // null.
        if(!HWUtil.validUser(aName)) return ZRError.MOERROR_ARGS_ERROR
        if(!HWUtil.validPassword(aPwd)) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "account=$aName"
        dataPairs += "&password=$aPwd"
        dataPairs += "&appId=$appId"
        dataPairs += "&device=$deviceId"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/login", "", dataPairs)
        // A null or empty reply stops here with MOERROR_NETWORK_ERROR.
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            // Fills the same three user keys as registration, so callers read login and
            // registration results the same way.
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    /**
     * Signs in as a visitor identified by the device alone, on the visitor path of the login
     * server.
     */
    fun guest(aRes: MutableMap<String, Any?>?, aDevice: String?) : Int{

        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        // The device identifier is the only credential, so a null or empty one is rejected before
        // any request is built.
        if (aDevice == null || aDevice.isEmpty()) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "devicesn=$aDevice"
        dataPairs += "&appId=$appId"
        // os is a fixed literal in every visitor request, not taken from any argument.
        dataPairs += "&os=android"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/visitor", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // The top-level account is separate from data.account and is required. If it is
            // absent, the call returns MOERROR_DATA_ERROR before any user key is written.
            val bindAccount = result.getString("account")

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

            // The two bind entries are added only when non-empty. thirdType is read after the user
            // keys are stored, so a reply without it returns MOERROR_DATA_ERROR while aRes already
            // holds the user keys and possibly arg.user.bindaccount.
            if (bindAccount != null && bindAccount.isNotEmpty()) aRes["arg.user.bindaccount"] = bindAccount
            val bindKind = result.getString("thirdType")
            if (bindKind != null && bindKind.isNotEmpty()) aRes["arg.user.bind.third.account.type"] = bindKind

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    /**
     * Signs in with a facebook id and access token on the shared thirdlogin path.
     */
    fun facebook(aRes: MutableMap<String, Any?>?, aDevice: String?, aFBID: String?, aFBToken: String?) : Int{

        // param-check.
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        if (aDevice == null || aDevice.isEmpty()) return ZRError.MOERROR_ARGS_ERROR
        if (aFBID == null || aFBID.isEmpty()) return ZRError.MOERROR_ARGS_ERROR
        // All four arguments must be non-null and non-empty, or MOERROR_ARGS_ERROR is returned
        // with no request sent.
        if (aFBToken == null || aFBToken.isEmpty()) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "&appId=$appId"
        // type=facebook and the accesstoken field tell this request apart from the google login,
        // which posts to the same path.
        dataPairs += "&type=facebook"
        dataPairs += "&thirdlibid=$aFBID"
        dataPairs += "&accesstoken=$aFBToken"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/thirdlogin", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // As in guest, the top-level account is required, while storing it is optional.
            val bindAccount = result.getString("account")

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

            if (bindAccount != null && bindAccount.isNotEmpty()) aRes["arg.user.bindaccount"] = bindAccount
            val bindKind = result.getString("thirdType")
            // thirdType is read after the user keys are written, so a reply missing it leaves
            // those keys in aRes while returning MOERROR_DATA_ERROR.
            if (bindKind != null && bindKind.isNotEmpty()) aRes["arg.user.bind.third.account.type"] = bindKind

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    /**
     * Logs in by a google id alone: no token is sent, and thirdType is never read.
     */
    fun google(aRes: MutableMap<String, Any?>?, aGID: String?) : Int{
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        if(aGID == null || aGID.isEmpty()) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "&appId=${appId}"
        dataPairs += "&type=google"
        dataPairs += "&thirdlibid=${aGID}"
        // The body lists the app, the fixed type and the id, followed by gameSuffix.
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/thirdlogin", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // account must exist at the top level even though it is stored only when non-empty.
            val bindAccount = result.getString("account")

            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

            // Only arg.user.bindaccount can be added beside the user keys; the third-party type
            // entry is never set by this method.
            if (bindAccount != null && bindAccount.isNotEmpty()) aRes["arg.user.bindaccount"] = bindAccount

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }

    /**
     * Attaches a google id to an existing session given by userId and userToken. Those two go
     * unchecked, so a null one is sent as the text null, and third_token is always sent empty.
     */
    fun bindGoogleAccount(aRes: MutableMap<String, Any?>?, userId: String?, userToken: String?, aGID: String?) : Int{

        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        if(aGID == null || aGID.isEmpty()) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "&user_id=$userId"
        dataPairs += "&token=$userToken"
        dataPairs += "&appId=${appId}"
        dataPairs += "&third_type=google"
        dataPairs += "&third_id=${aGID}"
        dataPairs += "&third_token="
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/bindVisitor", "", dataPairs)
        // Any null or empty reply is reported as MOERROR_NETWORK_ERROR.
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // The top-level account is read before the user keys, so a reply missing it writes
            // nothing.
            val bindAccount = result.getString("account")

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

            if (bindAccount != null && bindAccount.isNotEmpty()) aRes["arg.user.bindaccount"] = bindAccount
            val bindKind = result.getString("thirdType")
            // A reply without thirdType returns MOERROR_DATA_ERROR after the user keys and any
            // bindaccount entry are already stored.
            if (bindKind != null && bindKind.isNotEmpty()) aRes["arg.user.bind.third.account.type"] = bindKind

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }

    /**
     * Signs in again with a stored LTUser's name and token, on the same login path that login uses
     * with a password. Neither field is validated.
     */
    fun loginWithToken(aRes: MutableMap<String, Any?>?, aUser: LTUser?) : Int{
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        if(aUser == null) return ZRError.MOERROR_ARGS_ERROR

        val host = getLoginHost()
        val port = loginPort

        val appId = appName
        var dataPairs = ""
        dataPairs += "account=${aUser.name}"
        dataPairs += "&token=${aUser.token}"
        dataPairs += "&appId=$appId"
        dataPairs += "&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/phone/new/login", "", dataPairs)
        // A null or empty reply returns MOERROR_NETWORK_ERROR and leaves aRes unchanged.
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR //!!ERROR
            }

            // {"data":..., "ret":"0", "error":""}
            val data = result.getJSONObject("data")
            val uid = data.getString("uid")
            val account = data.getString("account")
            val token = data.getString("token")

            aRes["user.id"] = uid
            aRes["user.name"] = account
            aRes["user.token"] = token

            // Unlike guest, the top-level account is read after the user keys are written. A reply
            // lacking it still leaves user.id, user.name and user.token in aRes while returning
            // MOERROR_DATA_ERROR.
            val bindAccount = result.getString("account")
            if (bindAccount != null && bindAccount.isNotEmpty()) aRes["arg.user.bindaccount"] = bindAccount
            val bindKind = result.getString("thirdType")
            if (bindKind != null && bindKind.isNotEmpty()) aRes["arg.user.bind.third.account.type"] = bindKind

        } catch (e: JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }//end.

    // Get Product-Infos (from /mproduct/plist)
    fun productList(aRes: MutableMap<String, Any?>, aProductName: String?, aLocale: String?): Int{

        // aProductName may be empty but not null, while aLocale must be non-empty. Both failures
        // return 100103, and aRes is non-null by type.
        if(aProductName == null || aLocale == null || aLocale.isEmpty()) return 100103

        // Product lists come from the pt host, not the login host.
        val host = ptHost
        val port = ptPort

        val appName = this.appName
        // For example, appName "demo", locale "en_US" and name "coins" give
        // app=demo&locale=en_US&name=coins. No gameSuffix is added on this path.
        val dataPairs = "app=$appName&locale=$aLocale&name=$aProductName"

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/mproduct/plist", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return 100100

        // http done.
        try{
            val result = JSONObject(dataResult)
            // This path replies with the short keys r and d in place of ret and error. Both must
            // be present even on success, or 100101 is returned.
            val code = result.getInt("r")
            val error = result.getString("d")

            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200 //!!ERROR
            }
            val products = result.getJSONArray("products")

            // A missing products key makes getJSONArray throw and returns 100101. An empty array
            // stores a zero-length Array under products.
            if (products != null){
                // Each element becomes a BKProduct in reply order; priAM is read as a long and the
                // other fields as strings. One bad element aborts the whole list with 100101
                // before anything is stored.
                val productInfos = Array(products.length()) { i ->
                    val item = products.getJSONObject(i)
                    BKProduct(
                            item.getString("name"),
                            item.getString("channel"),
                            item.getString("locale"),
                            item.getString("title"),
                            item.getString("desc"),
                            item.getString("pri"),
                            item.getString("curCode"),
                            item.getString("curSym"),
                            item.getLong("priAM"),
                            item.getString("id")
                    )
                }

                aRes["products"] = productInfos
            }

        } catch (e: JSONException) {
            return 100101
        }

        return 0
    }//end.

    // Get Product-Infos

    fun requestProducts(aPlugin: Plugin, aRes: MutableMap<String, Any?>?, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aModified: String?): Int{
        // The argument failures below all return 100103 and leave aRes untouched.
        if(aRes == null) return 100103
        if(aChannels == null) return 100103
        if(aLocale == null || aLocale.isEmpty()) return 100103

        val user = aPlugin.user
        val host = ptHost
        val port = ptPort

        val appName = this.appName

        val dataPairs = StringBuilder()
        // The plugin's user only gates the request: it must be non-null, but none of its fields go
        // into the body.
        if(user == null) return 100103

        dataPairs.append("appId=")
        dataPairs.append(appName)
        dataPairs.append("&locale=")
        dataPairs.append(aLocale)

        dataPairs.append("&channel=")
        // Channels are joined with commas and no trailing separator: ["a", "b"] becomes
        // channel=a,b, and an empty array sends channel= with no value.
        for(i in 0 until aChannels.size){
            if(i > 0) dataPairs.append(',')
            dataPairs.append(aChannels[i])
        }

        dataPairs.append("&names=")
        // A null aNames still sends names with an empty value rather than leaving the field out.
        if(aNames != null){
            for(i in 0 until aNames.size){
                if(i > 0) dataPairs.append(',')
                dataPairs.append(aNames[i])
            }
        }

        dataPairs.append("&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}")

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/config/b", "", dataPairs.toString())
        if(dataResult == null || dataResult.isEmpty()) return 100100

        // http done.
        try{
            val result = JSONObject(dataResult)
            // This path uses ret and error, unlike the r and d keys of productList.
            val code = result.getInt("ret")
            val error = result.getString("error")

            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200 //!!ERROR
            }
            // modified is read from the top level before data, so a reply without it returns
            // 100101 even when products are present.
            val modified = result.getString("modified")
            val data = result.getJSONObject("data")
            val products = data.getJSONArray("products")

            if (products != null){
                // The field names differ from productList (productName, priMillion, productId and
                // others) but fill the same BKProduct positions in the same order.
                val productInfos = Array(products.length()) { i ->
                    val item = products.getJSONObject(i)
                    BKProduct(
                            item.getString("productName"),
                            item.getString("productChannelName"),
                            item.getString("localeCode"),
                            item.getString("title"),
                            item.getString("description"),
                            item.getString("pri"),
                            item.getString("currencyCode"),
                            item.getString("currencySymbol"),
                            item.getLong("priMillion"),
                            item.getString("productId")
                    )
                }
                // modified and products are stored together, only after every element has
                // converted.
                aRes["modified"] = modified
                aRes["products"] = productInfos
            }

        } catch (e: JSONException) {
            return 100101
        }

        return 0
    }//end.

    /**
     * Parses the product JSON returned by IRABK.getProductsInfor instead of posting a request. It
     * expects the same shape as the /platform/config/b reply and fills the same modified and
     * products keys.
     */
    fun requestProductsJsonCached(aPlugin: Plugin, aRes: MutableMap<String, Any?>?, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aModified: String?): Int{
        if(aRes == null) return 100103
        if(aChannels == null) return 100103
        if(aLocale == null || aLocale.isEmpty()) return 100103

        val user = aPlugin.user

        val appName = this.appName

        val dataPairs = StringBuilder()
        // The argument and user checks of requestProducts run before the cache is read, so a
        // missing user or locale still returns 100103.
        if(user == null) return 100103

        dataPairs.append("appId=")
        dataPairs.append(appName)
        dataPairs.append("&locale=")
        dataPairs.append(aLocale)

        dataPairs.append("&channel=")
        for(i in 0 until aChannels.size){
            if(i > 0) dataPairs.append(',')
            dataPairs.append(aChannels[i])
        }

        dataPairs.append("&names=")
        if(aNames != null){
            for(i in 0 until aNames.size){
                if(i > 0) dataPairs.append(',')
                dataPairs.append(aNames[i])
            }
        }

        dataPairs.append("&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}")

        val dataResult = IRABK.shared().getProductsInfor()
        // A null or empty cache returns 100100, the code the network variants use for an empty
        // reply.
        if(dataResult == null || dataResult.isEmpty()) return 100100

        // parse cached products.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")

            // A cached reply with a nonzero ret is reported like a live server error: code and
            // message go into aRes and 500200 is returned.
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200 //!!ERROR
            }
            val modified = result.getString("modified")
            val data = result.getJSONObject("data")
            val products = data.getJSONArray("products")

            if (products != null){
                // Elements convert with the same field names as requestProducts, so both methods
                // yield identical BKProduct arrays for the same JSON.
                val productInfos = Array(products.length()) { i ->
                    val item = products.getJSONObject(i)
                    BKProduct(
                            item.getString("productName"),
                            item.getString("productChannelName"),
                            item.getString("localeCode"),
                            item.getString("title"),
                            item.getString("description"),
                            item.getString("pri"),
                            item.getString("currencyCode"),
                            item.getString("currencySymbol"),
                            item.getLong("priMillion"),
                            item.getString("productId")
                    )
                }
                aRes["modified"] = modified
                aRes["products"] = productInfos
            }

        } catch (e: JSONException) {
            return 100101
        }

        return 0
    }//end.

    fun requestDiscountProducts(aPlugin: Plugin, aRes: MutableMap<String, Any?>?, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aModified: String?): Int{
        if(aRes == null) return 100103
        if(aChannels == null) return 100103
        if(aLocale == null || aLocale.isEmpty()) return 100103

        val user = aPlugin.user
        // getPtHost returns the ptHost field, so this reads the same host as the other product
        // methods.
        val host = getPtHost()
        val port = ptPort

        val appId = appName

        val dataPairs = StringBuilder()
        if(user == null) return 100103

        dataPairs.append("appId=")
        dataPairs.append(appId)
        dataPairs.append("&locale=")
        dataPairs.append(aLocale)

        // Channels and names are joined with commas exactly as in requestProducts.
        dataPairs.append("&channel=")
        for(i in 0 until aChannels.size){
            if(i > 0) dataPairs.append(',')
            dataPairs.append(aChannels[i])
        }

        dataPairs.append("&names=")
        if(aNames != null){
            for(i in 0 until aNames.size){
                if(i > 0) dataPairs.append(',')
                dataPairs.append(aNames[i])
            }
        }

        // http request.
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/config/a", "", dataPairs.toString())
        // This body ends after names and carries no gameSuffix. A null or empty reply returns
        // 100100.
        if(dataResult == null || dataResult.isEmpty()) return 100100

        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")

            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200 //!!ERROR
            }
            val data = result.getJSONObject("data")
            val products = data.getJSONArray("products")

            if (products != null){
                val productInfos = Array(products.length()) { i ->
                    val item = products.getJSONObject(i)
                    // Each discount entry keeps old and new prices as strings, plus the product
                    // name. No modified value is read or stored.
                    DLProductInfor(
                            item.getString("priOld"),
                            item.getString("priNew"),
                            item.getString("productName")
                    )
                }

                aRes["products"] = productInfos
            }

        } catch (e: JSONException) {
            return 100101
        }

        return 0

    }

    fun getPttRecord(aRes: MutableMap<String, Any?>?, aParam: Map<String, Any?>?): Int{
        // Both maps must be non-null. Failures here return the bare numeric codes rather than
        // ZRError constants.
        if (aRes == null || aParam == null) return 100103

        val host = loginHost
        val port = loginPort
        // A missing userid entry is not rejected; the template sends it as the text null.
        val uid = aParam["userid"]
        var dataPairs = StringBuffer()
        dataPairs.append("appId=$appName")
        dataPairs.append("&userid=$uid")
        dataPairs.append("&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}")
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/config/checkUserQualification", "", dataPairs.toString())
        if(dataResult == null || dataResult.isEmpty()) return 100100

        try {
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")

            if (code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200
            }
            // isHaveQualification must be an integer or a numeric string and is stored as read
            // under hasRecord. code is written as 0, so aRes holds a code key on both success and
            // server error.
            val isHaveQualification = result.getInt("isHaveQualification")

            aRes["hasRecord"] = isHaveQualification
            aRes["code"] = code

        } catch (e : JSONException) {
            return 100101
        }

        return 0
    }

    /**
     * aParam is non-null by type, so only aRes is checked. Failures use ZRError constants here.
     */
    fun getUserInforTipStatus(aRes: MutableMap<String, Any?>?, aParam: Map<String, String?>) : Int{
        if(aRes == null) return ZRError.MOERROR_ARGS_ERROR
        val host = loginHost
        val port = loginPort
        // Each value comes from aParam; a missing key is sent as the text null.
        val uid = aParam["userid"]
        val locale = aParam["locale"]
        val verName = aParam["verName"]
        val packageName = aParam["packageName"]
        val dataPairs = StringBuffer()
        dataPairs.append("appId=$appName")
        dataPairs.append("&userId=$uid")
        dataPairs.append("&locale=$locale")
        dataPairs.append("&verName=$verName")
        dataPairs.append("&packageName=$packageName")
        dataPairs.append("&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}")

        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/config/checkUserQualificationUpdate", "", dataPairs.toString())
        if(dataResult == null || dataResult.isEmpty()) return ZRError.MOERROR_NETWORK_ERROR

         try {
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            if (code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return ZRError.MOERROR_SERVER_RET_ERROR
            }
            // status is true only when the reply's aString equals that exact literal; any other
            // value gives false. A missing aString returns MOERROR_DATA_ERROR with no status key.
            if ("babba" == result.getString("aString")){
                aRes["status"] = true
            }else{
                aRes["status"] = false
            }
            // On success code is stored as 0 beside status.
            aRes["code"] = code

        } catch (e : JSONException) {
            return ZRError.MOERROR_DATA_ERROR
        }

        return 0
    }

    // Send Pre-registration rewards
    fun sendPreRegistrationRewards(aRes: MutableMap<String, Any?>?, aParam: Map<String, String?>) : Int{
        if(aRes == null) return 100103
        val host = loginHost
        val port = loginPort
        // The role and server entries from aParam are sent as gameuserid and serverid. A missing
        // one is sent as the text null.
        val uid = aParam["userid"]
        val gameUserid = aParam["role"]
        val serverId = aParam["server"]
        val locale = aParam["locale"]
        val dataPairs = StringBuffer()
        dataPairs.append("appId=$appName")
        dataPairs.append("&gameuserid=$gameUserid")
        dataPairs.append("&serverid=$serverId")
        dataPairs.append("&locale=$locale")
        dataPairs.append("&userid=$uid")
        // activityId is a fixed literal in this method and does not come from aParam.
        dataPairs.append("&activityId=4")
        dataPairs.append("&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}")
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/activity/commonActivity", "", dataPairs.toString())
        if (dataResult == null || dataResult.isEmpty()) return 100100

        try {
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            // Success writes nothing to aRes; only the 0 return tells the caller the server
            // accepted the request.
            if (code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200
            }

        } catch (e : JSONException) {
            return 100101
        }

        return 0
    }

    // Order
    fun createOrder(aRes: MutableMap<String, Any?>?, aOrder: LVOrder?) : Int{
        if(aRes == null) return 100103
        if(aOrder == null) return 100103

        val host = ptHost
        val port = ptPort

        // The whole body comes from LVOrder.toPostString. This method adds no app name or
        // gameSuffix of its own.
        val dataPairs = aOrder.toPostString()
        val dataResult = HWUtil.http_request("POST", true, host, port, "/platform/a/d", "", dataPairs)
        if(dataResult == null || dataResult.isEmpty()) return 100100

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            // error is read only to require its presence, so a reply without it returns 100101. On
            // a nonzero ret only code is written, with no message.
            result.getString("error")
            if(code != 0){
                aRes["code"] = code
                return 500200
            }
            val orderId = result.getString("orderId")
            // Both orderId and isTest are read before the order is touched, so a reply missing
            // either leaves aOrder unchanged.
            val isTest = result.getInt("isTest")

            // The result goes back through the order object rather than aRes. isSandbox becomes
            // true when isTest is 1 and is left as it was for any other value.
            aOrder.iD = orderId
            if(1 == isTest) aOrder.isSandbox = true

        } catch (e: JSONException) {
            return 100101
        }
        return 0
    }//end.

    /**
     * aRes is both input and output: arg.channel and arg.order must be String values, otherwise
     * 100103 is returned with no request sent.
     */
    fun completeOrder(aRes: MutableMap<String, Any?>): Int{
        val channel = aRes["arg.channel"] //(String)
        if(channel == null || channel !is String) return 100103

        val orderId = aRes["arg.order"] //(String)
        if(orderId == null || orderId !is String) return 100103

        val appId = appName
        val dataPairs = StringBuilder()
        dataPairs.append("appId=")
        dataPairs.append(appId)
        dataPairs.append("&channel=")
        dataPairs.append(channel)
        dataPairs.append("&orderId=")
        dataPairs.append(orderId)
        // forward every other string argument
        for(entry in aRes.entries){
            val key = entry.key
            val value = entry.value

            // For example, with appName "demo" and a map holding arg.channel=gp, arg.order=42,
            // receipt=r1 and code=5, the body is appId=demo&channel=gp&orderId=42&receipt=r1 plus
            // gameSuffix. code is skipped because its value is not a String.
            if("arg.channel" == key) continue
            if("arg.order" == key) continue
            // Only String values are forwarded, under their full key names and in the map's
            // iteration order.
            if(value is String){
                dataPairs.append('&')
                dataPairs.append(key)
                dataPairs.append('=')
                dataPairs.append(value)
            }
        }

        dataPairs.append("&gameSuffix=${IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: ""}")
        // Completion posts to the pt host, read from the fields directly.
        val dataResult = HWUtil.http_request("POST", true, ptHost, ptPort, "/platform/a/e", "", dataPairs.toString())
        if(dataResult == null || dataResult.isEmpty()) return 100100

        // http done.
        try{
            val result = JSONObject(dataResult)
            val code = result.getInt("ret")
            val error = result.getString("error")
            // orderId must be present in the reply, but its value is discarded and not compared
            // with the one sent.
            result.getString("orderId")
            if(code != 0){
                aRes["code"] = code
                aRes["message"] = error
                return 500200
            }

        } catch (e: JSONException) {
            return 100101
        }

        return 0
    }//end.

}//end.
