/*
 * Stores SDK settings and per-user state in one private SharedPreferences file named by
 * MOSDK_NAME. Every call opens that file again and writes through apply(), so a setter returns
 * before its value reaches disk. The string getters turn a missing or null value into an empty
 * string, so callers test for emptiness rather than null, while the boolean and int getters supply
 * their own defaults. Several keys are built by appending a user ID to a fixed prefix, which gives
 * each user a separate entry. convert copies comma-separated accounts from another preferences
 * file into Plugin and then empties that file.
 */
package com.teldatia.shuduiab.irab.ptkj

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatActivity

import com.teldatia.shuduiab.irab.LTUser

import kotlin.jvm.JvmStatic

class Defaults {

    /**
     * Unlike the other accessors, this setter is on the instance, so writing needs a Defaults
     * object while getOrderID and hasOrderID are called on the companion. A null ID is stored as
     * an empty string, which hasOrderID then reads as no order.
     */
    fun setOrderID(aContext: Context, aID: String?) {
        aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
            .edit().putString(MOSDK_ORDER_ID, aID ?: "").apply()
    }

    companion object {
        /**
         * These strings are the stored key names. Changing one orphans any value already saved
         * under the old name on installed devices.
         */
        private val MOSDK_NAME: String = "mosdk"
        private val MOSDK_APP_NAME: String = "mosdk.app.name"
        private val MOSDK_APP_KEY: String = "mosdk.app.key"
        private val MOSDK_APP_SECRET: String = "mosdk.app.secret"
        private val MOSDK_APP_URI: String = "mosdk.app.uri"
        private val MOSDK_USER_LIST: String = "mosdk.user.list"
        private val MOSDK_USER_LAST: String = "mosdk.user.last"
        private val MOSDK_TERMS_AGREED: String = "mosdk.terms.agreed"
        private val MOSDK_LANGUAGE: String = "mosdk.language"
        private val MOSDK_SET_UP_LANGUAGE: String = "mosdk.setup.language"
        private val MOSDK_ORDER_ID: String = "mosdk.order.id"
        private val MOSDK_DEVICE_ID: String = "mosdk.device.id"
        private val MOSDK_GUEST_ACCOUNT_ID: String = "mosdk.guest.account.id"
        private val MOSDK_hasTriedToGrantAlterPermission: String =
            "MOSDK.hasTriedToGrantAlterPermission"
        private val mosdk_has_unofficial_server_record = "mosdk_has_unofficial_server_record"
        private val mosdk_has_official_server_record = "mosdk_has_offical_server_record"
        /**
         * This is used as a prefix with the user ID appended. For user "42" the key is
         * "mosdk_should_get_pt_record_from_server42".
         */
        private val mosdk_should_get_pt_record_from_server = "mosdk_should_get_pt_record_from_server"
        private val mosdk_game_user_infor = "mosdk_game_user_infor"

        // Moves the accounts of the legacy store into the plugin, then clears that store.
        fun convert(aContext: Context) {
            // The legacy store holds three parallel comma-separated lists whose positions line up:
            // entry i of the uid, user and token lists together form one account.
            val account: SharedPreferences = aContext.getSharedPreferences(
                "morlia_accounts",
                AppCompatActivity.MODE_PRIVATE
            )
            val uid: String = account.getString("account_uid", "") ?: return
            // An empty uid list means there is nothing to migrate, and returning here also leaves
            // the legacy file untouched.
            if (uid.length == 0)
                return
            val userText: String = account.getString("account_user", "")!!
            val tokenText: String = account.getString("account_token", "")!!
            // Example: uids "a,b", users "x,y" and tokens "t1,t2" give LTUser("a","x","t1") and
            // then LTUser("b","y","t2").
            val uids: Array<String> = uid.split(",").toTypedArray()
            val users: Array<String> = userText.split(",").toTypedArray()
            val tokens: Array<String> = tokenText.split(",").toTypedArray()
            val plugin = Plugin.instance()
            var i = 0
            val s = uids.size
            while (i < s) {
                plugin!!.addUser(aContext, LTUser(uids[i], users[i], tokens[i]), false, true, true)
                i += 1
            }
            // Clearing runs only after the loop finishes, so an exception thrown while adding
            // users leaves the legacy data in place.
            val e = account.edit()
            e.clear()
            e.apply()
        }

        fun setLanguage(aContext: Context, aLang: String?) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(MOSDK_LANGUAGE, aLang ?: "").apply()
        }

        fun getLanguage(aContext: Context): String {
            val s: String? = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_LANGUAGE, "")
            return if (s == null || s.isEmpty()) "" else s
        }

        fun setSDkSetUpLanguage(aContext: Context, aLang: String?) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(MOSDK_SET_UP_LANGUAGE, aLang ?: "").apply()
        }

        fun getSDkSetUpLanguage(aContext: Context): String {
            val s: String? = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_SET_UP_LANGUAGE, "")
            return if (s == null || s.isEmpty()) "" else s
        }

        fun setTermsAgreed(aContext: Context, aAgreed: Boolean) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE).edit()
                .putBoolean(
                    MOSDK_TERMS_AGREED,
                    aAgreed
                )
                .apply()
        }

        fun getTermsAgreed(aContext: Context): Boolean {
            return aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getBoolean(MOSDK_TERMS_AGREED, false)
        }

        fun setAppInfo(
            aContext: Context, aName: String?, aKey: String?, aSecret: String?,
            aURI: String?, aOrientation: Int
        ): Boolean {
            // Name and key are required. On rejection nothing is written and false is returned,
            // while a missing secret or URI is stored as an empty string.
            if (aName == null || aName.isEmpty() || aKey == null || aKey.isEmpty()) {
                return false
            }
            val name: String = aName
            val key: String = aKey
            val secret: String = aSecret ?: ""
            val uri: String = aURI ?: ""
            // All four values go through one editor, so they are applied together rather than as
            // separate writes.
            val e =
                aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE).edit()
            e.putString(MOSDK_APP_NAME, name)
            e.putString(MOSDK_APP_KEY, key)
            e.putString(MOSDK_APP_SECRET, secret)
            e.putString(MOSDK_APP_URI, uri)
            e.apply()
            return true
        }

        fun setUserList(aContext: Context, aList: String?) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(MOSDK_USER_LIST, aList ?: "").apply()
        }

        fun getUserList(aContext: Context): String {
            val s: String? = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_USER_LIST, "")
            return if (s == null || s.isEmpty()) "" else s
        }

        fun clearUserList(aContext: Context) {
            // This clears the list by writing an empty string rather than removing the key, and
            // getUserList returns "" in either case.
            setUserList(aContext, "")
        }

        fun setLastUser(aContext: Context, aUser: String?) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(MOSDK_USER_LAST, aUser ?: "").apply()
        }

        fun getLastUser(aContext: Context): String {
            val s: String? = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_USER_LAST, "")
            return if (s == null || s.isEmpty()) "" else s
        }

        fun getOrderID(aContext: Context): String {
            val s: String? = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_ORDER_ID, "")
            return if (s == null || s.isEmpty()) "" else s
        }


        fun hasOrderID(aContext: Context): Boolean {
            // Returns true only when a non-empty order ID is stored, so passing null or "" to
            // setOrderID also counts as no order.
            val s: String = getOrderID(aContext)
            return !s.isEmpty()
        }

        fun setGuestAccountId(aContext: Context, aID: String?) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(MOSDK_GUEST_ACCOUNT_ID, aID ?: "").apply()
        }

        /**
         * Unlike the other string getters, this returns the stored value directly, without the
         * empty check, and its declared type is nullable. The default is "" and setGuestAccountId
         * never stores null.
         */
        fun getGuestAccountId(aContext: Context): String? {
            return aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_GUEST_ACCOUNT_ID, "")
        }


        fun setHasTriedToGrantAlterPermission(aContext: Context, status: Boolean) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit()
                .putBoolean(MOSDK_hasTriedToGrantAlterPermission, status)
                .apply()
        }

        fun getHasTriedToGrantAlterPermissionStatus(aContext: Context): Boolean {
            return aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getBoolean(MOSDK_hasTriedToGrantAlterPermission, false)
        }

        // -1, unknow ; 1 has record ; 0 no record.
        fun setOfficalServerRecordStatus(aContext: Context, aStatus: Int) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit()
                .putInt(mosdk_has_official_server_record, aStatus)
                .apply()
        }

        fun getOfficalServerRecordStatus(aContext: Context): Int {
            return aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getInt(mosdk_has_official_server_record, -1)
        }

        // should get PT record from server.
        fun setShoudGetPtRecordFromServerOfficalServer(aContext: Context, z: Boolean, userID: String) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit()
                .putBoolean(mosdk_should_get_pt_record_from_server + userID, z)
                .apply()
        }

        /**
         * Defaults to true, so a user with no stored flag is treated as needing the fetch until
         * false is saved for that user ID.
         */
        fun getShoudGetPtRecordFromServerOfficalServer(aContext: Context, userId: String): Boolean {
            return aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getBoolean(mosdk_should_get_pt_record_from_server + userId, true)
        }

        @JvmStatic
        fun setDeviceID(aContext: Context, aID: String?) {
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(MOSDK_DEVICE_ID, aID ?: "").apply()
        }

        @JvmStatic
        fun getDeviceID(aContext: Context): String {
            val s: String? = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(MOSDK_DEVICE_ID, "")
            return if (s == null || s.isEmpty()) "" else s
        }

        // GameServer , GameRole

        fun setGameUserInfor(aContext: Context, aServer: String, aRole: String, userID: String) {
            // Server and role are joined with "===" under a key suffixed with the user ID, and
            // getGameUserInfor splits on the same separator.
            aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .edit().putString(mosdk_game_user_infor + userID, aServer + "===" + aRole)
                .apply()
        }

        fun getGameUserInfor(aContext: Context, userId: String): Pair<String, String>? {
            val s = aContext.getSharedPreferences(MOSDK_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(mosdk_game_user_infor + userId, null)
            // A missing or empty entry gives null rather than a pair of empty strings.
            if (s == null || s.isEmpty())
                return null
            val array = s.split("===").toTypedArray()
            // Example: "s1===hero" splits into ["s1","hero"] and returns Pair("s1","hero"). If the
            // server or role itself contains "===", the split gives more than two parts and the
            // result is null.
            if (array.size != 2)
                return null
            return Pair<String, String>(array[0], array[1])
        }
    }
}
