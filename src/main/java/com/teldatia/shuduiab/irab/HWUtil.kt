/*
 * Gathers the shared helpers of an Android app with user accounts: building, signing and sending
 * HTTP requests, deriving a device identifier, looking up resources by name, showing toasts, and
 * validating and converting strings. A request runs from http_request through buildParams, which
 * parses the "k=v&..." text, adds device and app fields from QEHttpHeaders, and passes the JSON
 * through AesUtilForHaiwan.encryptAES into "data" and "message" fields; once the reply is read,
 * buildResponse passes "message" through decryptAES when ret is 0. getDeviceID writes its result
 * into QEHttpHeaders and saves it through Defaults, and buildParams reads that deviceID with !!,
 * so an ID must be set before a request is built. md5Sign and md5Verify both hash getSignSource,
 * which sorts the keys and appends the secret. The only mutable state held here is the last toast
 * and the view-ID counter.
 */
package com.teldatia.shuduiab.irab

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.teldatia.shuduiab.irab.ptkj.Aes.AesUtilForHaiwan
import com.teldatia.shuduiab.irab.ptkj.Defaults
import com.teldatia.shuduiab.irab.ptkj.Rsa.RSAUtilForHaiwan
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Hashtable
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

import javax.net.ssl.HttpsURLConnection

import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object, the toast reference and the view-ID counter below are single process-wide
 * values shared by every caller and thread.
 */
object HWUtil : YQConstants {
    /**
     * Holds the last toast shown so showMessage can cancel it before showing the next one; null
     * until the first message.
     */
    private var gToast: Toast? = null

    /**
     * Form-encodes str in the given charset, so "a b&c" becomes "a+b%26c"; a null or empty input
     * or charset, or a charset name the JVM does not support, yields "" rather than an exception.
     */
    @JvmOverloads
    fun encodeURL(str: String?, enc: String? = "UTF-8"): String {
        if (str == null || str.isEmpty() || enc == null || enc.isEmpty()) {
            return ""
        }

        try {
            return URLEncoder.encode(str, enc)
        } catch (e: UnsupportedEncodingException) {
        }

        return ""
    }

    /**
     * Reverses encodeURL with the same empty-string rules; a malformed escape such as a lone "%"
     * raises IllegalArgumentException from URLDecoder, which is not among the exceptions caught
     * here.
     */
    @JvmOverloads
    fun decodeURL(str: String?, enc: String? = "UTF-8"): String {
        if (str == null || str.isEmpty() || enc == null || enc.isEmpty()) {
            return ""
        }

        try {
            return URLDecoder.decode(str, enc)
        } catch (e: UnsupportedEncodingException) {
        }

        return ""
    }

    /**
     * Accepts only when sign_type is "md5" and sign is 32 hex characters, then recomputes the
     * digest over getSignSource, which leaves sign itself out. The byte comparison is
     * case-sensitive and digest emits lowercase hex, so a sign written with uppercase letters
     * never matches.
     */
    fun md5Verify(params: Map<String, String?>, secretKey: String?): Boolean {
        if ("md5" != params["sign_type"]) {
            return false
        }

        val sign: String? = params["sign"]
        if (!validMD5(sign)) {
            return false
        }

        val expected = digest(getSignSource(params, secretKey))
        return MessageDigest.isEqual(
            sign!!.toByteArray(Charsets.UTF_8),
            expected.toByteArray(Charsets.UTF_8)
        )
    }

    /**
     * Parses the "k=v&..." text with getMapParam, optionally adds the QEHttpHeaders fields,
     * serializes the map to JSON, puts encryptAES of that JSON under RSAUtilForHaiwan's secret
     * into "data" and getENCODEAESSECRET's value into "message". A null header field makes its !!
     * throw NullPointerException, which http_request catches, returning "".
     */
    @Throws(UnsupportedEncodingException::class)
    fun buildParams(paramsString: String?, addHeader: Boolean = true): String {
        if (paramsString == null) {
            return ""
        }

        // 转换成map
        val mapParam = getMapParam(paramsString)

        // Header values overwrite any caller key of the same name, so a caller's "device" is
        // replaced; devicetype and platform both receive getmPlatform().
        if (addHeader) {
            val httpHeader = QEHttpHeaders.instance()
            mapParam["device"] = httpHeader.deviceID!!
            mapParam["verCode"] = httpHeader.versionCode!!
            mapParam["verName"] = httpHeader.versionName!!
            mapParam["packageName"] = httpHeader.pname!!
            mapParam["devicetype"] = httpHeader.getmPlatform()
            mapParam["platform"] = httpHeader.getmPlatform()
        }

        val queryAesString: String = queryAesString(mapParam)
        val aessecret = RSAUtilForHaiwan.getAESSECRET()
        val map: MutableMap<String, String> = Hashtable()

        val encryptAES = AesUtilForHaiwan.encryptAES(queryAesString, aessecret)
        map["data"] = encryptAES
        val encryptRSA = RSAUtilForHaiwan.getENCODEAESSECRET()
        map["message"]= encryptRSA

        // The two values go out without URL encoding, because queryOriginString appends values as
        // they are.
        return queryOriginString(map)
    }

    /**
     * JSONObject over a String map keeps every value a JSON string, e.g. "verCode":"12" stays
     * quoted even though the text is numeric.
     */
    private fun queryAesString(params: MutableMap<String, String>): String {
        return JSONObject(params).toString()
    }

    /**
     * Unlike queryString, encodes only the keys and appends values verbatim, so a value holding
     * "&" or "=" would split when parsed again. Pair order follows the map's iteration order,
     * which for a Hashtable is not insertion order.
     */
    fun queryOriginString(params: Map<String, String>): String {
        val buff = StringBuilder()
        for (key in params.keys) {
            var value: String? = params[key]
            if (value == null) {
                value = ""
            }

            if (buff.isNotEmpty()) {
                buff.append('&')
            }

            buff.append(HWUtil.encodeURL(key))
            buff.append("=")
            buff.append(value)
        }

        return buff.toString()
    }

    // 从请求参数中得到参数map
    fun getMapParam(param: String?): MutableMap<String, String> {
        val map: MutableMap<String, String> = Hashtable()

        val paramList = param!!.split("&")

        for (oneParam in paramList) {
            val list = oneParam.split("=", limit = 2)
            if (list.size == 2) {
                map.put(list[0], list[1])
            } else if (list.size == 1) {
                map.put(list[0], "")
            }
        }
        return map
    }

    // 对返回的信息进行转换
    @Throws(UnsupportedEncodingException::class)
    fun buildResponse(resp: String): String {
        try {
            var json = JSONObject(resp)
            if (json.getInt("ret") == 0) {
                var decryptAES = AesUtilForHaiwan.decryptAES(json.getString("message"), RSAUtilForHaiwan.getAESSECRET())
                return decryptAES
            }

        } catch (e: JSONException) {
            throw HKException(e)
        }
        return resp
    }

    /**
     * Mutates params: sign_type is set first so it becomes part of the signed source, while any
     * earlier sign is skipped by getSignSource and then overwritten. Returns the fully URL-encoded
     * query in the map's iteration order.
     */
    fun md5Sign(params: MutableMap<String, String?> , secretKey: String?): String {
        params["sign_type"] = "md5"
        params["sign"] = digest(getSignSource(params, secretKey))
        return queryString(params)
    }

    /**
     * Encodes both keys and values and turns null values into empty ones, so a="x y" and b=null
     * give "a=x+y&b=" (pair order per the map).
     */
    fun queryString(params: Map<String, String?>): String {
        val buff = StringBuilder()
        for (key in params.keys) {
            var value: String? = params[key]
            if (value == null) {
                value = ""
            }

            if (buff.isNotEmpty()) {
                buff.append('&')
            }

            buff.append(HWUtil.encodeURL(key))
            buff.append("=")
            buff.append(HWUtil.encodeURL(value))
        }

        return buff.toString()
    }

    /**
     * Keys are sorted in String natural order and joined unencoded with "&", skipping only "sign",
     * before the secret is appended. Example: b=2, a=1, sign=f0, sign_type=md5 with secret k gives
     * "a=1&b=2&sign_type=md5&secret=k". A null secret appends the text "null".
     */
    fun getSignSource(params: Map<String, String?>, secretKey: String?): String {
        val keys = params.keys.toTypedArray<String>()
        keys.sort()

        val result = StringBuilder()
        for (key in keys) {
            if ("sign" == key) {
                continue
            }
            var value: String? = params[key]
            if (value == null) {
                value = ""
            }

            result.append(key)
            result.append("=")
            result.append(value)
            result.append('&')
        }

        result.append("secret")
        result.append('=')
        result.append(secretKey)

        return result.toString()
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; true only means the intent was
     * started, and an ActivityNotFoundException from startActivity is not caught here.
     */
    fun openURL(aContext: Context?, aURL: String?): Boolean {
        if (aContext == null ||
            aURL == null ||
            aURL.isEmpty()
        ) {
            return false
        }

        val uri = Uri.parse(aURL)
        val it = Intent()
        it.action = Intent.ACTION_VIEW
        it.setData(uri)
        aContext.startActivity(it)

        return true
    }

    /**
     * Assembles scheme and host, then ":443" when HTTPS, then the URI and "?" plus aCmd when aCmd
     * is non-empty, and sends through the URL overload with isPublish true so the packagename
     * header is added. A malformed result returns "".
     */
    fun http_request(
        aMethod: String?,
        aHttps: Boolean,
        aHost: String?,
        aPort: Int,
        aURI: String?,
        aCmd: String?,
        aData: String?
    ): String {
        val str = StringBuilder()

        str.append(if ((aHttps)) "https://" else "http://")
        str.append(aHost)
        if (aHttps) {
            str.append(":")
            str.append("443")
        }
        str.append(aURI)
        if (aCmd != null && !aCmd.isEmpty()) {
            str.append('?')
            str.append(aCmd)
        }

        try {
            val url = URL(str.toString())
            return http_request(url, aMethod, aData, true)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Sets every request property before connect(), since HttpURLConnection rejects them
     * afterward, writes buildParams(aData) as the body, reads the whole reply and runs it through
     * buildResponse. I/O errors, error statuses (getInputStream throws IOException for them), null
     * header fields and non-JSON replies all end as "".
     */
    fun http_request(aURL: URL?, aMethod: String?, aData: String?, isPublish: Boolean): String {
        if (aURL == null) {
            return ""
        }

        try {
            // A null or empty method defaults to GET.
            val method = if (aMethod == null || aMethod.isEmpty()) "GET" else aMethod

            var url = aURL.toString()

            var http: HttpURLConnection? = null
            // Chooses the connection type by the URL text, so only a URL whose text starts with
            // "https" takes the HTTPS branch.
            if (url.startsWith("https")) {
                try {
                    http = aURL.openConnection() as HttpsURLConnection
                } catch (e: Exception) {
                }
            } else {
                http = aURL.openConnection() as HttpURLConnection
            }

            http!!.setDoOutput(true)
            http.setDoInput(true)
            http.setRequestMethod(method)
            http.setUseCaches(false)
            http.setInstanceFollowRedirects(true)
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            if (isPublish) {
                var header = QEHttpHeaders.instance()
                http.setRequestProperty("packagename", header.pname)
            }
            http.connect()

            // Even a null aData passes through buildParams, which returns "" for null, so no body
            // is written; otherwise the header fields are always added. writeBytes sends only the
            // low eight bits of each char.
            var data = HWUtil.buildParams(aData)

            if (data.isNotEmpty()) {
                var os = DataOutputStream(http.outputStream)
                os.writeBytes(data)
                os.flush()
                os.close()
            }

            var `is` = http.inputStream
            var isr = InputStreamReader(`is`)

            // Reads in 128-char chunks until read returns 0 or -1; a 300-char reply needs at least
            // three reads (128, 128, 44), more if a read returns fewer chars. The reader uses the
            // platform default charset, UTF-8 on Android.
            val buff = 128
            val temp = CharArray(buff)
            val result = StringBuilder()
            while (true) {
                val nbyte = isr.read(temp)
                if (1 > nbyte) {
                    break
                }

                result.append(temp, 0, nbyte)
            }

            val resultDes = result.toString()

            isr.close()
            http.disconnect()

            // Runs after the reader and connection are closed, so buildResponse always sees the
            // complete text.
            return HWUtil.buildResponse(resultDes)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: HKException) {
            // A reply that is not the server's JSON (a proxy's or Wi-Fi login page) is no reply.
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Same request without the packagename header; the body still goes through buildParams.
     */
    fun http_request(aURL: URL?, aMethod: String?, aData: String?): String {
        return http_request(aURL, aMethod, aData, false)
    }

    /**
     * Unlike http_request, sends aData as is and returns the live response stream, which the
     * caller owns and must close; the connection is not disconnected here. Null on I/O errors,
     * including error statuses.
     */
    fun http_request_is(aURL: URL?, aMethod: String?, aData: String?): InputStream? {
        if (aURL == null) {
            return null
        }

        try {
            var method = if (aMethod == null || aMethod.isEmpty()) "GET" else aMethod

            var http = aURL.openConnection() as HttpURLConnection

            http.setDoOutput(true)
            http.setDoInput(true)
            http.setRequestMethod(method)
            http.setUseCaches(false)
            http.setInstanceFollowRedirects(true)
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            http.connect()

            if (aData != null && !aData.isEmpty()) {
                var os = DataOutputStream(http.outputStream)
                os.writeBytes(aData)
                os.flush()
                os.close()
            }

            return http.inputStream
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * MD5 over the UTF-8 bytes, rendered by toHexString as 32 lowercase hex characters; "" only
     * when MD5 is unavailable.
     */
    fun digest(aText: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")

            try {
                val utf = Charset.forName("UTF8")
                md.update(aText.toByteArray(utf))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            return toHexString(md.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Reads TelephonyManager.deviceId; returns "" on API 29 and later, where that call throws
     * SecurityException for ordinary apps, without READ_PHONE_STATE, or when the platform returns
     * null.
     */
    fun getDeviceIdentifier(aContext: Context?): String {
        if (aContext == null) {
            return ""
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }
        // Get the phone manager
        val telephonyManager =
            aContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (ActivityCompat.checkSelfPermission(
                aContext,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        val temp =  telephonyManager.deviceId
        if (temp != null) {
            return temp
        } else {
            return ""
        }
    }

    /**
     * Same gating as getDeviceIdentifier, reading the SIM serial number instead.
     */
    fun getSimSerialNumber(aContext: Context?): String {
        if (aContext == null) {
            return ""
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }

        // Get the phone manager
        val telephonyManager =
            aContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(
                aContext,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }

        val temp =  telephonyManager.simSerialNumber
        if (temp != null) {
            return temp
        } else {
            return ""
        }
    }

    /**
     * API 29 and later give "". From API 23 it scans for an interface named "wlan0"
     * (case-insensitive) and formats its hardware address as uppercase hex pairs joined by ":",
     * e.g. bytes 0x0A, 0xF1 give "0A:F1"; %02X prints a negative byte as its unsigned value. No
     * wlan0, a null address or a SocketException give "". Below 23 it asks WifiManager.
     */
    fun getMacAddress(aContext: Context?): String{
        if (aContext == null) {
            return ""
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val interfaces: Array<NetworkInterface> =
                    Collections.list(NetworkInterface.getNetworkInterfaces()).toTypedArray()
                for (ni: NetworkInterface in interfaces) {
                    if (false == ni.getName().equals("wlan0", true)) continue

                    val mac: ByteArray = ni.getHardwareAddress() ?: return ""
                    val buf = StringBuilder()

                    for (b: Byte in mac) {
                        buf.append(String.format("%02X:", b))
                    }

                    // Drops the trailing ":" left after the last pair; an empty address skips this
                    // and returns "".
                    if (buf.isNotEmpty()) {
                        buf.deleteCharAt(buf.length - 1)
                    }

                    return buf.toString()
                }
            } catch (e: SocketException) {
            }
            return ""
        } else {
            // Get the wifi manager
            val wifiManager: WifiManager =
                aContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val temp = wifiInfo.macAddress
            if (temp != null) {
                return temp
            } else {
                return ""
            }
        }
    }

    /**
     * A new random UUID on every call, so it stays stable only because getDeviceID saves it
     * through Defaults.
     */
    fun getUUID(aContext: Context?): String {
        return UUID.randomUUID().toString();
    }

    /**
     * Play services' getAdvertisingIdInfo blocks and throws IllegalStateException on the main
     * thread, which is not caught here, so call this from a worker thread. Missing Play services
     * or an I/O failure give "", and the !! throws on a null context.
     */
    fun getAdvertisingID(aContext: Context?): String {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(aContext!!) ?: return ""
            return info.id.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } finally {

        }

        return ""
    }

    /**
     * Returns the ID saved through Defaults when present; otherwise tries sources in order and
     * saves the first non-empty one with a prefix naming its source. On API 29 and later:
     * advertising ID ("ad:"), then ANDROID_ID ("android:"); below that: IMEI ("imei:"), SIM serial
     * ("sim:"), MAC ("mac:"); a random UUID ("uuid:") comes last. Each path that returns an ID
     * also stores it in QEHttpHeaders for buildParams.
     */
    fun getDeviceID(aContext: Context): String {
        var deviceId = Defaults.getDeviceID(aContext)
        if (deviceId != null && deviceId.isNotEmpty()) {
            QEHttpHeaders.instance().deviceID = deviceId
            return deviceId
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var temp = getAdvertisingID(aContext)
            if (temp.isNotEmpty()) {
                // An advertising ID beginning with either zero prefix is swapped for a random UUID
                // but is still saved under "ad:".
                if (temp.subSequence(0, 8) == "00000000") {
                    temp = getUUID(aContext)
                } else if (temp.subSequence(0, 9) == "0000-0000") {
                    temp = getUUID(aContext)
                }

                deviceId = "ad:" + temp
                QEHttpHeaders.instance().deviceID = deviceId
                Defaults.setDeviceID(aContext, deviceId)
                return deviceId
            }

            temp = Settings.Secure.getString(aContext.contentResolver, Settings.Secure.ANDROID_ID)
            if (temp != null && temp.isNotEmpty()) {
                deviceId = "android:" + temp
                QEHttpHeaders.instance().deviceID = deviceId
                Defaults.setDeviceID(aContext, deviceId)
                return deviceId
            }
        } else {
            var temp = getDeviceIdentifier(aContext)
            if (temp.isNotEmpty()) {
                deviceId = "imei:" + temp
                QEHttpHeaders.instance().deviceID = deviceId
                Defaults.setDeviceID(aContext, deviceId)
                return deviceId
            }

            // 从sim 卡中读取deviceid
            temp = getSimSerialNumber(aContext)
            if (temp.isNotEmpty()) {
                deviceId = "sim:" + temp
                QEHttpHeaders.instance().deviceID = deviceId
                Defaults.setDeviceID(aContext, deviceId)
                return deviceId
            }

            temp = getMacAddress(aContext)
            if (temp.isNotEmpty()) {
                deviceId = "mac:" + temp
                QEHttpHeaders.instance().deviceID = deviceId
                Defaults.setDeviceID(aContext, deviceId)
                return deviceId
            }
        }

        var temp = getUUID(aContext)
        if (temp.isNotEmpty()) {
            deviceId = "uuid:" + temp
            QEHttpHeaders.instance().deviceID = deviceId
            Defaults.setDeviceID(aContext, deviceId)
            return deviceId
        }

        return ""
    }

    /**
     * PackageInfo for this app with no extra flags, or null when the package manager cannot find
     * the package.
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        try {
            val packageName = context.packageName
            return context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return null
    }

    // Base64-encoded SHA digests of the app's signing signatures
    fun keyHashs(aContext: Context?): Array<String> {
        if (aContext != null) {
            try {
                val info = aContext.packageManager.getPackageInfo(aContext.packageName, PackageManager.GET_SIGNATURES)
                val array: MutableList<String> = ArrayList<String>()
                for (signature in info.signatures) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    array.add(Base64.encodeToString(md.digest(), Base64.NO_WRAP))
                }
                return array.toTypedArray<String>()
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: NoSuchAlgorithmException) {
            }
        }

        return arrayOf<String>()
    }

    /**
     * True only when an active network exists, reports connected and is in state CONNECTED; a null
     * context or no active network gives false.
     */
    fun  isNetworkAvailable(aContext: Context?): Boolean {
        if (aContext == null) {
            return false
        }

        val connectivityManager =
            aContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (connectivityManager != null) {
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                return activeNetworkInfo.state === NetworkInfo.State.CONNECTED
            }
        }
        return false
    }

    /**
     * Resolves a resource ID by name and type in the app's own package; 0 when any argument is
     * null or empty or no resource matches, the same 0 Resources.getIdentifier returns for a miss.
     */
    fun getIdentifier(aContext: Context?, aType: String?, aName: String?): Int {
        var id = 0

        if (aContext != null &&
            aType != null &&
            !aType.isEmpty() &&
            aName != null &&
            !aName.isEmpty()
        ) {
            id = aContext.resources.getIdentifier(aName, aType, aContext.packageName)
        }

        return id
    }

    /**
     * Shortcut for resources of type "id".
     */
    fun getIdentifier(aContext: Context?, aName: String?): Int {
        return getIdentifier(aContext, "id", aName)
    }

    /**
     * "" when the context or name is missing or no string resource has that name.
     */
    fun getLocalizedString(aContext: Context?, aName: String?): String {
        var string = ""

        if (aContext != null && aName != null && !aName.isEmpty()) {
            val resources = aContext.resources

            val id = resources.getIdentifier(aName, "string", aContext.packageName)
            if (id != 0) {
                string = resources.getString(id)
            }
        }

        return string
    }

    /**
     * 0 for a missing context, name or integer resource, so a stored 0 and a missing resource look
     * alike.
     */
    fun getInteger(aContext: Context?, aName: String?): Int {
        var i = 0

        if (aContext != null && aName != null && aName.isNotEmpty()) {
            val resources = aContext.resources

            val id = resources.getIdentifier(aName, "integer", aContext.packageName)
            if (id != 0) {
                i = resources.getInteger(id)
            }
        }

        return i
    }

    /**
     * Formats the looked-up string with aArgs; a missing resource formats "" and yields "".
     * Placeholders outnumbering aArgs make String.format throw MissingFormatArgumentException.
     */
    fun getLocalizedString(aContext: Context?, aName: String?, vararg aArgs: Any?): String {
        var string = getLocalizedString(aContext, aName)

        return String.format(string, *aArgs)
    }

    /**
     * -1 when no color resource has that name; as an ARGB int, -1 is also opaque white, so the two
     * cases look alike to a caller.
     */
    fun getColor(aContext: Context, aName: String?): Int {
        val id = getIdentifier(aContext, "color", aName)
        if (id == 0) {
            return -1
        }

        val resources = aContext.resources
        return resources.getColor(id)
    }

    /**
     * Delegates the lookup to DLImageTool.drawableNamed.
     */
    fun getDrawable(aContext: Context?, aName: String?): Drawable? {
        return DLImageTool.drawableNamed(aContext, aName)
    }

    fun getLayoutIdentifier(aContext: Context?, aName: String?): Int {
        return getIdentifier(aContext, "layout", aName)
    }

    fun getStyleIdentifier(aContext: Context?, aName: String?): Int {
        return getIdentifier(aContext, "style", aName)
    }

    /**
     * Picks the text by account kind in this order: bound third-party account with its bound name,
     * guest, a Facebook ID, a Google ID, then the plain user name. Every branch but guest uses
     * "mosdk_str_account_form_name_ta" with a name and the user ID; "" for a null context or user.
     */
    fun getDisplayName(aContext: Context?, aUser: LTUser?): String {
        if (aContext != null && aUser != null) {
            val userId = aUser.ID
            val userName = aUser.name

            if (aUser.isThirdAccount() && aUser.isThirdAccountBounded()) {
                return getLocalizedString(
                    aContext,
                    "mosdk_str_account_form_name_ta",
                    aUser.getBindAccount(),
                    userId
                )
            } else if (aUser.isGuestAccount()) {
                return getLocalizedString(aContext, "mosdk_str_account_form_name_guest", userId)
            } else if (!aUser.facebookID.isNullOrEmpty()) {
                return getLocalizedString(
                    aContext,
                    "mosdk_str_account_form_name_ta",
                    "Facebook",
                    userId
                )
            } else if (!aUser.googleID.isNullOrEmpty()) {
                return getLocalizedString(
                    aContext,
                    "mosdk_str_account_form_name_ta",
                    "Google",
                    userId
                )
            } else {
                return getLocalizedString(aContext, "mosdk_str_account_form_name_ta", userName, userId)
            }
        }

        return ""
    }

    /**
     * Cancels the previous toast first so repeated messages replace each other instead of queueing
     * up.
     */
    fun showMessage(aContext: Context?, aTitle: String?, aText: String?) {
        if (aContext == null) {
            return
        }

        if (gToast != null) {
            gToast!!.cancel()
        }

        gToast = Toast.makeText(aContext, aText, Toast.LENGTH_SHORT)
        gToast!!.show()
    }

    /**
     * In the BS variants the arguments are resource names resolved through getLocalizedString; the
     * plain variants show aText as given.
     */
    fun showMessageBS(aContext: Context?, aTitle: String?, aText: String?) {
        showMessage(aContext, getLocalizedString(aContext, aTitle), getLocalizedString(aContext, aText))
    }

    fun infoMessage(aContext: Context?, aText: String?) {
        showMessage(aContext, getLocalizedString(aContext, "mosdk_str_alert_info"), aText)
    }

    fun infoMessageBS(aContext: Context?, aText: String?) {
        showMessage(aContext, getLocalizedString(aContext, "mosdk_str_alert_info"), getLocalizedString(aContext, aText))
    }

    fun infoMessageBS(aContext: Context?, aFmt: String?, vararg aArgs: Any?) {
        showMessage(
            aContext,
            getLocalizedString(aContext, "mosdk_str_alert_info"),
            getLocalizedString(aContext, aFmt, *aArgs)
        )
    }

    fun warningMessage(aContext: Context?, aText: String?) {
        showMessage(aContext, getLocalizedString(aContext, "mosdk_str_alert_warning"), aText)
    }

    fun warningMessageBS(aContext: Context?, aText: String?) {
        showMessage(
            aContext, getLocalizedString(
                aContext,
                "mosdk_str_alert_warning"
            ), getLocalizedString(aContext, aText)
        )
    }

    fun warningMessageBS(aContext: Context?, aFmt: String?, vararg aArgs: Any) {
        showMessage(
            aContext,
            getLocalizedString(aContext, "mosdk_str_alert_warning"),
            getLocalizedString(aContext, aFmt, *aArgs)
        )
    }

    fun errorMessage(aContext: Context?, aText: String?) {
        showMessage(aContext, getLocalizedString(aContext, "mosdk_str_alert_error"), aText)
    }

    fun errorMessageBS(aContext: Context?, aText: String?) {
        showMessage(
            aContext, getLocalizedString(aContext, "mosdk_str_alert_error"),
            getLocalizedString(aContext, aText)
        )
    }

    fun errorMessageBSWithCode(aContext: Context?, errorCode: Int) {
        showMessage(
            aContext, getLocalizedString(aContext, "mosdk_str_alert_error"),
            getLocalizedMessageWithErrorCode(aContext, errorCode)
        )
    }

    /**
     * Looks up "mosdk_" plus the code, so 1002 gives "mosdk_1002"; a missing resource, or text
     * still starting with "mosdk_", falls back to "mosdk_unkown_server_error_code".
     */
    fun getLocalizedMessageWithErrorCode(aContext: Context?, code: Int): String {
        var message = getLocalizedString(aContext, StringBuffer("mosdk_").append(code.toString()).toString())

        if (message.isNullOrEmpty() || message.startsWith("mosdk_")) {
            message = getLocalizedString(aContext, "mosdk_unkown_server_error_code")
        }

        return message
    }

    fun errorMessageBS(aContext: Context?, aFmt: String?, vararg aArgs: Any?) {
        showMessage(
            aContext, getLocalizedString(aContext, "mosdk_str_alert_error"),
            getLocalizedString(aContext, aFmt, *aArgs)
        )
    }

    /**
     * UNSPECIFIED in both dimensions lets the view report the size it wants; read measuredWidth
     * and measuredHeight afterward.
     */
    fun measure(view: View?) {
        if (view == null) {
            return
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }

    /**
     * Loads the class by name and calls its no-argument constructor; any failure, such as an
     * unknown class or no accessible constructor, returns null.
     */
    fun newInstance(aClassName: String?, aSuperclass: Class<*>?): Any? {
        var ret: Any? = null

        if (aClassName != null && !aClassName.isEmpty()
        ) {
            try {
                val cls: Class<*>? = Class.forName(aClassName)
                ret = cls!!.newInstance()
            } catch (e: Exception) {
            }
        }

        return ret
    }

    fun matches(aStr: String?, aRegex: String): Boolean = aStr.matches(aRegex)

    /**
     * Needs a letter or underscore followed by one or more word characters, so the minimum length
     * is 2: "a" fails, "a1" and "_x" pass.
     */
    fun validName(aStr: String?): Boolean {
        return if (aStr != null && !aStr.isEmpty()) matches(aStr, "^([a-zA-Z_])([\\w_]+)$") else false
    }

    /**
     * Also bounds the length with both ends inclusive, so aMin 3 and aMax 5 reject "ab" and accept
     * "abc".
     */
    fun validName(aStr: String?, aMin: Int, aMax: Int): Boolean {
        var ret = false

        if (aStr != null && !aStr.isEmpty()) {
            val len = aStr.length
            if (aMin <= len &&
                aMax >= len &&
                matches(aStr, "^([a-zA-Z_])([\\w_]+)$")
            ) {
                ret = true
            }
        }

        return ret
    }


    /**
     * ASCII letters and digits only, at least one character.
     */
    fun validUser(aUser: String?): Boolean {
        return if (aUser != null && !aUser.isEmpty()) matches(aUser, "^[A-Za-z0-9]+$") else false
    }

    fun validCheckNumber(s: String?): Boolean {
        return ((s != null) && !s.isEmpty())
    }

    fun validUserId(aId: String?): Boolean {
        return ((aId != null) && !aId.isEmpty())
    }

    fun validEmail(aStr: String?): Boolean {
        return if (aStr != null && !aStr.isEmpty()) matches(
            aStr,
            "^([0-9a-zA-Z_\\-\\.]+)@(([0-9a-zA-Z\\-]+\\.)+[a-zA-Z]{2,4})$"
        ) else false
    }

    fun validPhoneNumber(aStr: String?): Boolean {
        return ((aStr != null) && !aStr.isEmpty())
    }

    fun validPhoneCode(aStr: String?): Boolean {
        return ((aStr != null) && !aStr.isEmpty())
    }

    /**
     * Exactly 32 hex digits of either case, the length of an MD5 hex digest.
     */
    fun validMD5(str: String?): Boolean {
        return str != null && !str.isEmpty() &&
                32 == str.length && matches(str, "^([0-9a-fA-F]+)$")
    }

    /**
     * Same 32-hex-digit rule as validMD5 and validKey.
     */
    fun validPassword(aStr: String?): Boolean {
        return ((aStr != null) && !aStr.isEmpty() && (32 == aStr.length) && matches(aStr, "^([0-9a-fA-F]+)$"))
    }

    /**
     * Only a length check: 6 or more characters of any kind.
     */
    fun validPasswordLevel(aStr: String?): Boolean {
        return ((aStr != null) && !aStr.isEmpty() && (6 <= aStr.length))
    }

    fun validKey(aStr: String?): Boolean {
        return ((aStr != null) && !aStr.isEmpty() && (32 == aStr.length) && matches(aStr, "^([0-9a-fA-F]+)$"))
    }

    /**
     * Exactly 32 ASCII letters or digits.
     */
    fun validPhrase(aStr: String?): Boolean {
        return ((aStr != null) && !aStr.isEmpty() && (32 == aStr.length) && matches(aStr, "^([0-9a-zA-Z]+)$"))
    }

    /**
     * Hex digits of exactly aLength characters; aLength 0 never passes because empty input is
     * rejected first.
     */
    fun validKey(aStr: String?, aLength: Int): Boolean {
        return ((aStr != null) && !aStr.isEmpty() && (aLength == aStr.length) && matches(
            aStr,
            "^([0-9a-fA-F]+)$"
        ))
    }

    /**
     * Lowercase digits, so toHexString and digest always emit lowercase hex.
     */
    val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    )

    /**
     * Two characters per byte, high nibble first; the masks undo sign extension, so byte -91
     * (0xA5) gives 'a' then '5'.
     */
    fun toHexString(aBytes: ByteArray): String {
        val hex = StringBuilder(2 * aBytes.size)

        for (b in aBytes) {
            var h = (b.toInt() and 0xf0) ushr 4
            hex.append(HEX_DIGITS[h])

            h = b.toInt() and 0x0f
            hex.append(HEX_DIGITS[h])
        }

        return hex.toString()
    }

    /**
     * Only ASCII '0' to '9'; a sign, a space or a non-ASCII digit gives false, as does null or "".
     */
    fun isDigits(aStr: String?): Boolean {
        if (aStr == null || aStr.isEmpty()) {
            return false
        }

        val len = aStr.length

        for (i in 0 until len) {
            val ch = aStr[i]

            if ('0' > ch || '9' < ch) {
                return false
            }
        }

        return true
    }

    /**
     * Falls back to aDefault on null, "", non-numeric text or a value outside Int such as
     * "2147483648"; parseInt accepts a leading "+" or "-".
     */
    fun intValue(aStr: String?, aDefault: Int): Int {
        if (aStr == null || aStr.isEmpty()) {
            return aDefault
        }

        try {
            return Integer.parseInt(aStr)
        } catch (e: NumberFormatException) {
        }

        return aDefault
    }

    /**
     * aTime is epoch milliseconds, printed in GMT rather than local time; a fresh formatter per
     * call means no instance is shared between threads.
     */
    fun formatTime(aTime: Long): String {
        @SuppressLint("SimpleDateFormat") val sdf =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return sdf.format(Date(aTime))
    }

    /**
     * Starts at 1, so the first ID handed out is 1 and 0 is never returned.
     */
    private val sNextGeneratedId = AtomicInteger(1)

    /**
     * The compare-and-set retry loop hands each value to one caller only, even across threads,
     * until the counter wraps; at 0x00FFFFFF the call returns that value and the next one starts
     * again at 1.
     */
    fun generateViewId(): Int {
        while (true) {
            val result = sNextGeneratedId.get()
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            var newValue = result + 1
            if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result
            }
        }
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    fun dip2px(context: Context, dpValue: Float): Int {
        // Rounds half up for positive values: with density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1,
        // truncated to 21 px.
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // The inverse with the same rounding: 21 px at density 2.0 gives 10.5 + 0.5 = 11 dp.
        return (pxValue / scale + 0.5f).toInt()
    }
}
