/*
 * Bridges the game's share interface to the Facebook SDK. It posts links or photos, sends game
 * requests, and opens the in-game Facebook and activity screens. share, invite and onCreate first
 * call initFacebook, which builds a fresh callback manager carrying the login, share and
 * game-request callbacks; results come back through onActivityResult and go to the IRABK share
 * listener and an optional MOFacebookListener. When a post can be made neither by dialog nor by
 * direct API call, the request stays in pendingBundle and pendingAction and is replayed once a
 * login succeeds. The show methods register this object with QWActivity and start it with a case
 * string, which onCreate uses to load the matching form.
 */
package com.teldatia.shuduiab.irab.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.appevents.AppEventsLogger
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.ShareApi
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.teldatia.shuduiab.irab.DLActivityDialog
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.MKShare
import com.teldatia.shuduiab.irab.MKShareDelegate
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.activitymode.ActivityMode1
import com.teldatia.shuduiab.irab.ui.QWActivity

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class Share : MKShare, QWActivity.StateListener {
    private var mSnsView: SnsViewForm? = null

    private var mContext: Context? = null
    private var mActivity: Activity? = null
    private var mSnsUser: LTUser? = null
    private var mSnsGameUser: TQGameUser? = null

    private var bFacebook = false

    /**
     * Returns false when the map is null or "arg.context" is missing or not a Context; only then
     * is the stored context left unchanged.
     */
    override fun init(aParams: Map<String, Any>?): Boolean {
        if (aParams == null) return false

        val context = aParams["arg.context"]
        if (context == null || context !is Context) return false

        mContext = context
        return true
    }

    /**
     * Replaced on every initFacebook call, so only the dialogs and login callback from the latest
     * call receive activity results.
     */
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Set from ShareDialog.canShow in initFacebook; while false, posts fall back to ShareApi or
     * are left pending.
     */
    private var canPresentShareDialog = false
    private var canPresentShareDialogWithPhotos = false

    /**
     * Starts as an empty Bundle, so reads before the first share or invite yield null strings and
     * 0 for "iconId"; share and invite replace it only with a non-null info.
     */
    private var pendingBundle = Bundle()
    /**
     * Holds the post to retry after a successful login; handlePendingAction consumes it.
     */
    private var pendingAction = PendingAction.NONE
    private var mFacebookSnsListener: MOFacebookListener? = null
    private var mShareListener: MKShareDelegate? = null;
    private var profileTracker: ProfileTracker? = null

    private enum class PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE
    }

    private var gameRequestDialog: GameRequestDialog? = null;

    /**
     * If IRABK has no share listener, this returns before creating anything, so the callback
     * manager and dialogs keep their earlier values (null on a first call). Otherwise every call
     * creates new objects and registers new callbacks, replacing those of any earlier call.
     */
    fun initFacebook(aActivity: Activity?) {
        val irab = IRABK.shared()
        mShareListener = irab.shareListener
        if (mShareListener == null) return

        callbackManager = CallbackManager.Factory.create()

        // A login error clears the pending action only for authorization failures; other errors
        // keep it, so a later successful login still replays the post.
        LoginManager.getInstance()
            .registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    handlePendingAction()
                }

                override fun onCancel() {
                    if (pendingAction != PendingAction.NONE) {
                        pendingAction = PendingAction.NONE
                    }
                    mShareListener!!.onShareCancel()
                }

                override fun onError(exception: FacebookException) {
                    if (pendingAction != PendingAction.NONE
                        && exception is FacebookAuthorizationException
                    ) {
                        pendingAction = PendingAction.NONE
                    }
                    mShareListener!!.onShareError()
                }
            })

        shareDialog = ShareDialog(aActivity)
        shareDialog!!.registerCallback(callbackManager!!, shareCallback)

        // Decides per content type whether postStatusUpdate and postPhoto use the dialog or fall
        // back to ShareApi.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent::class.java)
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent::class.java)

        gameRequestDialog = GameRequestDialog(aActivity);
        gameRequestDialog!!.registerCallback(callbackManager!!, gameInviteCallback);
    }

    /**
     * Share results are sent to both the required IRABK share listener and the optional Facebook
     * listener. ShareApi.share also reports here.
     */
    private val shareCallback: FacebookCallback<Sharer.Result> =
        object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                mShareListener!!.onShareCancel()
                mFacebookSnsListener?.onShareCancel()
            }

            override fun onError(error: FacebookException) {
                mShareListener!!.onShareError()
                mFacebookSnsListener?.onShareError()
            }

            override fun onSuccess(result: Sharer.Result) {
                result.postId
                mShareListener!!.onShareSuccess()
                mFacebookSnsListener?.onShareSuccess()
            }
        }
    /**
     * Invite results go only to the optional Facebook listener. On success, it receives the
     * recipient ids from the dialog result.
     */
    var gameInviteCallback: FacebookCallback<GameRequestDialog.Result> =
        object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) {
                mFacebookSnsListener?.onInviteSuccess(result.requestRecipients)
            }

            override fun onCancel() {
                mFacebookSnsListener?.onInviteCancel()
            }

            override fun onError(error: FacebookException) {
                mFacebookSnsListener?.onInviteError(error)
            }
        }

    fun setFacebookSnsListener(aFacebookSnsListener: MOFacebookListener?) {
        mFacebookSnsListener = aFacebookSnsListener
    }

    /**
     * Whichever branch is taken, the link content holds only the "url" entry. With the dialog
     * available, publish permission selects the default mode and its absence forces FEED. Without
     * the dialog, a direct ShareApi post needs both a profile and permission; otherwise the post
     * waits as POST_STATUS_UPDATE for the login callback.
     */
    private fun postStatusUpdate() {
        // 取post需要的值
        val title: String? = pendingBundle.getString("title")
        val desc: String? = pendingBundle.getString("desc")
        val img: String? = pendingBundle.getString("img")
        val url: String? = pendingBundle.getString("url")

        val profile = Profile.getCurrentProfile()
        var shareLinkContent: ShareLinkContent?

        if (img != null) {
            shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()
        } else {
            shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()
        }
        if (canPresentShareDialog) {
            if (hasPublishPermission()) {
                shareDialog!!.show(shareLinkContent)
            } else {
                shareDialog!!.show(shareLinkContent, ShareDialog.Mode.FEED)
            }
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(shareLinkContent, shareCallback)
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE
        }
    }

    /**
     * "iconId" is a resource id decoded from the activity's resources, so aActivity must be
     * non-null. When replayed after login, the activity comes from mActivity, stored by share.
     * Order of fallbacks: photo dialog, then ShareApi with publish permission, then left pending
     * as POST_PHOTO.
     */
    private fun postPhoto(aActivity: Activity?) {
        val iconId = pendingBundle.getInt("iconId")
        val bitmap = BitmapFactory.decodeResource(aActivity!!.getResources(), iconId)
        val photo = SharePhoto.Builder()
            .setBitmap(bitmap)
            .build()
        val photos = ArrayList<SharePhoto>()
        photos.add(photo)

        val sharePhotoContent = SharePhotoContent.Builder()
            .setPhotos(photos)
            .build()
        if (canPresentShareDialogWithPhotos) {
            shareDialog!!.show(sharePhotoContent)
        } else if (hasPublishPermission()) {
            ShareApi.share(sharePhotoContent, shareCallback)
        } else {
            pendingAction = PendingAction.POST_PHOTO
        }
    }

    // 發post
    override fun share(aActivity: Activity?, info: Bundle?) {
        // Kept so that a POST_PHOTO replayed after login and activateApp have an activity to use.
        mActivity = aActivity

        initFacebook(aActivity)

        // 先取出要分享的作業
        val action = if (info == null) null else info.getString("action")
        if (info != null) pendingBundle = info // 把info暫存起來

        // The action is matched ignoring case, so "Update" also posts a link. A missing or other
        // action, or a null info, posts nothing.
        if ("update".equals(action, ignoreCase = true)) {
            postStatusUpdate()
        } else if ("photo".equals(action, ignoreCase = true)) {
            postPhoto(aActivity)
        }
    }

    // 邀請
    fun doInvite() {
        // Read from pendingBundle, so it holds whatever the last share or invite stored.
        val inviteMsg = pendingBundle.getString("invite_msg")

        val accessToken = AccessToken.getCurrentAccessToken()
        // Without a current access token, nothing is requested and no listener is called.
        if (accessToken != null) {
            /* make the API call */
            val parameters = Bundle()
            // Only this single response is read; friends beyond the first page of up to 50 are not
            // added.
            parameters.putInt("limit", 50)

            val request = GraphRequest(
                accessToken,
                "/me/invitable_friends",
                parameters,
                HttpMethod.GET,
                GraphRequest.Callback {
                    try {
                        val jsonObject = JSONObject(it.rawResponse)
                        val data: JSONArray = jsonObject.getJSONArray("data")

                        val l = data.length()
                        var to: String = ""

                        // Builds a comma-separated id list; for ids a, b and c, this yields
                        // "a,b,c". An empty data array leaves it "".
                        for (i in 0 until l) {
                            if (to === "") to = data.getJSONObject(i).getString("id")
                            else to = to + "," + data.getJSONObject(i).getString("id")
                        }

                        val content = GameRequestContent.Builder().setTitle(inviteMsg)
                            .setMessage(inviteMsg).setTo(to).build()

                        gameRequestDialog!!.show(content)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        mFacebookSnsListener?.onInviteError(FacebookException(e.toString()))
                    }
                })
            request.executeAsync()
        }

    }

    /**
     * Opens the request dialog with title and message but no preset recipients. The stored bundle
     * is replaced only when info is non-null. Without a share listener initFacebook makes no
     * dialog, and nothing opens.
     */
    override fun invite(aActivity: Activity?, info: Bundle?) {

        initFacebook(aActivity)

        if (info != null) {
            pendingBundle = info; // 把info暫存起來
        }

        // Title and message come from info itself, not pendingBundle, so a null info gives a
        // dialog with neither.
        val inviteTitle = info?.getString("invite_title")
        val inviteMsg = info?.getString("invite_msg")
        val content = GameRequestContent.Builder().setTitle(inviteTitle).setMessage(inviteMsg).build()
        gameRequestDialog?.show(content)
    }

    override fun showFB(aActivity: Activity?, aUser: LTUser?) {
        // Registers before starting, so this object gets the new QWActivity's state events. The
        // user is stored even when aActivity is null and nothing is started.
        QWActivity.addListener(self)
        if (aActivity != null) QWActivity.start(aActivity, CASE_MC_FACEBOOK)
        mSnsUser = aUser

        // 取遊戲User資料
        try {
            // If any of role id, server or locale is null, the !! throws and the catch leaves
            // mSnsGameUser at its previous value.
            val roleId = IRABK.shared().getmGameRoleId()
            val server = IRABK.shared().getmGameServer()
            val locale = IRABK.shared().getLocale()
            mSnsGameUser = TQGameUser(roleId!!, server!!, locale!!)
        } catch (e : Exception) {
        }
    }

    override fun showModel2View(aActivity: Activity?, aUser: LTUser?, aGameUser : TQGameUser?, info : Bundle?) {
        QWActivity.addListener(self)
        // onCreate dereferences both users with !!, so they must be non-null by the time the
        // activity is created.
        if (aActivity != null) QWActivity.start(aActivity, CASE_MC_Model2)
        mSnsUser = aUser
        mSnsGameUser = aGameUser
    }

    override fun showModel3View(aActivity: Activity?, aUser: LTUser?, aGameUser : TQGameUser?, info : Bundle?) {
        QWActivity.addListener(self)
        if (aActivity != null) QWActivity.start(aActivity, CASE_MC_Model3)
        mSnsUser = aUser
        mSnsGameUser = aGameUser
    }

    override fun showActivityMode1View(aActivity: Activity?, aUser: LTUser?, aGameUser : TQGameUser?, info : Bundle?) {
        QWActivity.addListener(self)
        if (aActivity != null) QWActivity.start(aActivity, CASE_ACTIVITY_MODE1)
        mSnsUser = aUser
        mSnsGameUser = aGameUser
    }

    /**
     * True only while a view form is held; closeSnsView clears it.
     */
    override fun checkSnsView(): Boolean {
        return mSnsView != null
    }

    /**
     * Closes and drops the form, so a second call does nothing.
     */
    override fun closeSnsView() {
        if (mSnsView != null) {
            mSnsView!!.close()
            mSnsView = null
        }
    }

    override fun havRedDot(aActivity: Activity?): Boolean {
        val hasRead =
            if (aActivity == null) null else MOFacebookCache.checkRed(aActivity, MOFacebookCache.keyRed, MOFacebookCache.keyMain)
        // Returns the negation of the cache check for the red and main keys. aActivity must be
        // non-null.
        return !hasRead!!
    }

    private fun handlePendingAction() {
        // The pending action is reset before it runs. An action that still cannot post sets itself
        // pending again, while a successful one is not replayed on a later login. For example,
        // with POST_PHOTO pending and no photo dialog or permission, postPhoto marks POST_PHOTO
        // pending again.
        val previouslyPendingAction = pendingAction
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE

        when (previouslyPendingAction) {
            PendingAction.POST_PHOTO -> {
                postPhoto(mActivity)
            }
            PendingAction.POST_STATUS_UPDATE -> {
                postStatusUpdate()
            }

            PendingAction.INVITE -> {
                doInvite()
            }

            else -> {
            }
        }
    }

    /**
     * True only when a current token exists and its permissions include PERMISSION.
     */
    private fun hasPublishPermission(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken != null && accessToken.permissions.contains(PERMISSION)
    }

    fun destroyApp() {
        if (mSnsView != null) {
            mSnsView!!.close()
            mSnsView = null
        }
    }

    /**
     * Does nothing until share has stored an activity.
     */
    fun activateApp() {
        // Logs 'install' and 'app activate' App Events.
        if (mActivity != null) AppEventsLogger.activateApp(mActivity!!.application)
    }

    fun deactivateApp() {}

    /**
     * Routes results to the login, share and game-request callbacks registered on the latest
     * callback manager. Returns false when initFacebook never built one.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (callbackManager != null)
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        else
            false
    }

    // StateListener 事件
    override fun onCreate(aActivity: QWActivity?, savedInstanceState: Bundle?): Boolean {
        // Rebuilds the dialogs against this QWActivity, replacing any bound to an earlier
        // activity.
        initFacebook(aActivity)

        val case = aActivity!!.intent.getStringExtra("case")
        if (case.isNullOrEmpty()) return false

        // showFB leaves the game user null while the role, server or locale is unset; the Facebook
        // screen then closes as its close button does.
        if (case == CASE_MC_FACEBOOK && mSnsGameUser == null) {
            IRABK.shared().enableFloatWindowToShow(aActivity)
            aActivity.dismiss()
            return false
        }

        // Model2 and Model3 load the same dialog class and differ only by the activity type
        // string. ActivityMode1 gets no type. An unknown case returns false without setting a
        // state.
        when (case) {
            CASE_MC_FACEBOOK -> aActivity.state(
                SnsViewForm::class.java,
                hashMapOf(
                    "arg.sns.share" to self,
                    "arg.sns.user" to mSnsUser!!,
                    "arg.sns.gameuser" to mSnsGameUser!!
                )
            )
            CASE_MC_Model2 -> aActivity.state(
                DLActivityDialog::class.java,
                hashMapOf(
                    "arg.sns.share" to self,
                    "arg.sns.user" to mSnsUser!!,
                    "arg.sns.gameuser" to mSnsGameUser!!,
                    "arg.sns.ARG_Activity_type" to "Activity_type_model2"
                )
            )
            CASE_MC_Model3 -> aActivity.state(
                DLActivityDialog::class.java,
                hashMapOf(
                    "arg.sns.share" to self,
                    "arg.sns.user" to mSnsUser!!,
                    "arg.sns.gameuser" to mSnsGameUser!!,
                    "arg.sns.ARG_Activity_type" to "Activity_type_model3"
                )
            )
            CASE_ACTIVITY_MODE1 -> aActivity.state(
                ActivityMode1::class.java,
                hashMapOf(
                    "arg.sns.share" to self,
                    "arg.sns.user" to mSnsUser!!,
                    "arg.sns.gameuser" to mSnsGameUser!!,
                )
            )
            else -> return false
        }

        return true
    }

    override fun onResume(aActivity: QWActivity?) {

    }

    override fun onPause(aActivity: QWActivity?) {

    }

    override fun onDestroy(aActivity: QWActivity?) {
        // Undoes the addListener made by the show method that started this activity.
        QWActivity.removeListener(self)
    }

    override fun onActivityResult(
        aActivity: QWActivity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        // Lets login, share and request results from this activity reach the Facebook callbacks.
        return onActivityResult(aRequestCode, aResultCode, aData)
    }

    override fun onConfigurationChanged(aActivity: QWActivity?, aConfig: Configuration?) {

    }

    override fun onNewIntent(aActivity: QWActivity?, aIntent: Intent?): Boolean {
        return false
    }

    /**
     * This same instance is passed to QWActivity as the listener and to the forms as
     * "arg.sns.share".
     */
    private val self = this // Listener的this

    companion object {
        /**
         * Each value is passed to QWActivity.start by one show method and matched against the
         * "case" extra in onCreate.
         */
        const val CASE_MC_FACEBOOK = "case.facebook.snsview"
        const val CASE_MC_Model2 = "case.activity.model2"
        const val CASE_MC_Model3 = "case.activity.model3"

        const val CASE_ACTIVITY_MODE1 = "CASE_ACTIVITY_MODE1" //ActivityMode1
        /**
         * The permission a current access token must hold for hasPublishPermission to pass.
         */
        private const val PERMISSION = "publish_actions"
    }
}
