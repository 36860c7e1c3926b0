/*
 * Runs the account-switch dialog of the login flow. One panel shows the saved user at the top of
 * Plugin's list, with a drop-down of the others. The other panel takes a typed account and
 * password. The constructor wires every view, registers this form as listener for each third-party
 * auth, and picks the starting panel from the saved-user count and the "arg.user.name" argument.
 * loginEditViewVisibility records which panel is shown and decides what the login button does,
 * while mUser holds the user that panel displays; list callbacks and the arrows switch panels and
 * keep both in step.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHAuth
import com.teldatia.shuduiab.irab.KHAuthListener
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

/**
 * Implements the auth and users-adapter listener interfaces, so third-party login results and row
 * selections or deletions from DLUsersAdapter come back to this form.
 */
class ChangeUserForm(aActivity: QWActivity, aArgs: HashMap<String, Any>) : QYForm(aActivity), YQConstants, KHAuthListener, DLUsersAdapter.UsersAdapterListener {

    /**
     * Footer row appended to usersListView; it holds the add-account button.
     */
    private val listviewFooter: RelativeLayout
    private val usersListView: ListView
    private val listViewAdapter: DLUsersAdapter
    private val mLoggedUsersLayout: RelativeLayout
    private val mETUser: EditText
    /**
     * These views are looked up later in init than the listeners that use them; they are assigned
     * before initLoginUI or initLoggedUsersUI reads them.
     */
    private lateinit var mAccountEditTextLayout: RelativeLayout
    private lateinit var mPassWordEditTextLayout: RelativeLayout
    private lateinit var mEtUserShowLoggedUsers: ImageView
    private val mETPwd: EditText
    private val loginButton: Button
    private val guestButton: Button
    private val facebookButton: Button
    private val googleButton: Button

    /**
     * Saved user shown in the saved-user panel; it stays null when the form starts on the entry
     * panel and becomes null again after the last saved user is deleted.
     */
    private var mUser: LTUser? = null
    /**
     * True while the account and password fields are shown. The login button then validates the
     * typed input; otherwise it token-logs in mUser.
     */
    private var loginEditViewVisibility = false

    /**
     * Forwards a successful third-party login to Plugin, together with the hosting activity.
     */
    override fun authLoginSuccess(aAuth: KHAuth?) {
        val ls = Plugin.instance()
        ls!!.authLoginSuccess(activity, aAuth!!)
    }

    /**
     * Sends one statistics event per provider; ids other than the facebook and google ones, or a
     * null id, send nothing.
     */
    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {
        // 第三方登录失败
        val authId = aAuth!!.authId()
        if (authId != null) {
            when (authId) {
                "auth.facebook" -> {
                    IRABK.shared().sendCustomEventStatistics("fbloginfail")
                }
                "auth.google" -> {
                    IRABK.shared().sendCustomEventStatistics("gploginfail")
                }
                else -> {
                }
            }
        }
    }

    /**
     * A cancelled third-party login is reported with the same event names as a failure.
     */
    override fun authLoginCancelled(aAuth: KHAuth?) {
        val authId = aAuth!!.authId()
        if (authId != null) {
            when (authId) {
                "auth.facebook" -> {
                    IRABK.shared().sendCustomEventStatistics("fbloginfail")
                }
                "auth.google" -> {
                    IRABK.shared().sendCustomEventStatistics("gploginfail")
                }
                else -> {
                }
            }
        }
    }

    override fun authLogoutSuccess(aAuth: KHAuth?) {

    }

    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {

    }

    /**
     * Dismisses the hosting activity first, then tells Plugin to cancel the pending login.
     */
    private fun onClose() {
        activity.dismiss()

        val plugin = Plugin.instance()
        plugin!!.cancelLogin()
    }

    /**
     * Opens RegisterForm with the Phone content type, using the same argument map shape as
     * findPassword and bindMorliaAccount.
     */
    private fun onJoin() {
        val formSettings = HashMap<String, Any>()
        formSettings["arg.content.type"] = FormContentType.Phone
        activity.state(RegisterForm::class.java, formSettings, true)
    }

    private fun login(aName: String, aPassword: String) {
        // Returns without calling Plugin when IRABK has no login listener registered; onGuest
        // applies the same check.
        IRABK.shared().loginListener ?: return

        val plugin = Plugin.instance()
        plugin!!.login(activity, aName, aPassword)
    }

    private fun onGuest() {
        IRABK.shared().loginListener ?: return

        val plugin = Plugin.instance()
        plugin!!.guestLogin(activity)
    }

    /**
     * Shows the entry panel and prefills the account field only when the argument is a non-empty
     * String; a missing key or any other type leaves the field as laid out.
     */
    private fun initLoginUI(aArgs: HashMap<String, Any>) {
        var defAccount = aArgs["arg.user.name"]
        if (defAccount == null || defAccount !is String) {
            defAccount = ""
        }
        mLoggedUsersLayout.setVisibility(View.INVISIBLE)
        mAccountEditTextLayout.setVisibility(View.VISIBLE)
        mAccountEditTextLayout.bringToFront()
        mPassWordEditTextLayout.setVisibility(View.VISIBLE)
        mPassWordEditTextLayout.bringToFront()
        val et = findViewById<EditText>(HWUtil.getIdentifier(context, "mosdk_et_user"))
        if(defAccount.isNotEmpty()) {
            et.setText(defAccount)
        }
    }

    /**
     * Shows the saved-user panel for Plugin's first user, picks its badge from the account type,
     * and collapses the drop-down list.
     */
    private fun initLoggedUsersUI() {
        mAccountEditTextLayout.setVisibility(View.INVISIBLE)
        mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
        mLoggedUsersLayout.setVisibility(View.VISIBLE)
        mLoggedUsersLayout.bringToFront()
        usersListView.setVisibility(View.GONE)

        val plugin = Plugin.instance()!!
        // Only reached from init when usersCount is non-zero, so the !! below expects getUserAt(0)
        // to return a user.
        mUser = plugin.getUserAt(0)

        val tip_image_view = mLoggedUsersLayout.findViewById<ImageView>(R.id.mosdk_login_form_logined_user_item_tip_image)
        // This bitmap is replaced by the branches below, except for a quick account that is
        // neither Facebook-bound nor a Google account, which keeps it.
        tip_image_view.setImageBitmap(DLImageTool.bitmapNamed(context, "mosdk_login_form_facebook_tip"))
        val user = mUser!!

        if (user.isGuestAccount()) {
            tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        } else if (user.isQuickAccount()) {
            if (user.isFacebookBound()) {
                tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_facebook_tip"))
            } else if (user.isGoogleAccount()) {
                tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_google_tip"))
            }
        } else {
            tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        }
        val userName = mLoggedUsersLayout.findViewById<TextView>(R.id.mosdk_login_form_logined_user_item_account_textview)
        // Example: a display name of "Ann[42]" splits into "Ann" and "42]", the trailing character
        // is cut, and the label reads "Annid:JK42".
        val displayNameParts= HWUtil.getDisplayName(context, user).split("[")
        val shownName = displayNameParts[0]+ "id:JK" +displayNameParts[1].substring(0,displayNameParts[1].length-1);
        userName.setTextColor(Color.rgb(255,255,255))
        userName.setText(shownName)
        // Tapping the name token-logs in the user read during this call, and does nothing when
        // Plugin reports fewer than one saved user.
        userName.setOnClickListener {
            if (1 > plugin.getUsersCount()) {
                return@setOnClickListener
            }

            plugin.tokenLogin(activity, user)
        }
    }

    /**
     * Redraws the saved-user panel for mUser with the same badge rules and name format as
     * initLoggedUsersUI, then collapses the drop-down and resets its arrow to the show bitmap.
     * Does nothing when mUser is null.
     */
    private fun changeUserAccount() {
        val user = mUser ?: return

        val context: Context = getContext()
        val tip_image_view = findViewById<ImageView>(R.id.mosdk_login_form_logined_user_item_tip_image)
        if (user.isGuestAccount()) {
            tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        } else if (user.isQuickAccount()) {
            if (user.isFacebookBound()) {
                tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_facebook_tip"))
            } else if (user.isGoogleAccount()) {
                tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_google_tip"))
            }
        } else {
            tip_image_view.setImageDrawable(HWUtil.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        }
        val userName = findViewById<TextView>(R.id.mosdk_login_form_logined_user_item_account_textview)
        val displayNameParts= HWUtil.getDisplayName(context, user).split("[")
        val shownName = displayNameParts[0]+ "id:JK" +displayNameParts[1].substring(0,displayNameParts[1].length-1);
        userName.setText(shownName)
        userName.setTextColor(Color.rgb(255,255,255))
        usersListView.setVisibility(View.GONE)
        val show_users_list_imageview = findViewById<ImageView>(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
        show_users_list_imageview.setImageBitmap(DLImageTool.bitmapNamed(context, "mosdk_login_form_show_logged_users"))
    }

    /**
     * Checks in order: non-empty account, account format, non-empty password, then the digested
     * password. The first failure shows a message and returns, focusing the field for all but the
     * last check. Only a fully valid entry reaches login.
     */
    private fun morliaAccountLogin(aContext: Context) {
        // The trim predicate it <= ' ' strips spaces and every control character from both ends;
        // the password is left untrimmed.
        val str_account = mETUser.text.toString().trim { it <= ' ' }
        val str_pwd = mETPwd.text.toString()
        if (str_account.isEmpty()) {
            mETUser.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_empty")
            return
        } else {
            if (!HWUtil.validUser(str_account)) {
                mETUser.requestFocus()
                HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
                return
            }
        }
        if (str_pwd.isEmpty()) {
            mETPwd.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd_empty")
            return
        }
        // The digest, not the typed password, is what validPassword checks and what login sends to
        // Plugin.
        val str_md5_pwd = HWUtil.digest(str_pwd)

        if (!HWUtil.validPassword(str_md5_pwd)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_or_pwd_error")
            return
        }

        login(str_account, str_md5_pwd)
    }

    /**
     * Hands the auth registered under the facebook id to Plugin. If initAuths reached that auth,
     * this form is its listener and the result arrives in the auth callbacks above.
     */
    private fun loginWithFacebook(aActivity: QWActivity) {
        val auth = IRABK.shared().getAuth("auth.facebook")

        val plugin = Plugin.instance()
        plugin!!.authLogin(aActivity, auth)
    }

    private fun loginWithGoogle(aActivity: QWActivity) {
        val auth = IRABK.shared().getAuth("auth.google")

        val plugin = Plugin.instance()
        plugin!!.authLogin(aActivity, auth)
    }

    /**
     * Opens GetCheckCodeForm and passes the current user only when one is set.
     */
    private fun findPassword() {
        val formSettings = HashMap<String, Any>()
        mUser?.let { formSettings.put("arg.user", it) }
        formSettings["arg.content.type"] = FormContentType.Phone
        activity.state(GetCheckCodeForm::class.java, formSettings, true)
    }

    /**
     * Opens BindFrom only for a third-party current user; otherwise it returns without any
     * message.
     */
    private fun bindMorliaAccount() {
        val user = mUser ?: return

        if (!user.isThirdAccount()) {
            return
        }

        val formSettings = HashMap<String, Any>()
        formSettings.put("arg.user", user)
        formSettings["arg.content.type"] = FormContentType.Phone
        activity.state(BindFrom::class.java, formSettings, true)
    }

    /**
     * The order is needed: setContentView comes before every findViewById, and the lateinit
     * layouts are assigned before initLoginUI or initLoggedUsersUI runs. Every val field must also
     * be assigned inside this block.
     */
    init {
        var window = getWindow()!!
        window.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_change_user_form_layout)
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        var canBack = aActivity.canBack()
        initAuths(aActivity, this)
        var header =findViewById<RelativeLayout>(R.id.haiwan_form_header);
        header.setBackgroundColor(Color.rgb(0, 0, 0));//设置标题黑色背景，反方向叠加0.7透明度
        // 255 * 70 / 100 is 178 in integer arithmetic, about 70% opacity over the black
        // background.
        header.getBackground().setAlpha(255 * 70 / 100);

        var headertextView =findViewById<TextView>(R.id.mosdk_tv_title);
        headertextView.setTextColor(Color.rgb(255, 255, 255));

        var scrollv =findViewById<ScrollView>(R.id.haiwan_form_bind_scrollview);
        scrollv.setBackgroundColor(Color.rgb(0, 0, 0));//设置黑色背景
        scrollv.getBackground().setAlpha(255 * 70 / 100);
        var logo_imageview = findViewById<ImageView>(R.id.haiwan_logo_imageview)
        logo_imageview.setImageDrawable(HWUtil.getDrawable(context, "game_sdk_logo_quick"))

        var back_button = findViewById<ImageButton>(R.id.mosdk_id_back)
        back_button.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_arrow_back"))
        // When the activity cannot go back, the arrow is hidden but keeps its space; onBackPressed
        // checks canBack again anyway.
        back_button.visibility = if (canBack) View.VISIBLE else View.INVISIBLE
        back_button.setOnClickListener {
            onBackPressed()
        }

        // Either close button cancels the pending login through Plugin: the right one in portrait,
        // the other one in landscape.
        if (isPORTRAIT) // 竖屏
        {
            var rightCloseButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            rightCloseButton.setOnClickListener {
                onClose()
            }
            rightCloseButton.background = DLImageTool.drawableNamed(context, "dl_v2_right_close_bg")
            rightCloseButton.visibility = View.VISIBLE
        } else // 横屏
        {
            var rightCloseButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            rightCloseButton.visibility = View.GONE

            var closeButton = findViewById<ImageButton>(R.id.haiwan_close_button)
            closeButton.background = DLImageTool.drawableNamed(context, "dl_v2_close_bg")
            closeButton.setOnClickListener {
                onClose()
            }
        }

        val irabk: IRABK = IRABK.shared()
        val plugin = Plugin.instance()
        mLoggedUsersLayout = findViewById<RelativeLayout>(R.id.mosdk_login_form_logined_user_bg)
        usersListView = findViewById<ListView>(R.id.mosdk_login_form_logined_users_list_view)
        // Inflated with a null parent, then added as a footer so it becomes the list's last row.
        listviewFooter = LayoutInflater.from(context).inflate(R.layout.mosdk_login_form_logged_users_listview_footer_layout, null) as RelativeLayout
        val adapter = DLUsersAdapter(usersListView, this, context)
        usersListView.setAdapter(adapter)
        usersListView.addFooterView(listviewFooter)
        listViewAdapter = adapter

        val users_imageview =
        findViewById<ImageView>(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
        // Toggles the drop-down and swaps the arrow between the show and hide bitmaps;
        // bringToFront raises the list above its siblings in the same parent.
        users_imageview.setOnClickListener {
            if (usersListView.getVisibility() == View.VISIBLE) {
                usersListView.setVisibility(View.GONE)
                users_imageview.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_show_logged_users"))
            } else {
                usersListView.setVisibility(View.VISIBLE)
                usersListView.bringToFront()
                users_imageview.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_hide_logged_users"))
            }
        }

        val addaccount =listviewFooter.findViewById<Button>(R.id.mosdk_login_form_logged_users_listview_footer_btn)
        addaccount.setOnClickListener{
            // Adding is allowed with up to 5 saved users; with 6 or more, the limit message is
            // shown instead.
            if (Plugin.instance()!!.getUsersCount() <= 5) {
                // Switches to the entry panel and shows the arrow inside the account field, which
                // can open the saved list again.
                mLoggedUsersLayout.setVisibility(View.GONE);
                usersListView.setVisibility(View.GONE);
                mAccountEditTextLayout.setVisibility(View.VISIBLE);
                mAccountEditTextLayout.bringToFront();
                mPassWordEditTextLayout.setVisibility(View.VISIBLE);
                mPassWordEditTextLayout.bringToFront();
                loginEditViewVisibility = true;
                mEtUserShowLoggedUsers.setVisibility(View.VISIBLE);
                mEtUserShowLoggedUsers.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_show_logged_users"))
            } else {
                HWUtil.infoMessage(context, HWUtil.getLocalizedString(context, "mosdk_str_i_acc_num_limit"))
            }
        }

        // Assigned here, before initLoginUI or initLoggedUsersUI is called further down, which
        // both read these layouts.
        mAccountEditTextLayout =findViewById<RelativeLayout>(R.id.mosdk_et_user_bg)
        mPassWordEditTextLayout =findViewById<RelativeLayout>(R.id.mosdk_et_pwd_bg)

        var account_tip_image_view = findViewById<ImageView>(R.id.haiwan_form_bind_account_tip)
        account_tip_image_view.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_aviator"))
        var passwordTipImageView = findViewById<ImageView>(R.id.haiwan_form_bind_password1_tip)
        passwordTipImageView.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))

        val usersCount = plugin!!.getUsersCount()

        //增加用户登录 start
        //登录手机号
        var etUser = findViewById<EditText>(HWUtil.getIdentifier(context, "mosdk_et_user"))
        mETUser = etUser
        //添加下拉箭头
        mEtUserShowLoggedUsers = findViewById<ImageView>(R.id.mosdk_login_form_et_user_show_users_list_imageview)
        // The arrow inside the account field starts hidden when Plugin has no saved users.
        mEtUserShowLoggedUsers.visibility = if(usersCount == 0) View.INVISIBLE else View.VISIBLE
        mEtUserShowLoggedUsers.setOnClickListener(View.OnClickListener {
            if (usersListView.getVisibility() == View.VISIBLE) {
                usersListView.setVisibility(View.GONE);
                mEtUserShowLoggedUsers.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_show_logged_users"))
            } else {
                usersListView.setVisibility(View.VISIBLE);
                usersListView.bringToFront();
                mEtUserShowLoggedUsers.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_hide_logged_users"))
            }
        })

        // 登录密码
        var etPwd = findViewById<EditText>(HWUtil.getIdentifier(context, "mosdk_et_pwd"))
        // The password field starts masked.
        etPwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        etPwd.typeface = Typeface.DEFAULT
        mETPwd = etPwd
        var showPwdImgBtn = findViewById<ImageButton>(R.id.mosdk_et_pwd_imge_pw_visibility)
        showPwdImgBtn.setImageBitmap(DLImageTool.bitmapNamed(context, "mosdk_login_form_hide_password"))

        showPwdImgBtn.setOnClickListener(View.OnClickListener {
            // 1 is InputType.TYPE_CLASS_TEXT alone, the unmasked value set by the else branch, so
            // a tap while unmasked masks the field again; any other value unmasks it.
            if (1 == etPwd.inputType) {
                etPwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_CLASS_TEXT
                etPwd.typeface = Typeface.DEFAULT
                showPwdImgBtn.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_hide_password"))
            } else {
                etPwd.inputType = InputType.TYPE_CLASS_TEXT
                showPwdImgBtn.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_show_password"))
            }
        })
        // 增加用户登录 end
        val defAccount = aArgs["arg.user.name"]
        // The entry panel is used when nothing is saved or any value was passed under
        // "arg.user.name", even a non-String one; otherwise the saved-user panel is used.
        if (usersCount == 0 || defAccount != null) {
            loginEditViewVisibility = true
            initLoginUI(aArgs)
        } else {
            loginEditViewVisibility = false
            initLoggedUsersUI()
        }

        // 注册
        var joinButton = findViewById<Button>(HWUtil.getIdentifier(context, "mosdk_id_join"))
        joinButton.setTextColor(Color.rgb(255, 255, 255))
        joinButton.setOnClickListener {
            onJoin()
            IRABK.shared().sendCustomEventStatistics("signup")
        }

        // 登录
        var loginButton = findViewById<Button>(HWUtil.getIdentifier(context, "mosdk_id_login"))
        loginButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_button_bg_blue_small"))
        loginButton.setEnabled(true)
        loginButton.setOnClickListener {
            // The panel flag picks between validating the typed fields and a token login of the
            // current saved user.
            if (loginEditViewVisibility)//输入框登录
            {
                morliaAccountLogin(context)
            } else// 自动登录
            {
                // With no current user, the tap is ignored.
                val user = mUser ?: return@setOnClickListener
                val plugin = Plugin.instance()
                plugin!!.tokenLogin(activity, user)
            }

        }
        this.loginButton = loginButton

        // facebook 登录
        var facebookLoginBtn = findViewById<Button>(R.id.mosdk_id_facebook_login_btn)
        facebookLoginBtn.setEnabled(true)
        facebookLoginBtn.setOnClickListener {
            loginWithFacebook(aActivity)
            IRABK.shared().sendCustomEventStatistics("fblogin")
        }
        this.facebookButton = facebookLoginBtn

        // google 登录

        val gpLoginClick = View.OnClickListener {
            loginWithGoogle(aActivity)
            IRABK.shared().sendCustomEventStatistics("gplogin")
        }

        // The Google background and its button share one listener, so a tap on either starts the
        // same login and sends the same event.
        findViewById<RelativeLayout>(R.id.mosdk_id_google_login_btn_bg).setOnClickListener(gpLoginClick)

        this.googleButton = findViewById<Button>(R.id.mosdk_id_google_login_btn).also {
            it.setEnabled(true)
            it.setOnClickListener(gpLoginClick)
        }

        // 游客登录
        var guestBtn = findViewById<Button>(HWUtil.getIdentifier(context, "mosdk_id_guest"))
        guestBtn.setBackground(DLImageTool.drawableNamed(context, "dl_v2_button_bg_red_small"))
        guestBtn.setEnabled(true)
        guestBtn.setOnClickListener {
            onGuest()
            IRABK.shared().sendCustomEventStatistics("guestlogin")
        }
        this.guestButton = guestBtn


        // 找回密码
        var findpwButton = findViewById<Button>(R.id.mosdk_id_find_password_btn)
        findpwButton.setTextColor(Color.rgb(255, 255, 255))
        findpwButton.setOnClickListener {
            findPassword()
        }
        // 设置显示与否
        val value = irabk.getValue("mosdk_login_page_find_pw_btn_visible")
        // Only the exact value "N" hides the button; null or any other value shows it.
        if (value != null && "N" == value) {
            findpwButton.visibility = View.INVISIBLE
        } else {
            findpwButton.visibility = View.VISIBLE
        }

        // Sent once per form construction, after all views are wired.
        irabk.sendCustomEventStatistics("login SDK")
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Sets this listener on each auth id from IRABK and initialises the ones not yet inited,
     * passing the activity under three keys. The loop stops at the first authInit that returns
     * false, so later auths get neither the listener nor init. A null listener skips everything.
     */
    fun initAuths(aActivity: QWActivity, aListener: KHAuthListener?) {
        if(aListener == null)
        {
            return
        }

        val irabk = IRABK.shared()
        val authIds = irabk.getAuthIds()
        val others = HashMap<String, Any>()
        others["arg.fragment.activity"] = aActivity
        others["arg.activity"] = aActivity
        others["arg.context"] = aActivity
        for (authId in authIds) {
            // The !! expects every listed id to resolve to an auth.
            val auth = irabk.getAuth(authId)!!
            auth.setAuthListener(aListener)
            if (!auth.authInited()) {
                if (!auth.authInit(others)) {
                    break
                }
            }
        }
    }

    /**
     * Ignored when the activity cannot go back; otherwise it defers to the activity's own back.
     */
    override fun onBackPressed() {
        if (!activity.canBack()) {
            return
        }
        activity.back()
    }

    override fun deletedItem(item: Int, deletedUser: LTUser?) {
        // If the deleted user was the current one, the panel falls back to the new first user, or
        // to the entry form when none is left. The entry form opened with a name has no current
        // user.
        val id = mUser?.ID
        if (id == deletedUser!!.ID) {
            updateLoggedUserUI()
        } else {
            // When another row was deleted, only the arrow is reset to its show bitmap; the list's
            // visibility is left as is.
            val show_users_list_imageview =
                findViewById<ImageView>(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
            show_users_list_imageview.setImageBitmap(DLImageTool.bitmapNamed(activity, "mosdk_login_form_show_logged_users"))
        }
    }

    /**
     * Moves the chosen user to the top so later getUserAt(0) calls return it, then refreshes the
     * list and collapses it. If the entry panel was showing, it switches to the saved-user panel
     * before changeUserAccount redraws it.
     */
    override fun selectItem(item: Int, selectUser: LTUser?) {
        val plugin = Plugin.instance()
        plugin!!.moveUserToTop(context, selectUser)
        listViewAdapter.notifyDataSetChanged()
        usersListView.setVisibility(View.GONE)
        mUser = selectUser
        if (loginEditViewVisibility) {
            mLoggedUsersLayout.setVisibility(View.VISIBLE)
            mLoggedUsersLayout.bringToFront()
            mAccountEditTextLayout.setVisibility(View.INVISIBLE)
            mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
            mEtUserShowLoggedUsers.setVisibility(View.INVISIBLE)
            loginEditViewVisibility = false
        }
        changeUserAccount();

    }
    /**
     * Falls back to Plugin's first user. With none left, it shows the entry panel, leaves mUser
     * null, and sets the flag so the login button validates typed input.
     */
    private fun updateLoggedUserUI() {
        val plugin = Plugin.instance()
        mUser = plugin!!.getUserAt(0)
        if (mUser == null) {
            mLoggedUsersLayout.setVisibility(View.INVISIBLE)
            mPassWordEditTextLayout.setVisibility(View.VISIBLE)
            mAccountEditTextLayout.setVisibility(View.VISIBLE)
            mPassWordEditTextLayout.bringToFront()
            mAccountEditTextLayout.bringToFront()
            loginEditViewVisibility = true
        } else {
            mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
            mAccountEditTextLayout.setVisibility(View.INVISIBLE)
            mLoggedUsersLayout.setVisibility(View.VISIBLE)
            mLoggedUsersLayout.bringToFront()
            loginEditViewVisibility = false
            changeUserAccount()
        }
    }
    /**
     * Public; re-enables the four buttons stored in init. Nothing in this form needs a particular
     * call order for it.
     */
    fun setAllBtnSendersEnable() {
        guestButton.setEnabled(true)
        facebookButton.setEnabled(true)
        googleButton.setEnabled(true)
        loginButton.setEnabled(true)
    }

}
