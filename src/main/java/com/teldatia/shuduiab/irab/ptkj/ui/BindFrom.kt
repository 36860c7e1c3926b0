/*
 * Shows a full-screen dialog form in which an existing user picks an account name and password and
 * binds them to either a phone number or an email address. The constructor reads an argument map,
 * builds the views, and wires the listeners; the two menu buttons switch a shared mContentType,
 * which the reset and bind buttons read later. On the phone tab, sendPhoneCheckNumber validates
 * the fields, requests an SMS code, and starts a Timer that posts the "slot.appin.timer" slot once
 * a second; slotHandled routes each tick to onTimer, which counts the send button down. The bind
 * button on the phone tab first checks the code with the server and then calls bindByPhone, while
 * the email tab validates locally and calls bindByEmail. onStop unregisters the slot and cancels
 * the timer, undoing what the constructor and the send flow set up.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttpInterface
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.MOSlotListener
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.DLPhoneCodePicker
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.ptkj.requests.CheckPhoneCheckNumberHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetPhoneCheckNumberHttp
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Form that acts as a slot listener, so the IRABK countdown messages come back to this object
 * through slotHandled.
 */
class BindFrom : QYForm, YQConstants, MOSlotListener {
    /**
     * Send phone check number timer
     */
    private var mTimer: Timer? = null

    /**
     * Send phone check number timer count
     */
    private var mSeconds = 0

    private lateinit var mETEmail: EditText
    private lateinit var mETUser: EditText
    private lateinit var mETPwd1: EditText
    private lateinit var mETPwd2: EditText
    private lateinit var mETPhoneNumber: EditText
    private lateinit var mETPhoneCheckNumber: EditText
    private lateinit var mSendPhoneCheckNumberButton: Button
    private lateinit var mResetButton: Button
    private lateinit var mBindButton: Button
    private lateinit var mUser: LTUser
    /**
     * Tab currently shown, Phone or Email; the menu buttons change it, and the reset and bind
     * handlers decide their branch from it.
     */
    private lateinit var mContentType: FormContentType
    private lateinit var mPhoneCodeButton: Button
    private lateinit var mPhoneNumberView: RelativeLayout
    private lateinit var mPhoneCheckcodeView: RelativeLayout
    private lateinit var mEmailView: RelativeLayout
    private lateinit var mPhoneMenuButton: Button
    private lateinit var mEmailMenuButton: Button
    constructor(aActivity: QWActivity, aArgs: HashMap<String?, Any?>) : super(aActivity) {
        val aContext = context
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_bind_form_layout)
        // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
        window!!.setLayout(-1, -1)
        mSeconds = IRABK.shared().phoneCheckCodeCountTime()


        val rltTitle = findViewById<RelativeLayout>(R.id.haiwan_form_header)
        rltTitle.setBackgroundColor(Color.rgb(0, 0, 0))
        // Alpha runs from 0 to 255, so 178 makes the black header background about 70% opaque; the
        // menu and scroll view below use the same value.
        rltTitle.background.alpha = 178


        val llMenu = findViewById<LinearLayout>(R.id.haiwan_bind_form_menu)
        llMenu.setBackgroundColor(Color.rgb(0, 0, 0))
        llMenu.background.alpha = 178

        val tvTitle = findViewById<TextView>(R.id.mosdk_tv_title)
        tvTitle.setTextColor(Color.rgb(255, 255, 255))

        val svMainView = findViewById<ScrollView>(R.id.haiwan_form_bind_scrollview);
        svMainView.setBackgroundColor(Color.rgb(0, 0, 0))
        svMainView.background.alpha = 178;

        // The rest of the setup runs only when "arg.user" is an LTUser; otherwise no lateinit
        // field is assigned and no listener is wired, so the form shows only the styled layout.
        val user = aArgs["arg.user"]
        if (user is LTUser) {

            mUser = user
            // The "arg.content.type" entry must be a FormContentType; a missing or differently
            // typed value makes this cast throw.
            mContentType = aArgs["arg.content.type"] as FormContentType

            mPhoneNumberView = findViewById(R.id.haiwan_bind_form_phone_view);
            mPhoneCheckcodeView = findViewById(R.id.haiwan_bind_form_checkcoede_view);
            mEmailView = findViewById(R.id.haiwan_bind_form_email_view);
            mPhoneMenuButton = findViewById(R.id.haiwan_bind_form_phone_menu);
            // Switching tabs also changes mContentType, so a later reset or bind acts on the phone
            // fields.
            mPhoneMenuButton.setOnClickListener {
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
                mPhoneNumberView.visibility = View.VISIBLE;
                mPhoneCheckcodeView.visibility = View.VISIBLE;
                mEmailView.visibility = View.GONE;
                mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
                mContentType = FormContentType.Phone;
            }
            mEmailMenuButton = findViewById(R.id.haiwan_bind_form_email_menu);
            // Mirror of the phone tab handler: it shows only the email row and makes later reset
            // and bind calls use the email path.
            mEmailMenuButton.setOnClickListener {
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
                mPhoneNumberView.visibility = View.GONE;
                mPhoneCheckcodeView.visibility = View.GONE;
                mEmailView.visibility = View.VISIBLE;
                mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
                mContentType = FormContentType.Email;
            }
            // This sets the initial tab from the argument; a content type that is neither Phone
            // nor Email leaves the layout's default visibility and colours untouched.
            if (mContentType == FormContentType.Phone) {
                mPhoneNumberView.visibility = View.VISIBLE;
                mPhoneCheckcodeView.visibility = View.VISIBLE;
                mEmailView.visibility = View.GONE;
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
            } else if (mContentType == FormContentType.Email) {
                mPhoneNumberView.visibility = View.GONE;
                mPhoneCheckcodeView.visibility = View.GONE;
                mEmailView.visibility = View.VISIBLE;
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
            }

            val iv_account_tip = findViewById<ImageView>(R.id.haiwan_form_bind_account_tip);
            iv_account_tip.setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_aviator"))

            val iv_pass_tip = findViewById<ImageView>(R.id.haiwan_form_bind_password1_tip);
            iv_pass_tip.setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_locker"))

            val iv_repass_tip = findViewById<ImageView>(R.id.haiwan_form_bind_password2_tip);
            iv_repass_tip.setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_locker"))

            val iv_phone_tip = findViewById<ImageView>(R.id.haiwan_form_phone_tip);
            iv_phone_tip.setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_cell"))

            val iv_checkcode_tip = findViewById<ImageView>(R.id.haiwan_form_checkcode_tip);
            iv_checkcode_tip.setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_verify_code"))

            val iv_email_tip = findViewById<ImageView>(R.id.haiwan_form_email_tip);
            iv_email_tip.setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_mail"))

            mETEmail = findViewById(R.id.mosdk_et_email)

            // icon
            val icon = findViewById<ImageView>(R.id.mosdk_iv_icon)
            // Guest accounts are checked first. A quick account gets the Facebook icon when it is
            // Facebook-bound, otherwise the Google icon when it is a Google account, and otherwise
            // keeps the layout's icon. Every other account gets the default icon.
            if (user.isGuestAccount()) {
                icon.setImageBitmap(DLImageTool.bitmapNamed(aContext, "mosdk_morlia_icon_g_48"))
            } else if (user.isQuickAccount()) {
                if (user.isFacebookBound()) {
                    icon.setImageBitmap(DLImageTool.bitmapNamed(aContext, "mosdk_facebook_icon_48"))
                } else if (user.isGoogleAccount()) {
                    icon.setImageBitmap(DLImageTool.bitmapNamed(aContext, "mosdk_google_icon_48"))
                }
            } else {
                icon.setImageBitmap(DLImageTool.bitmapNamed(aContext, "mosdk_morlia_icon_48"))
            }
            // user id
            val userId = findViewById<TextView>(R.id.mosdk_tv_user)
            userId.setTextColor(HWUtil.getColor(aContext, "mosdk_view_list_item_name_cr2"))
            val c = String.format("%s", user.ID)
            // The user's ID is shown after a fixed text prefix; formatting with %s turns any
            // value, including null, into its string form.
            userId.text = "id:JK" + c
            mETUser = findViewById(R.id.mosdk_et_user)
            mETPwd1 = findViewById(R.id.mosdk_et_pwd1)
            mETPwd2 = findViewById(R.id.mosdk_et_pwd2)
            mETPhoneNumber = findViewById(R.id.mosdk_et_phone_number)
            mPhoneCodeButton = findViewById(R.id.mosdk_bind_form_phone_code_btn)
            mETPhoneCheckNumber = findViewById(R.id.mosdk_et_phone_check_number)
            mSendPhoneCheckNumberButton = findViewById(R.id.mosdk_send_phone_check_number_btn)
            // back btn
            val backBtn = findViewById<ImageButton>(R.id.mosdk_id_back)
            val isHideBack = aArgs["arg.hide.back"]
            // The back button is hidden only when "arg.hide.back" is the Boolean true; a missing
            // value or a value of another type keeps it visible and wired to onBackPressed.
            if (isHideBack is Boolean && isHideBack == true) {
                backBtn.visibility = View.INVISIBLE
            } else {
                backBtn.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_arrow_back"))
                backBtn.setOnClickListener { onBackPressed() }
            }
            // quick account button
            findViewById<View>(R.id.mosdk_get_quick_account).setOnClickListener { getQuickAccount() }
            // select phone code
            mPhoneCodeButton.setOnClickListener {
                // The picker receives the current button text as the preselected code, and its
                // callback writes the chosen code back. Both send and check requests read this
                // text as the phone code.
                DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, mPhoneCodeButton.text.toString()) { aCode -> mPhoneCodeButton.text = aCode }
            }
            // send phone check number button
            mSendPhoneCheckNumberButton.setOnClickListener { sendPhoneCheckNumber() }
            // Only one close button is active: the right one in portrait, the left one in
            // landscape. Both dismiss the whole activity rather than stepping back.
            if (isPORTRAIT) {
                // 竖屏时候，显示右边视图的关闭按钮
                val mRightClose = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
                mRightClose.setOnClickListener { activity.dismiss() }
                mRightClose.background = DLImageTool.drawableNamed(aContext, "dl_v2_right_close_bg")
                mRightClose.visibility = View.VISIBLE
            } else {
                // 横屏时候，隐藏右边视图的关闭按钮 设置左边视图的关闭按钮
                val mRightClose = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
                mRightClose.visibility = View.GONE
                val mLeftClose = findViewById<ImageButton>(R.id.haiwan_close_button)
                mLeftClose.background = DLImageTool.drawableNamed(context, "dl_v2_close_bg")
                mLeftClose.setOnClickListener { activity.dismiss() }
            }
            // 重置按钮
            mResetButton = findViewById(R.id.mosdk_id_reset)
            mResetButton.background = DLImageTool.drawableNamed(aContext, "dl_v2_button_bg_blue_small")
            // The reset button clears the account and both password fields, but only the contact
            // field of the active tab; the check number field is never cleared.
            mResetButton.setOnClickListener {
                mETUser.setText("")
                mETPwd1.setText("")
                mETPwd2.setText("")
                if (mContentType == FormContentType.Phone) {
                    mETPhoneNumber.setText("")
                } else if (mContentType == FormContentType.Email) {
                    mETEmail.setText("")
                }
            }
            // 绑定按钮
            mBindButton = findViewById(R.id.mosdk_id_join)
            mBindButton.background = DLImageTool.drawableNamed(aContext, "dl_v2_button_bg_red_small")
            // The bind button routes on the current tab: the phone tab goes through server
            // verification of the SMS code, and the email tab binds directly.
            mBindButton.setOnClickListener {
                if (mContentType == FormContentType.Phone) {
                    isValidPhoneCheckNumber()
                } else if (mContentType == FormContentType.Email) {
                    bindByEmail()
                }
            }
            // Registration happens last and only for a valid user; it pairs with the
            // slotUnregister in onStop, and onTimer depends on it to receive countdown ticks.
            IRABK.shared().slotRegister("slot.appin.timer", this)
        }
    }

    override fun onStop() {
        // Unregistering stops ticks from reaching this form, and cancelling the timer stops its
        // thread from posting further slot messages after the form stops.
        IRABK.shared().slotUnregister("slot.appin.timer")
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    override fun onBackPressed() {
        // Back asks the hosting activity to go back rather than dismissing the activity, as the
        // close buttons do.
        activity.back()
    }

    private fun getQuickAccount() {
        val plugin = Plugin.instance()
        // The plugin asks for a generated quick account and reports back through this listener
        // with a result map.
        plugin!!.getQuickAccount(activity, object : QuickAccountListener {
            override fun quickAccountRequestComplete(aMap: Map<String, Any>) {
                val aRet = aMap["arg.return"]
                // The result is handled only when "arg.return" is an Int and "arg.activity" is a
                // QWActivity; any other shape is ignored, including the loading indicator not
                // being hidden.
                if (aRet is Int) {
                    val ac = aMap["arg.activity"]
                    if (ac is QWActivity) {
                        QWActivity.hideLoading()
                        when (aRet) {
                            ZRError.MOERROR_ARGS_ERROR -> {
                                HWUtil.errorMessageBS(ac, "mosdk_str_i_args_error")
                            }
                            ZRError.MOERROR_DATA_ERROR -> {
                                HWUtil.errorMessageBS(ac, "mosdk_str_i_data_error")
                            }
                            ZRError.MOERROR_NETWORK_ERROR -> {
                                HWUtil.errorMessageBS(ac, "mosdk_str_i_network_error")
                            }
                            // A return value of 0 is success, and the generated "account" string
                            // is placed in the account field for the user to continue with.
                            0 -> {
                                val account = aMap["account"] as String?
                                mETUser.setText(account)
                            }
                            ZRError.MOERROR_SERVER_RET_ERROR -> {
                                // For a server error, the numeric "code" is passed on to the error
                                // helper; this cast throws if "code" is absent or not an Int.
                                val code = aMap["code"] as Int
                                val message = aMap["message"] as String?
                                HWUtil.errorMessageBSWithCode(ac, code)
                            }
                            else -> {
                                HWUtil.errorMessageBS(ac, "mosdk_str_i_unknown_error")
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 发送验证码
     */
    private fun sendPhoneCheckNumber() {
        // The account name is trimmed of spaces and control characters, since `it <= ' '` matches
        // every char up to U+0020; the passwords and phone number are read exactly as typed.
        val aContext = activity.applicationContext
        val aName = mETUser.text.toString().trim { it <= ' ' }
        val aPwd1 = mETPwd1.text.toString()
        val aPwd2: String = mETPwd2.text.toString()
        val aPhoneNumber = mETPhoneNumber.text.toString()
        val aPhoneCode = mPhoneCodeButton.text.toString()
        // The checks run in field order and stop at the first failure, showing one message. For
        // example, an empty second password is reported before the phone number is looked at.
        if (aName.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_new_empty")
            return
        }
        if (!HWUtil.validUser(aName)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
            return
        }
        if (aPwd1.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd_empty")
            return
        }
        if (!HWUtil.validPasswordLevel(aPwd1)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd1_invalid")
            return
        }
        if (aPwd2.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd2_empty")
            return
        }
        if (aPwd1 != aPwd2) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd2_n_match")
            return
        }
        if (aPhoneNumber.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_empty")
            return
        }
        if (!HWUtil.validPhoneNumber(aPhoneNumber)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_invalid")
            return
        }
        // pwd digest
        val digest = HWUtil.digest(aPwd1)
        // The password digest, not the raw password, is what validPassword checks; failure here
        // shows the generic account-or-password message.
        if (!HWUtil.validPassword(digest)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_or_pwd_error")
            return
        }
        // send
        mSendPhoneCheckNumberButton.isEnabled = false
        val http = GetPhoneCheckNumberHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                // Neither aRet nor aObj is inspected; any finished request shows the success
                // message and starts the countdown.
                HWUtil.infoMessageBS(context, "mosdk_str_join_form_get_verification_succdess_des")
                if (mTimer == null) {
                    val task = object : TimerTask() {
                        override fun run() {
                            // The task does not update views itself; it posts the timer slot, and
                            // IRABK delivers the slot to slotHandled and then onTimer.
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    // Timer(true) runs on a daemon thread. With a delay and period of 1000 ms, the
                    // first tick comes one second after success and later ticks come every second.
                    mTimer = Timer(true)
                    mTimer!!.schedule(task, 1000, 1000)
                } else {
                    val task = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer!!.schedule(task, 1000, 1000)
                }
            }

            override fun onRequestError(errorcode: ZRError?) {
                mSendPhoneCheckNumberButton.isEnabled = true
                HWUtil.showMessage(context, "", errorcode!!.message)
            }
        })
        // The request carries the account name, the number, and the code from the phone code
        // button, but neither the password nor the user's ID.
        http.request(aName, aPhoneNumber, aPhoneCode)
    }

    /**
     * Runs the same checks as sendPhoneCheckNumber, adds the check number, has the server verify
     * that code, and only then starts the phone bind.
     */
    private fun isValidPhoneCheckNumber() {
        val aContext = activity.applicationContext
        val aName = mETUser.text.toString().trim { it <= ' ' }
        val aPwd1 = mETPwd1.text.toString()
        val aPwd2: String = mETPwd2.text.toString()
        val aPhoneNumber = mETPhoneNumber.text.toString()
        val aPhoneCode = mPhoneCodeButton.text.toString()
        val aCheckNumber = mETPhoneCheckNumber.text.toString()
        if (aName.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_new_empty")
            return
        }
        if (!HWUtil.validUser(aName)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
            return
        }
        if (aPwd1.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd_empty")
            return
        }
        if (!HWUtil.validPasswordLevel(aPwd1)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd1_invalid")
            return
        }
        if (aPwd2.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd2_empty")
            return
        }
        if (aPwd1 != aPwd2) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_pwd2_n_match")
            return
        }
        if (aPhoneNumber.isEmpty()) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_empty")
            return
        }
        if (!HWUtil.validPhoneNumber(aPhoneNumber)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_invalid")
            return
        }
        // pwd digest
        val digest = HWUtil.digest(aPwd1)
        if (!HWUtil.validPassword(digest)) {
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_or_pwd_error")
            return
        }
        // check number code
        if (!HWUtil.validCheckNumber(aCheckNumber)) {
            mETPhoneCheckNumber.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_checknumber_empty")
            return
        }
        // 检查短信验证码
        mBindButton.isEnabled = false
        val http = CheckPhoneCheckNumberHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                // 检查验证码通过，开始绑定
                bindByPhone(mUser.ID, aName, digest, aPhoneNumber, aPhoneCode)
                mBindButton.isEnabled = true
            }

            override fun onRequestError(errorcode: ZRError?) {
                HWUtil.showMessage(context, "", errorcode!!.message)
                mBindButton.isEnabled = true
            }
        })
        http.request(aName, aPhoneNumber, aPhoneCode, aCheckNumber)
    }

    private fun bindByPhone(aUid: String?, aName: String, aPassword: String, aPhoneNumber: String, aPhoneCode: String) {
        // The bind goes ahead only when IRABK has a login listener; otherwise it returns with no
        // message to the user.
        if (null == IRABK.shared().loginListener) {
            return
        }
        val plugin = Plugin.instance()
        plugin!!.bindWithPhone(activity, aUid, aName, aPassword, aPhoneNumber, aPhoneCode)
    }

    /**
     * The email path uses the same account and password checks, replaces the phone checks with
     * email ones, and skips any server code check before binding.
     */
    private fun bindByEmail() {
        val aName = mETUser.text.toString().trim { it <= ' ' }
        val aPwd1 = mETPwd1.text.toString()
        val aPwd2: String = mETPwd2.text.toString()
        val aEmail = mETEmail.text.toString()
        if (aName.isEmpty()) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_new_empty")
            return
        }
        if (!HWUtil.validUser(aName)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
            return
        }
        if (aPwd1.isEmpty()) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty")
            return
        }
        if (!HWUtil.validPasswordLevel(aPwd1)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd1_invalid")
            return
        }
        if (aPwd2.isEmpty()) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty")
            return
        }
        if (aPwd1 != aPwd2) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match")
            return
        }
        if (aEmail.isEmpty()) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_email_empty")
            return
        }
        if (!HWUtil.validEmail(aEmail)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_email_invalid")
            return
        }
        // pwd digest
        val digest = HWUtil.digest(aPwd1)
        // As on the phone path, the digest must pass validPassword, and it is the value sent to
        // the plugin.
        if (!HWUtil.validPassword(digest)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
            return
        }
        // Without a registered login listener, the bind is skipped silently, after all the field
        // checks have passed.
        if (null == IRABK.shared().loginListener) {
            return
        }
        val plugin = Plugin.instance()
        plugin!!.bindWithEmail(activity, mUser.ID, aName, digest, aEmail)
    }

    /**
     * Public hook that enables only the reset button; the send and bind buttons are left
     * unchanged.
     */
    fun setAllBtnSendersEnable() {
        mResetButton.isEnabled = true
    }

    /**
     * Called by IRABK for slots registered on this form; only the timer slot is acted on, and any
     * other id is ignored.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?): Unit {
        if (aId == "slot.appin.timer") {
            onTimer()
        }
    }

    /**
     * The counter is decremented before display, so a start value of 60 shows 59 on the first
     * tick. On the tick that reaches 0, 1 > 0 holds: the timer is cancelled, the counter returns
     * to 60, the send title replaces the number, and the button is enabled again. The user
     * therefore sees 59 down to 1.
     */
    fun onTimer() {
        mSeconds--
        mSendPhoneCheckNumberButton.text = HWUtil.getLocalizedString(context,
                "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        if (1 > mSeconds) {
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }
            mSeconds = IRABK.shared().phoneCheckCodeCountTime()
            mSendPhoneCheckNumberButton.text = HWUtil.getLocalizedString(context,
                    "mosdk_str_join_form_send_phone_check_number_btn_title")
            mSendPhoneCheckNumberButton.isEnabled = true
        }
    }
}
