/*
 * Connects the Facebook SDK to the IRABK host in three roles: it is a host plugin that reads
 * Facebook settings and registers a Share object, a login provider built on LoginManager, and an
 * event listener that reports purchases to AppEventsLogger. pluginInit must run first, since it
 * registers the login provider, checks the config, starts the SDK and finally subscribes to
 * events. authInit then needs an Activity; it creates the CallbackManager and tries to restore a
 * session silently. authLogin either reuses the current token or starts the login screen, and that
 * result comes back through pluginActivityResult to onSuccess, onCancel or onError. Every login
 * path fills mId and mToken and sets mEmail to an empty string, reports to mListener, and the
 * authUser getters return these values.
 */
package com.teldatia.shuduiab.irab.facebook

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.LoginStatusCallback
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.teldatia.shuduiab.irab.BKProduct
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.KHAuth
import com.teldatia.shuduiab.irab.KHAuthListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.QDShareType
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError

import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap
import java.util.Vector

class Plugin : YQConstants, LMPlugin, KHAuth, FacebookCallback<LoginResult>, KGEventListener {

    companion object {
        const val TITLE_LIKE = "mosdk_facebook_t_like"
        const val TITLE_LIKE_REACHED = "mosdk_facebook_t_like_reached"
        const val TITLE_LIKE_UNREACH = "mosdk_facebook_t_like_unreach"
        const val TITLE_INVITE = "mosdk_facebook_t_invite"
        const val TITLE_SHARE = "mosdk_facebook_t_share"
        const val TITLE_LIKE_REWARD = "mosdk_facebook_t_like_reward"
        const val TITLE_INVITE_NUM = "mosdk_facebook_t_invite_num"
        const val TEXT_INVITE_PB = "mosdk_facebook_txt_invite_pb"
        const val TEXT_INVITE_DESC = "mosdk_facebook_txt_invite_desc"
        const val TITLE_INVITE_BTN = "mosdk_facebook_t_invite_btn"
        const val TITLE_SHARE_BTN = "mosdk_facebook_t_share_btn"
        const val TITLE_ACT_DESC = "mosdk_facebook_t_act_desc"
        const val TEXT_ACT_DESC_SHARE = "mosdk_facebook_txt_act_desc_share"
        const val TEXT_ACT_DESC_LIKE = "mosdk_facebook_txt_act_desc_like"
        const val TEXT_ACT_DESC_INVITE = "mosdk_facebook_txt_act_desc_invite"
        const val TEXT_SUCCESS = "mosdk_facebook_txt_success"
        const val TEXT_ERROR = "mosdk_facebook_txt_error"
        const val TEXT_CANCEL = "mosdk_facebook_txt_cancel"
        const val TITLE_Like_BTN = "mosdk_model_like_buttonword"


        const val mosdk_activity_type = "mosdk_activity_type"

        const val mosdk_like_image_url = "mosdk_model_like_image"
        const val mosdk_model1_reward_btn_title = "mosdk_model_model1_buttonword"
        const val mosdk_model2_reward_btn_title = "mosdk_model_model2_buttonword"
        const val mosdk_model3_reward_btn_title = "mosdk_model_model3_buttonword"
        const val mosdk_model1_title = "mosdk_model_model1_title"
        const val mosdk_model2_title = "mosdk_model_model2_title"
        const val mosdk_model3_title = "mosdk_model_model3_title"
        const val mosdk_model1_mark = "mosdk_model_model1_mark"
        const val mosdk_model1_activity_describe = "mosdk_model_model1_describe"
        const val mosdk_model2_activity_describe = "mosdk_model_model2_describe"
        const val mosdk_model3_activity_describe = "mosdk_model_model3_describe"
        const val mosdk_model1_image_url = "mosdk_model_model1_image"
        const val mosdk_model2_image_url = "mosdk_model_model2_image"
        const val mosdk_model3_image_url = "mosdk_model_model3_image"

        const val mosdk_model1_activity_link = "mosdk_model_model1_link"
        const val mosdk_model2_activity_link = "mosdk_model_model2_link"
        const val mosdk_model3_activity_link = "mosdk_model_model3_link"

        const val mosdk_model1_activityId = "mosdk_model_model1_activityId"
        const val mosdk_model2_activityId = "mosdk_model_model2_activityId"
        const val mosdk_model3_activityId = "mosdk_model_model3_activityId"

        const val mosdk_share_image_url = "mosdk_model_share_image"


        /**
         * Set in the init block, so instance() returns the most recently constructed Plugin, or
         * null before any is built.
         */
        private var gInstance: Plugin? = null

        @JvmStatic
        fun instance(): Plugin? {
            return gInstance
        }
    }

    /**
     * Set only after every config value has passed and the SDK has started; eventTriggered ignores
     * events until then.
     */
    private var mInited = false
    /**
     * Created by authInit and cleared by pluginDestroy; authInited reports whether it exists, and
     * pluginActivityResult forwards results to it only when it is non-null.
     */
    private var mManager: CallbackManager? = null
    private var mListener: KHAuthListener? = null

    /**
     * Null until a login path succeeds, and an empty string after authLogout; authLogined treats
     * both as logged out.
     */
    private var mId: String? = null
    private var mToken: String? = null
    private var mEmail: String? = null
    /**
     * Default read permissions used by authLogin when the caller passes none; it always starts
     * with "public_profile", and pluginInit adds to it.
     */
    private val permissions: Vector<String>
    private val mShare: Share

    /**
     * The public app and share properties stay null until pluginInit reads their config values.
     */
    var appId: String? = null
        private set
    var appName: String? = null
        private set
    var appLink: String? = null
        private set
    var inviteMessage: String? = null
        private set

    var shareTitle: String? = null
        private set
    var shareMessage: String? = null
        private set
    var shareImage: String? = null
        private set
    var shareURL: String? = null
        private set

    init {
        gInstance = this
        this.permissions = Vector()
        this.permissions.addElement("public_profile")
        this.mShare = Share()
    }

    override fun pluginInit(aContext: Context?): Boolean {
        // Repeat calls return true at once, without reading the config again.
        if (this.mInited) {
            return true
        } else if (aContext == null) {
            return false
        }

        val s = IRABK.shared()
        // This comparison of two literals is always false, so the addAuth branch always runs, and
        // a refused registration fails the whole init.
        val delay = "N" == "Y"
        if (!delay && !s.addAuth(this)) {
            return false
        }

        val appId = s.getValue("mosdk_facebook_app_id")
        // Each required config key must be present and non-empty, or init returns false at that
        // point. The share fields are assigned as each check passes, so a failure partway leaves
        // the earlier ones set.
        if (appId == null || appId.isEmpty()) {
            return false
        }

        val name = s.getValue("mosdk_facebook_app_name")
        if (name == null || name.isEmpty()) {
            return false
        }

        val perms = s.getValue("mosdk_facebook_permissions")
        if (perms != null && perms.isNotEmpty()) {
            // Entries are split on ';', and empty or repeated entries are skipped. For example,
            // "email;;public_profile;user_friends" turns the list into public_profile, email,
            // user_friends.
            val p = perms.split(";")
            val vs = this.permissions
            for (entry in p) {
                if (!entry.isEmpty() && !vs.contains(entry)) {
                    vs.addElement(entry)
                }
            }
        }

        val link = s.getValue("mosdk_facebook_app_link")
        if (link == null || link.isEmpty()) {
            return false
        }

        val title = s.getValue("mosdk_facebook_share_title")
        if (title == null || title.isEmpty()) {
            return false
        }
        this.shareTitle = title

        val msg = s.getValue("mosdk_facebook_share_msg")
        if (msg == null || msg.isEmpty()) {
            return false
        }
        this.shareMessage = msg

        val img = s.getValue("mosdk_facebook_share_img")
        if (img == null || img.isEmpty()) {
            return false
        }
        this.shareImage = img

        val url = s.getValue("mosdk_facebook_share_url")
        if (url == null || url.isEmpty()) {
            return false
        }
        this.shareURL = url

        val inviteMessage = s.getValue("mosdk_facebook_invite_msg")
        if (inviteMessage == null || inviteMessage.isEmpty()) {
            return false
        }

        this.inviteMessage = inviteMessage

        // The SDK is started only after every config value has passed, so a bad config never
        // leaves it half set up.
        val app = aContext.applicationContext as Application
        FacebookSdk.setApplicationId(appId)
        FacebookSdk.setApplicationName(name)
        FacebookSdk.sdkInitialize(aContext)
        AppEventsLogger.activateApp(app)

        this.appId = appId
        this.appName = name
        this.appLink = link
        this.mInited = true

        val share = this.mShare
        val args = HashMap<String, Any>()
        args["arg.context"] = aContext
        // The Share object receives the context under "arg.context" and must then be accepted by
        // the host as the Facebook share handler before init can succeed.
        if (!share.init(args)) {
            return false
        }

        if (!s.setShare(QDShareType.Facebook, share)) {
            return false
        }

        // Subscribing to events comes last, so billing events arrive only after setup has
        // finished.
        return this.init()
    }

    override fun pluginDestroy() {
        // Once mManager is dropped, authInited returns false and activity results are no longer
        // passed on for login.
        if (this.mManager != null) {
            this.mManager = null
        }

        val s = IRABK.shared()
        s.removeAuth(this)
        s.removeListener(this)
    }

    override fun pluginOnDestroy(aContext: Context?) {
        val share = this.mShare
        share?.destroyApp()
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        var ret = false

        // these request codes are not passed on to the share or login handlers
        if (YQConstants.mosdk_google_PURCHASE_REQUEST_CODE != aRequestCode
                && YQConstants.mosdk_google_plugin_ptActivityReturnCode != aRequestCode
                && YQConstants.mosdk_google_REQUEST_GOOGLE_SIGN_IN != aRequestCode) {
            // Both handlers see the result, and it counts as taken when either takes it. Login
            // results reach onSuccess, onCancel or onError only through this forwarding to mManager.
            val manager = this.mManager
            val share = this.mShare
            if (share != null) {
                ret = share.onActivityResult(aRequestCode, aResultCode, aData)
            }

            if (manager != null) {
                ret = manager.onActivityResult(aRequestCode, aResultCode, aData) || ret
            }
        }

        return ret
    }

    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.facebook.Plugin"
    }

    override fun pluginName(): String {
        return "Facebook SDK"
    }

    override fun pluginVersion(): String {
        return "4.5.1"
    }

    override fun pluginInVersion(): String {
        return "1.0.10005"
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun authId(): String {
        return "auth.facebook"
    }

    override fun authName(): String {
        return "mosdk_facebook_str_title"
    }

    /**
     * Returns the name of an icon resource for the requested size, or an empty string when the
     * size is null.
     */
    override fun authIcon(aSize: KHAuth.SIZE?): String {
        var ret = ""
        if (aSize != null) {
            when (aSize) {
                KHAuth.SIZE.SMALL -> {
                    ret = "mosdk_facebook_icon_48"
                }
                KHAuth.SIZE.MIDDLE -> {
                    ret = "mosdk_facebook_icon_96"
                }
                KHAuth.SIZE.LARGE -> {
                    ret = "mosdk_facebook_icon_120"
                }
            }
        }

        return ret
    }

    override fun authVersion(): String {
        return "1.0.10001"
    }

    override fun authInit(aArgs: Map<String, Any?>?): Boolean {
        if (aArgs == null) {
            return false
        }

        // The manager is created and registered with LoginManager before the activity is checked,
        // so authInited returns true even when this call then returns false for a missing
        // activity.
        val manager = CallbackManager.Factory.create()
        this.mManager = manager

        val login = LoginManager.getInstance()
        login.registerCallback(manager, this)

        val aActivity = aArgs["arg.activity"]
        if (aActivity == null || aActivity !is Activity) {
            return false
        }

        // Tries to restore a session without showing the login screen. Only a non-expired token is
        // stored and reported as a login success; a failure or an error leaves the state unchanged
        // and nothing is reported.
        login.retrieveLoginStatus(aActivity, object : LoginStatusCallback {
            override fun onCompleted(token: AccessToken?) {
                if (token == null || token.isExpired) {
                    return
                }

                this@Plugin.mId = token.userId
                this@Plugin.mToken = token.token
                this@Plugin.mEmail = ""

                val listener = this@Plugin.mListener
                listener?.authLoginSuccess(this@Plugin)
            }

            override fun onFailure() {

            }

            override fun onError(exception: Exception?) {

            }
        })

        return true
    }

    override fun authInited(): Boolean {
        return this.mManager != null
    }

    override fun authDestroy() {

    }

    override fun getAuthListener(): KHAuthListener? {
        return this.mListener
    }

    override fun setAuthListener(value: KHAuthListener?) {
        this.mListener = value
    }

    override fun authLogin(aArgs: Map<String, Any?>?) {
        val permissions = Vector<String>()

        val listener = this.mListener
        // With no listener set, the login attempt is dropped without any callback.
        if (listener == null) {
            return
        }

        var activity: Any? = null
        if (aArgs != null) {
            activity = aArgs["arg.activity"]
        }

        if (activity == null || activity !is Activity) {
            val error = ZRError(ZRError.MOERROR_ARGS_ERROR, "Invalid activity")
            listener.authLoginFailure(this, error)
            return
        }

        var permsValid = true
        var requested: Any? = null
        if (aArgs != null) {
            requested = aArgs["arg.permissions"]
        }

        // Without "arg.permissions" the default list is used. An Array value supplies its
        // non-empty entries, so ["email", ""] gives [email]. A value that is not an array, or an
        // array with no usable entries, is reported as "Invalid permissions".
        if (requested == null) {
            permissions.addAll(this.permissions)
        } else if (requested !is Array<*>) {
            permsValid = false
        } else {
            for (element in requested) {
                // Each element must be a String; any other element makes this cast throw instead
                // of reporting a failure.
                val permission = element as String
                if (!permission.isEmpty()) {
                    permissions.add(permission)
                }
            }

            if (permissions.isEmpty()) {
                permsValid = false
            }
        }

        if (!permsValid) {
            val error = ZRError(ZRError.MOERROR_ARGS_ERROR, "Invalid permissions")
            listener.authLoginFailure(this, error)
            return
        }

        val token = AccessToken.getCurrentAccessToken()
        // With no token, or an expired one, the login screen opens. Its result arrives later in
        // onSuccess, onCancel or onError by way of pluginActivityResult, so nothing is reported
        // here.
        if (token == null || token.isExpired) {
            val login = LoginManager.getInstance()
            login.logInWithReadPermissions(activity, permissions)
            return
        }

        // A current, non-expired token is reused, and success is reported straight away without
        // opening the login screen.
        if (token != null) {
            this.mId = token.userId
            this.mToken = token.token
            this.mEmail = ""

            listener.authLoginSuccess(this)
        }
    }

    override fun authLogout() {
        val login = LoginManager.getInstance()
        login.logOut()

        // The values are cleared to empty strings rather than null, so authLogined becomes false
        // and the getters below return "" instead of throwing.
        this.mId = ""
        this.mToken = ""
        this.mEmail = ""

        val listener = this.mListener
        if (listener == null) {
            return
        }

        listener.authLogoutSuccess(this)
    }

    override fun authLogined(): Boolean {
        // A user counts as logged in only when mId is non-null and non-empty.
        return this.mId != null && !this.mId!!.isEmpty()
    }

    override fun authUserId(): String {
        // These getters force non-null values, so calling them before any login path has run
        // throws a NullPointerException.
        return this.mId!!
    }

    override fun authUserToken(): String {
        return this.mToken!!
    }

    override fun authUserEmail(): String {
        return this.mEmail!!
    }

    // callback

    override fun onSuccess(aResult: LoginResult) {
        // With no listener, the method returns before storing the token, so this login result is
        // lost.
        val listener = this.mListener
        if (listener == null) {
            return
        }

        val token = aResult.accessToken
        this@Plugin.mId = token.userId
        this@Plugin.mToken = token.token
        this@Plugin.mEmail = ""

        listener.authLoginSuccess(this)
    }

    override fun onCancel() {
        val listener = this.mListener
        if (listener == null) {
            return
        }

        listener.authLoginCancelled(this)
    }

    override fun onError(aException: FacebookException) {
        // The exception text is passed on as the message of an internal-error ZRError.
        val msg = aException.toString()

        val listener = this.mListener
        if (listener == null) {
            return
        }

        val error = ZRError(ZRError.MOERROR_INTERNAL_ERROR, msg)
        listener.authLoginFailure(this, error)
    }

    // event listener

    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        // Events are handled only after pluginInit has fully finished, and only when the event has
        // a name.
        if (!mInited || aEvent == null) {
            return false
        }

        val eventName = aEvent.name
        if (eventName == null || eventName.isEmpty()) {
            return false
        }

        when (eventName) {
            "event.platform.billing.start" -> {
                return false
            }
            "event.platform.billing.end" -> {
                // A purchase is logged only when the event carries a BKProduct under "arg.product"
                // and a Context under "arg.context"; otherwise nothing is logged.
                val product = aEvent["arg.product"]
                if (product == null || product !is BKProduct) {
                    return false
                }

                val context = aEvent["arg.context"]
                if (context == null || context !is Context) {
                    return false
                }

                val realBKProduct: BKProduct = product
                var type = realBKProduct.type
                var currency = realBKProduct.currencyCode
                var amount = realBKProduct.floatP

                // For type "e", the amount is the product's micros value multiplied by
                // BKProduct.EX_MC_PT_USD and is logged in USD. For other types, the product's own
                // currency code and floatP are used.
                if ("e" == type) {
                    currency = "USD"
                    amount = realBKProduct.pAmountMicros * BKProduct.EX_MC_PT_USD
                }

                val logger = AppEventsLogger.newLogger(context)
                // Currency.getInstance throws on a code it does not recognise, so the currency
                // code must be a valid ISO 4217 code.
                logger.logPurchase(BigDecimal.valueOf(amount.toDouble()), Currency.getInstance(currency))
            }

            else -> {
                return false
            }
        }

        // Every path returns false, including the one that logs a purchase.
        return false
    }

    /**
     * Subscribes this object to IRABK events; pluginDestroy removes it again with removeListener.
     */
    private fun init(): Boolean {
        val irab = IRABK.shared()
        irab.addListener(this)
        return true
    }
}
