/*
 * Provides Google sign-in as an IRABK auth provider and wires Google Play billing into the SDK.
 * pluginInit registers the auth, initialises the Billing instance with the configured public key
 * and subscribes to events. authInit then builds a GoogleApiClient bound to a FragmentActivity,
 * which authLogin and authLogout require. Sign-in is started with startActivityForResult and
 * finished in pluginActivityResult, which gives billing the first look at every result before
 * checking the sign-in request code. The account id, ID token and email are kept from a successful
 * sign-in and cleared by the sign-out callback in onResult, and the two pre-registration reward
 * events are passed on to billing.
 */
package com.teldatia.shuduiab.irab.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.KHAuth
import com.teldatia.shuduiab.irab.KHAuthListener
import com.teldatia.shuduiab.irab.KHBillingType
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError

/**
 * googlePlay登录授权插件
 */
class Plugin() : YQConstants, LMPlugin, KHAuth, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, KGEventListener {
    /**
     * Receives every login and logout outcome; authLogin and authLogout do nothing while it is
     * null.
     */
    private var authListener: KHAuthListener? = null
    override fun setAuthListener(aAuthListener: KHAuthListener?) { authListener = aAuthListener }
    override fun getAuthListener(): KHAuthListener? = authListener

    private var authEnabled = false
    /**
     * Built by authInit; while it is null, sign-in and sign-out report an internal error.
     */
    private var mClient: GoogleApiClient? = null
    private var mInited = false
    /**
     * These three stay empty until a sign-in succeeds and are reset to empty after sign-out.
     */
    private var mId: String? = ""
    private var mToken: String? = ""
    private var mEmail: String? = ""
    /**
     * One Billing for the plugin's life, set up in pluginInit and torn down in pluginDestroy.
     */
    private val mBilling = Billing(null, false)

    override fun authId(): String {
        return "auth.google"
    }

    override fun authName(): String {
        return "mosdk_google_str_title"
    }

    override fun authVersion(): String {
        return "1.0.10001"
    }

    /**
     * Returns true only when params hold a FragmentActivity under arg.fragment.activity; a null
     * map, a missing key or another type gives false and leaves mClient as it was.
     */
    override fun authInit(aParams: Map<String, Any?>?): Boolean {
        return aParams?.let {
            val activity = aParams["arg.fragment.activity"]

            activity?.let {
                if(activity is FragmentActivity) {
                    val opts = GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestId()
                            .build()

                    // enableAutoManage ties connecting and disconnecting to the activity's
                    // lifecycle and sends connection failures to onConnectionFailed.
                    mClient = GoogleApiClient
                            .Builder(activity)
                            .enableAutoManage(activity, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, opts)
                            .build()

                    true
                } else {
                    false
                }
            } ?: false
        } ?: false
    }

    override fun authDestroy() {}

    override fun authInited(): Boolean {
        return mClient != null
    }

    override fun authLogined(): Boolean {
        return false
    }

    override fun authLogin(aParams: Map<String, Any?>?) {
        if(authListener == null) {
            return
        }

        // aParams must be non-null. A value that is not a FragmentActivity reports 100103.
        val activityParam = aParams!!["arg.fragment.activity"]
        if(activityParam is FragmentActivity) {
            val activity = activityParam

            // A FragmentActivity was given, but authInit has not built a client yet.
            if (mClient == null) {
                val error = ZRError(ZRError.MOERROR_INTERNAL_ERROR, "GoogleClient is not inited")

                (authListener as KHAuthListener).authLoginFailure(this, error)

                return
            }

            val intent = Auth.GoogleSignInApi.getSignInIntent(mClient)

            // The result comes back through pluginActivityResult under REQUEST_GOOGLE_SIGN_IN.
            activity.startActivityForResult(intent, REQUEST_GOOGLE_SIGN_IN)
        } else {
            val error = ZRError(ZRError.MOERROR_ARGS_ERROR, "Invalid activity")

            (authListener as KHAuthListener).authLoginFailure(this, error)
        }
    }

    override fun authLogout() {
        if(authListener == null) {
            return
        }

        if (mClient == null) {
            val error = ZRError(ZRError.MOERROR_INTERNAL_ERROR, "GoogleClient is not inited")

            (authListener as KHAuthListener).authLogoutFailure(this, error)

            return
        }

        // The outcome arrives asynchronously in onResult.
        Auth.GoogleSignInApi.signOut(mClient).setResultCallback(this)
    }

    override fun authIcon(aSize: KHAuth.SIZE?): String? {
        // Maps each size to a drawable name; a null size gives an empty string.
        aSize?.let {
            return when(it) {
                KHAuth.SIZE.SMALL -> "mosdk_google_icon_48"
                KHAuth.SIZE.MIDDLE -> "mosdk_google_icon_96"
                KHAuth.SIZE.LARGE -> "mosdk_google_icon_120"
                else -> ""
            }
        }

        return ""
    }

    override fun authUserId(): String? {
        return mId
    }

    override fun authUserToken(): String? {
        return mToken
    }

    override fun authUserEmail(): String? {
        return mEmail
    }

    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.google.Plugin"
    }

    override fun pluginName(): String {
        return "Google Play Services"
    }

    override fun pluginVersion(): String {
        return "29"
    }

    override fun pluginInVersion(): String {
        return "1.0.10004"
    }

    override fun pluginInit(aContext: Context?): Boolean {
        if(mInited) {
            return true
        }

        // A null context returns false without touching mInited, so a later call can retry.
        aContext?.let {
            val game = IRABK.shared()

            // 固定开启Google授权
            if("N" != "Y") {
                if(!game.addAuth(this)) {
                    return false
                }

                authEnabled = true
            }

            // Billing cannot start without this key; a null or empty value ends init with false
            // after the auth has already been added.
            val googlePublicKey = game.getValue("mosdk_google_iab_public_key")

            if(googlePublicKey.isNullOrEmpty()) {return false;}
                val params = hashMapOf<String, Any?>()

                params["arg.context"] = aContext
                params["mosdk_google_iab_public_key"] = googlePublicKey

                // Only a successful billing init registers it as the gp billing, subscribes to
                // events and marks the plugin inited.
                if(mBilling.billingInit(params)) {
                    game.setBillings(KHBillingType.gp, mBilling)
                    game.addListener(this)

                    mInited = true
                } else {
                    return false
                }

                return true
            }

        return false
    }

    override fun pluginDestroy() {
        val game = IRABK.shared()

        // Billing teardown gets an empty parameter map.
        val params = hashMapOf<String, Any>()
        mBilling.billingDestroy(params)

        // The auth is removed only if pluginInit added it.
        if(authEnabled) {
            game.removeAuth(this)
        }

        game.removeListener(this)
        // Cleared so a later pluginInit runs the full setup again.
        mInited = false
    }

    override fun pluginActived(aContext: Context?): Boolean {
        // Forwards activity resume (and, below, stop) to billing; both report false.
        mBilling?.ActivityOnResume(aContext)

        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        mBilling?.ActivityOnStop(aContext)

        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {

    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        mBilling?.let {
            // Billing sees every result first; true from it ends handling here.
            if(it.billingActivityResult(aActivity, aRequestCode, aResultCode, aData)) {
                return true
            }

            // Example: code 0x1234 with non-null data is a sign-in result; any other code not
            // claimed by billing returns false.
            if(REQUEST_GOOGLE_SIGN_IN == aRequestCode) {
                aData?.let {
                    val result = Auth.GoogleSignInApi.getSignInResultFromIntent(it)

                    result?.let{
                        val aliveListener = authListener

                        if(result.isSuccess) {
                            result.signInAccount?.let {
                                // Fields are stored before authLoginSuccess so the listener can
                                // read them through authUserId, authUserToken and authUserEmail.
                                mId = it.id
                                mToken = it.idToken
                                mEmail = it.email

                                (aliveListener as KHAuthListener).authLoginSuccess(this)
                            }?: kotlin.run {
                                val error = ZRError(ZRError.MOERROR_INTERNAL_ERROR, "GoogleSignInAccount is null")

                                (aliveListener as KHAuthListener).authLoginFailure(this, error)
                            }
                        } else {
                            val error = ZRError(ZRError.MOERROR_INTERNAL_ERROR, "GoogleSignInResult is not success")

                            (aliveListener as KHAuthListener).authLoginFailure(this, error)
                        }

                        // Consumed whether the sign-in succeeded or failed.
                        return true
                    }

                    // Reached when getSignInResultFromIntent gave null.
                    return false
                }

                return false
            }
        }

        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun onConnectionFailed(aResult: ConnectionResult) {
        aResult.isSuccess
    }

    override fun onResult(aStatus: Status) {
        val aliveListener = authListener

        // A successful sign-out clears the stored account values before notifying the listener.
        if(aStatus.isSuccess) {
            mId = ""
            mToken = ""
            mEmail = ""
            (aliveListener as KHAuthListener).authLogoutSuccess(this)
        } else {
            val error = ZRError(ZRError.MOERROR_INTERNAL_ERROR, "GoogleClient: " + aStatus.statusMessage)
            (aliveListener as KHAuthListener).authLogoutFailure(this, error)
        }
    }

    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        val eventName = aEvent!!.name
        if (eventName.isNullOrEmpty()) {
            return false
        }

        when (eventName) {
            //当游戏用户信息设置完成
            "mosdk_evetnt_game_user_infor_has_been_setted_up" -> {
                // Once game user info is set, billing is asked to query purchases.
                mBilling?.queryPurchases()
            }

            // google按照预约发来的奖励发放成功
            "mosdk_evetnt_send_google_pre_registration_rewards_success",

            // google按照预约发来的奖励发放失败
            "mosdk_evetnt_send_google_pre_registration_rewards_failed" -> {
                mBilling?.let {
                    // The event must carry a Purchase under aPurchase; it is passed to billing in
                    // a new map under the same key.
                    val purchase = aEvent.get("aPurchase") as Purchase

                    val map = hashMapOf<String, Any>()
                    map["aPurchase"] = purchase

                    mBilling.sendPreRegistrationRewardsCallBack(map)
                }

                // Both reward events report true; other events, including the user-info one,
                // return false.
                return true
            }
        }

        return false
    }

    companion object {
        /** Request code for Google sign in.  */
        const val REQUEST_GOOGLE_SIGN_IN = 0x1234
    }
}
