/*
 * Keeps an app configuration (appVars, modified, initResult) in step with a remote AAS server, and
 * fetches ad records. sync reads the server link and the last stored JSON from the "mosdk"
 * SharedPreferences. With stored JSON it rebuilds a client through fromJSON and refreshes it with
 * aasSync; without it, authorize makes a first request with time "0" and the app-signature digest.
 * Accepted responses are merged by fromJSON and saved through toJSON and setAASJSON for the next
 * sync. post and get pass parameters through HWUtil.md5Sign before HWUtil.http_request. Failures
 * travel as HKException, which the public entry points swallow, returning the cached client or
 * null.
 */
package com.teldatia.shuduiab.irab.sc

import android.content.Context
import android.os.Build
import com.teldatia.shuduiab.irab.HKException
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.YQConstants
import java.net.MalformedURLException
import java.net.URL
import java.util.Hashtable
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class MOClient : MOInst, YQConstants {
    /**
     * Copies only modified; appVars start empty, initResult keeps its -1 default and mSDKDeviceID
     * stays null.
     */
    protected constructor(that: MOClient) {
        modified = that.modified
        appVars = Hashtable()
    }

    /**
     * Used by fromJSON when no existing client is passed in.
     */
    protected constructor() {
        appVars = Hashtable()
        isRequestSuccessfully = false
    }

    @Throws(HKException::class)
    private fun aasSync(aContext: Context, aas_link: URL) {
        val deviceID = HWUtil.getDeviceID(aContext)
        if (deviceID == null || deviceID.isEmpty()) {
            throw HKException("Invalid device id")
        }
        // Set before the request, so a client returned by sync after a failed refresh still
        // carries the device ID.
        mSDKDeviceID = deviceID
        // Gives brand,model,release,language-country; for example, release 13 with an en_US locale
        // ends in ",13,en-US".
        val model = "%s,%s,%s,%s-%s".format(
            Build.BRAND ?: "",
            Build.MODEL ?: "",
            Build.VERSION.RELEASE ?: "",
            Locale.getDefault().language,
            Locale.getDefault().country
        )
        val package_info = HWUtil.getPackageInfo(aContext)
        if (package_info == null) {
            throw HKException("Invalid package info")
        }
        val params = Hashtable<String, String>()
        params["model"] = model
        // Sends the cached modified value so the server can report whether the data is fresh;
        // authorize sends "0" instead.
        params["time"] = modified
        params["locale"] = IRABK.shared().getSetUpLanguage(aContext)
        val app_suffix = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        // Hashtable rejects null values, so a missing suffix is sent as an empty string.
        params["gameSuffix"] = app_suffix ?: ""
        // The secret is empty here, while authorize signs with the key-hash digest.
        val result = post(aas_link, "/platform/config/zzzinit", params, "", "")
        if (result == null || result.isEmpty()) {
            throw HKException("Can't connect to AAS.")
        } else {
            try {
                val json = JSONObject(result)
                // getInt and getString throw JSONException when a field is missing, which is
                // rethrown as HKException below.
                val ret = json.getInt("ret")
                val error = json.getString("error")
                if (ret != R_OK) {
                    if (ret != R_DATA_FRESH) {
                        throw HKException("$ret:$error")
                    }
                    // Cached configuration is kept as it is
                    this.isRequestSuccessfully = true
                } else {
                    // Merges into this client: keys in the response overwrite cached ones, and
                    // keys the response lacks stay from the cache.
                    fromJSON(this, json)
                    // Saving here makes the next sync start from this response.
                    setAASJSON(aContext, this.toJSON())
                    this.isRequestSuccessfully = true
                }
            } catch (e: JSONException) {
                throw HKException(e)
            }
        }
    }

    /**
     * The guard avoids passing a null key to Hashtable.get; an empty name also returns null
     * without a lookup.
     */
    fun getValue(name: String?): String? {
        return if (name != null && (name).length != 0) this.appVars.get(name) else null
    }

    /**
     * Returns -1 until fromJSON reads initResult from stored or received JSON.
     */
    fun getInitResult(): Int {
        return this.initResult
    }

    fun isRequestSuccessfully(): Boolean {
        return this.isRequestSuccessfully
    }

    /**
     * Not written by toJSON, so a client rebuilt from the cache gets it only when aasSync runs.
     */
    var mSDKDeviceID: String? = null
    private var appVars: Hashtable<String, String>
    private var initResult = -1
    private var isRequestSuccessfully = false

    @Throws(HKException::class)
    private fun toJSON(): String {
        try {
            val result = JSONObject()
            val vars = this.appVars
            val vars_json = JSONObject()
            val it = vars.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                vars_json.put(entry.key, entry.value)
            }

            result.put("appVars", vars_json)
            result.put("modified", this.modified)
            result.put("initResult", this.initResult)
            return result.toString()
        } catch (e: JSONException) {
            throw HKException(e)
        }
    }

    companion object {
        /**
         * Serves both as the preferences key and as the IRABK value name that defaultAASLink falls
         * back to.
         */
        private const val MOSDK_AAS_LINK = "mosdk.aas.link"
        private const val MOSDK_AAS_JSON = "mosdk.aas.json"
        private const val MOSDK_NAME = "mosdk"
        private const val MOSDK_AD = "https://ad.adsdk.example/api/"
        private const val R_OK = 0
        /**
         * aasSync treats this ret as "cached data still current" rather than as an error.
         */
        private const val R_DATA_FRESH = -12
        
        private const val mosdk_morlia_appId = "mosdk_morlia_app_id"
        
        @JvmStatic
        fun adInfo(context: Context, space: String, modifiers: Int, width: Int, height: Int): MOAdInfo? {
            try {
                val url: URL
                try {
                    url = URL(MOSDK_AD)
                } catch (e: MalformedURLException) {
                    throw HKException(e)
                }

                return ad(context, url, space, modifiers, width, height)
            } catch (e: HKException) {
                return null
            }
        }

        @JvmStatic
        fun sync(context: Context): MOClient? {
            var client: MOClient? = null
            try {
                // Also persists the resolved link, so later calls reuse it.
                val aas_host: String? = defaultAASLink(context)
                val aas_json: String? = getAASJSON(context)
                var is_connect_aas = false
                if (aas_json != null && aas_json.length != 0) {
                    // Unparsable stored JSON throws here, so client stays null and sync returns
                    // null.
                    client = fromJSON(aas_json)
                    is_connect_aas = true
                }
                val aas_link: URL
                try {
                    aas_link = URL(aas_host)
                } catch (e: MalformedURLException) {
                    throw HKException(e)
                }
                if (!is_connect_aas) {
                    client = authorize(context, aas_link)
                } else {
                    // client is non-null here, because is_connect_aas is set only after fromJSON
                    // returned.
                    client!!.aasSync(context, aas_link)
                }
            } catch (e: HKException) {
                // A cached client is still returned when the refresh fails
            }
            return client
        }

        /**
         * apply updates the in-memory preferences at once, so the sync that follows reads empty
         * values and goes through authorize.
         */
        fun clear(context: Context): MOClient? {
            setAASLink(context, "")
            setAASJSON(context, "")
            return MOClient.Companion.sync(context)
        }

        @Throws(HKException::class)
        fun defaultAASLink(context: Context): String? {
            var result = getAASLink(context)
            if (result == null || (result).length == 0) {
                result = IRABK.shared().getValue(MOSDK_AAS_LINK)
                if (result == null || (result).length == 0) {
                    result = "https://" + IRABK.shared().getmRequestHost() + ":" + IRABK.shared().getmRequestPort()
                }
            }
            // Written back even when already stored, so the first branch wins on later calls.
            setAASLink(context, result)
            return result
        }

        @JvmStatic
        fun hasAASJSON(aContext: Context): Boolean {
            val aas_json = getAASJSON(aContext)
            return aas_json != null && aas_json.length > 0
        }

        /**
         * Missing or empty yields 0; otherwise the string goes to HWUtil.intValue with 0 as its
         * second argument.
         */
        fun getAASChannel(context: Context?): Int {
            val channel = HWUtil.getLocalizedString(context, "mosdk_aas_channel")
            return if (channel == null || channel.isEmpty()) 0 else HWUtil.intValue(channel, 0)
        }

        @Throws(HKException::class)
        private fun authorize(aContext: Context, aas_link: URL): MOClient {
            val deviceID = HWUtil.getDeviceID(aContext)
            if (deviceID == null || deviceID.isEmpty()) {
                throw HKException("Invalid device id")
            }
            val model = "%s,%s,%s,%s-%s".format(
                Build.BRAND ?: "",
                Build.MODEL ?: "",
                Build.VERSION.RELEASE ?: "",
                Locale.getDefault().language,
                Locale.getDefault().country
            )
            val package_info = HWUtil.getPackageInfo(aContext)
            if (package_info == null) {
                throw HKException("Invalid package info")
            }
            val signs = HWUtil.keyHashs(aContext)
            // Zero key hashes and more than one are both rejected.
            if (signs == null || 1 != signs.size) {
                throw HKException("Invalid app signature")
            }
            val key = signs[0]
            // A null key gives a null sign, so no request is made, result stays null and "Can't
            // connect to AAS." is thrown.
            val sign = if (key != null) HWUtil.digest(key) else null
            val params = Hashtable<String, String>()
            params["model"] = model
            params["time"] = "0"
            params["locale"] = IRABK.shared().getSetUpLanguage(aContext)
            var result: String? = null
            if (sign != null) {
                result = post(aas_link, "/platform/config/zzzinit", params, sign, "")
            }

            if (result == null || result.isEmpty()) {
                throw HKException("Can't connect to AAS.")
            } else {
                val client2: MOClient
                try {
                    val json = JSONObject(result)
                    val ret = json.getInt("ret")
                    val error = json.getString("error")
                    if (ret != R_OK) {
                        throw HKException("$ret:$error")
                    }
                    client2 = MOClient.Companion.fromJSON(null, json)
                    client2.isRequestSuccessfully = true
                } catch (e: JSONException) {
                    throw HKException(e)
                }

                // Saved before the device ID is set, which is fine because toJSON does not include
                // it.
                setAASJSON(aContext, client2.toJSON())
                client2.mSDKDeviceID = deviceID
                return client2
            }
        }

        @Throws(HKException::class)
        private fun ad(context: Context, aas_link: URL, space: String?, modifiers: Int, width: Int, height: Int): MOAdInfo {
            val deviceID = HWUtil.getDeviceID(context)
            if (deviceID == null || deviceID.isEmpty()) {
                throw HKException("Invalid device id")
            }
            val model = "%s,%s,%s,%s-%s".format(
                Build.BRAND ?: "",
                Build.MODEL ?: "",
                Build.VERSION.RELEASE ?: "",
                Locale.getDefault().language,
                Locale.getDefault().country
            )
            val dm = context.resources.displayMetrics
            val package_info = HWUtil.getPackageInfo(context)
            if (package_info == null) {
                throw HKException("Invalid package info")
            }
            val signs = HWUtil.keyHashs(context)
            if (signs == null || 1 != signs.size) {
                throw HKException("Invalid app signature")
            }
            val key = signs[0]
            val sign = if (key != null) HWUtil.digest(key) else null
            val channel = getAASChannel(context)
            val params = Hashtable<String, String>()
            params["c"] = "info"
            params["dt"] = "json"
            params["platform"] = "android"
            params["package"] = package_info.packageName
            params["ver_code"] = package_info.versionCode.toString()
            params["ver_name"] = package_info.versionName
            params["device"] = deviceID
            params["model"] = model
            params["channel"] = channel.toString()
            // A null space is sent as an empty string, because Hashtable rejects null values.
            params["s"] = space ?: ""
            params["m"] = modifiers.toString()
            params["w"] = width.toString()
            params["h"] = height.toString()
            params["sw"] = dm.widthPixels.toString()
            params["sh"] = dm.heightPixels.toString()
            params["dpi"] = dm.densityDpi.toString()
            val result = get(aas_link, params, sign.toString(), "")
            if (result == null || result.isEmpty()) {
                throw HKException("Can't connect to ADS.")
            } else {
                return try {
                    val json = JSONObject(result)
                    val ret = json.getInt("result")
                    val error = json.getString("desc")
                    if (ret != R_OK) {
                        throw HKException("$ret:$error")
                    }
                    // Every record field is required; one missing field throws, and adInfo then
                    // returns null.
                    val data = json.getJSONObject("record")
                    val b_modifiers = data.getInt("modifiers")
                    val b_duration = data.getInt("duration")
                    val b_image = data.getString("image")
                    val b_link = data.getString("link")
                    val b_title = data.getString("title")
                    val b_desc = data.getString("desc")
                    val b_width = data.getInt("width")
                    val b_height = data.getInt("height")
                    val b_bg = data.getInt("bgcolor")
                    val b_digest = data.getString("digest")
                    MOAdInfo(b_modifiers, b_duration, b_image, b_link, b_title, b_desc, b_width, b_height, b_bg, b_digest)
                } catch (e: JSONException) {
                    throw HKException(e)
                }

            }
        }

        @Throws(HKException::class)
        private fun fromJSON(str: String): MOClient {
            try {
                val target = JSONObject(str)
                return MOClient.Companion.fromJSON(null, target)
            } catch (e: JSONException) {
                throw HKException(e)
            }

        }

        @Throws(HKException::class)
        private fun fromJSON(_client: MOClient?, _json: JSONObject?): MOClient {
            var client = _client
            var json = _json
            if (json == null) {
                throw HKException("Invalid aas data")
            }
            client = client ?: MOClient()
            try {
                // Fields are read in order: modified, initResult, appVars. For example, a missing
                // initResult leaves modified set and appVars untouched.
                val modified = json.getString("modified")
                client.modified = modified
                client.initResult = json.getInt("initResult")
                val vars_json = json.getJSONObject("appVars")
                val ik = vars_json.keys()
                while (ik.hasNext()) {
                    val name = ik.next()
                    val s = vars_json.getString(name)
                    // Adds to the existing map without removing old keys, which is why a refresh
                    // in aasSync keeps cached keys the server omits.
                    client.appVars.put(name, s)
                }
            } catch (e: JSONException) {
                // Missing fields leave the client partly filled
            }

            return client
        }

        @Throws(HKException::class)
        private fun post(link: URL, path: String, params: Map<String, String>, secret: String, data: String): String? {
            val sign = HWUtil.md5Sign(HashMap<String, String?>(params), secret)
            val host = link.host
            // URL.port is -1 when the link names no port, and that value is passed on as is.
            val port = link.port
            val scheme = link.protocol
            return HWUtil.http_request("POST", "https" == scheme, host, port, path, "", sign)
        }

        @Throws(HKException::class)
        private fun get(link: URL, params: Map<String, String>, secret: String, data: String): String? {
            var path = link.path
            val sign = HWUtil.md5Sign(HashMap<String, String?>(params), secret)
            // Appends the signed string as the query; for example, path "/api/" becomes "/api/?"
            // followed by the signed string.
            path = (path + if (path.indexOf('?') > -1) '&' else '?') + sign
            try {
                // Rebuilds the URL from the link's protocol, host and port plus the extended path.
                return HWUtil.http_request(URL(link.protocol, link.host, link.port, path), "GET", data, true)
            } catch (e: MalformedURLException) {
                throw HKException(e)
            }

        }

        /**
         * null is stored as an empty string, and apply writes to disk in the background.
         */
        private fun setAASLink(aContext: Context, aLink: String?) {
            val prefs = aContext.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(MOSDK_AAS_LINK, aLink ?: "")
            editor.apply()
        }

        /**
         * Never returns null despite its type; an unset entry comes back as an empty string.
         */
        private fun getAASLink(aContext: Context): String? {
            val prefs = aContext.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE)
            var result = prefs.getString(MOSDK_AAS_LINK, "")

            if (result == null || (result).length == 0) {
                result = ""
            }
            return result

        }

        /**
         * Storing an empty string is how clear drops the cache, and hasAASJSON then reports false.
         */
        private fun setAASJSON(aContext: Context, aJson: String?) {
            val prefs = aContext.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(MOSDK_AAS_JSON, aJson ?: "")
            editor.apply()
        }

        /**
         * Like getAASLink, it returns an empty string when nothing is stored.
         */
        private fun getAASJSON(aContext: Context): String? {
            val prefs = aContext.getSharedPreferences(MOSDK_NAME, Context.MODE_PRIVATE)
            var result = prefs.getString(MOSDK_AAS_JSON, "")

            if (result == null || (result).length == 0) {
                result = ""
            }
            return result

        }
    }
}
