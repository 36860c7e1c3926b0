/*
 * Builds a full-screen registration dialog where the user signs up either by phone with a check
 * number or by email, starting in the mode passed in the arguments and switchable with two menu
 * buttons. Construction inflates and styles the layout, wires every click handler and registers
 * the form for the "slot.appin.timer" slot; onStop unregisters it and cancels any running timer.
 * On the phone path, sendPhoneCheckNumber validates the fields and requests a check number, then a
 * timer posts a slot message every second that slotHandled routes to onTimer, which counts down on
 * the send button. The join button runs isValidPhoneCheckNumber, which verifies the code on the
 * server before joinByPhone, or checkEmailInfo, which goes straight to joinByEmail. Both join
 * paths hand Plugin a digest of the password, not the typed text.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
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

import java.util.Timer
import java.util.TimerTask

/**
 * The activity is force-unwrapped, so a null activity throws here, and aArgs must hold a
 * FormContentType under "arg.content.type" or the init block's cast throws.
 */
class RegisterForm(aActivity: QWActivity?, aArgs: HashMap<String, Any?>) : QYForm(aActivity!!), YQConstants, MOSlotListener {
    /**
     * Timer driving the resend countdown; null while no countdown is running, cancelled and
     * cleared by onTimer when the count ends and by onStop.
     */
    private var mTimer: Timer? = null
    /**
     * Chooses which join path the join button runs; changed by the phone and email menu buttons,
     * and if it is neither value the join button does nothing.
     */
    private var mContentType: FormContentType? = null
    private var mPhoneNumberView: RelativeLayout? = null
    private var mPhoneCheckcodeView: RelativeLayout? = null
    private var mEmailView: RelativeLayout? = null
    private var mPhoneMenuButton: Button? = null
    private var mEmailMenuButton: Button? = null
    private var mETEmail: EditText? = null
    private var mETUser: EditText? = null
    private var mETPwd1: EditText? = null
    private var mETPwd2: EditText? = null
    private var mETPhoneNumber: EditText? = null
    private var mBPhoneCode: Button? = null
    private var mETPhoneCheckNumber: EditText? = null
    private var mSendPhoneCheckNumberBtn: Button? = null
    /**
     * Seconds left before the send button is re-enabled; set from phoneCheckCodeCountTime in init
     * and again each time a countdown finishes.
     */
    private var mSeconds = 0
    /**
     * Set at the end of init; disabled while a check-number verification request is in flight and
     * re-enabled by either callback or by setAllBtnSendersEnable.
     */
    private var joinButton: Button? = null
    override fun onStop() {
        // Unregistering stops slot messages from reaching onTimer, and cancelling the timer stops
        // new ones from being posted, so no tick touches the views after the form stops.
        IRABK.Companion.shared().slotUnregister("slot.appin.timer")
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    override fun onBackPressed() {
        activity.back()
    }

    private fun sendPhoneCheckNumber() {
        val context = activity.applicationContext
        // Only the user name is trimmed; passwords and phone number are used exactly as typed.
        val aUser: String = mETUser!!.getText().toString().trim { it <= ' ' }
        val aPwd1: String = mETPwd1!!.getText().toString()
        val aPwd2: String = mETPwd2!!.getText().toString()
        val aPhone: String = mETPhoneNumber!!.getText().toString()
        // The phone-code button's label holds the code chosen in the picker, so its text is sent
        // as the phone code.
        val aCode: String = mBPhoneCode!!.text.toString()
        // "join" is recorded on every attempt before any check, and each failed check below also
        // records "joinfail", so one attempt can produce both events.
        IRABK.Companion.shared().sendCustomEventStatistics("join")
        if (aUser == null
            || aUser.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_new_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        // Checks run in a fixed order (user, password, strength, confirmation, phone, digest) and
        // the first failure returns, so the user sees one message at a time.
        if (!HWUtil.validUser(aUser)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd1 == null
            || aPwd1.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validPasswordLevel(aPwd1)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd1_invalid")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd2 == null
            || aPwd2.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd1 != aPwd2) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPhone == null
            || aPhone.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validPhoneNumber(aPhone)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_invalid")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }

        // 密码摘要
        val password_digest = HWUtil.digest(aPwd1)
        // The digest is checked here, but this request sends only the user, phone and code; the
        // password is submitted later through isValidPhoneCheckNumber.
        if (!HWUtil.validPassword(password_digest)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        // Disabling the button blocks repeat requests; only onRequestError or the end of the
        // countdown in onTimer enables it again.
        mSendPhoneCheckNumberBtn!!.isEnabled = false
        val http = GetPhoneCheckNumberHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                HWUtil.infoMessageBS(this@RegisterForm.context, "mosdk_str_join_form_get_verification_succdess_des")
                // The first success creates a daemon timer (the true argument), which will not
                // keep the process alive; the task only posts a slot message, leaving the button
                // update to onTimer.
                if (mTimer == null) {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.Companion.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer = Timer(true)
                    // First tick after 1000 ms, then every 1000 ms measured from the end of the
                    // previous run.
                    mTimer!!.schedule(task, 1000L, 1000L)
                } else {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.Companion.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    // An existing timer gets another task added rather than being replaced.
                    mTimer!!.schedule(task, 1000L, 1000L)
                }
            }

            override fun onRequestError(errorcode: ZRError?) {
                mSendPhoneCheckNumberBtn!!.isEnabled = true
                // The error is force-unwrapped, so a null error throws here after the button has
                // already been re-enabled for a retry.
                HWUtil.showMessage(this@RegisterForm.context, "", errorcode!!.message)
            }
        })
        // Requests a check number for this user and phone number with the selected phone code.
        http.request(aUser, aPhone, aCode)
    }

    /**
     * 手机注册和账号注册逻辑，用手机验证码
     */
    private fun isValidPhoneCheckNumber() {
        // Repeats the same field checks as sendPhoneCheckNumber so that a join cannot skip them,
        // then adds the check-number check.
        val context = activity.applicationContext
        val aUser: String = mETUser!!.getText().toString().trim { it <= ' ' }
        val aPwd1: String = mETPwd1!!.getText().toString()
        val aPwd2: String = mETPwd2!!.getText().toString()
        val aPhone: String = mETPhoneNumber!!.getText().toString()
        val aPhoneCheckNumber: String = mETPhoneCheckNumber!!.getText().toString()
        IRABK.Companion.shared().sendCustomEventStatistics("join")
        if (aUser == null
            || aUser.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_new_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validUser(aUser)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd1 == null
            || aPwd1.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validPasswordLevel(aPwd1)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd1_invalid")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd2 == null
            || aPwd2.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd1 != aPwd2) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPhone == null
            || aPhone.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validPhoneNumber(aPhone)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_invalid")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        val password_digest = HWUtil.digest(aPwd1)
        if (!HWUtil.validPassword(password_digest)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        // Unlike the other checks, this failure moves focus to the check-number field and does not
        // record "joinfail".
        if (!HWUtil.validCheckNumber(aPhoneCheckNumber)) {
            mETPhoneCheckNumber!!.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_checknumber_empty")
            return
        }
        // The phone code is read only after validation passes, and the same value goes to both the
        // verification request and joinByPhone.
        val aCode: String = mBPhoneCode!!.text.toString()
        // The join button stays disabled while the server verifies the code; both callbacks below
        // turn it back on.
        joinButton!!.isEnabled = false
        val http = CheckPhoneCheckNumberHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                // Only a verified code leads to joinByPhone, which receives the password digest
                // computed above, not the raw password.
                joinByPhone(aUser, password_digest, aPhone, aCode)
                joinButton!!.isEnabled = true
            }

            override fun onRequestError(errorcode: ZRError?) {
                HWUtil.showMessage(this@RegisterForm.context, "", errorcode!!.message)
                joinButton!!.isEnabled = true
            }
        })
        // The server checks the typed check number against the user, phone number and phone code.
        http.request(aUser, aPhone, aCode, aPhoneCheckNumber)
    }

    /**
     * Stops without a message if no login listener is registered, recording only "joinfail";
     * instance() is force-unwrapped, so a missing plugin throws.
     */
    fun joinByPhone(aName: String?, aPassword: String?, aPhoneNumber: String?, aPhoneCode: String?) {
        val listener = IRABK.Companion.shared().loginListener
        if (null == listener) {
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        val plugin = Plugin.Companion.`instance`()!!
        plugin.joinWithPhoneNumber(activity, aName, aPassword, aPhoneNumber, aPhoneCode)
    }

    /**
     * Asks the plugin for a generated account name and, on success, fills it into the user field
     * so the user can register with it.
     */
    private fun getQuickAccount() {
        val plugin = Plugin.Companion.`instance`()!!
        plugin.getQuickAccount(activity, object : QuickAccountListener {
            override fun quickAccountRequestComplete(aMap: Map<String, Any>) {
                val obj = aMap["arg.return"]
                // A missing or non-Int "arg.return", or a missing activity, returns silently and
                // leaves any loading indicator shown, because hideLoading runs only after both
                // checks pass.
                if (null == obj || obj !is Int) {
                    return
                }
                val ret = obj.toInt()
                val objActivity = aMap["arg.activity"]
                if (null == objActivity || objActivity !is QWActivity) {
                    return
                }
                QWActivity.Companion.hideLoading()
                when (ret) {
                    // A return of 0 means success, and "account" holds the name to put in the user
                    // field.
                    0 -> {
                        val accountName = aMap["account"] as String?
                        mETUser!!.setText(accountName)
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> HWUtil.errorMessageBS(objActivity, "mosdk_str_i_network_error")
                    ZRError.MOERROR_DATA_ERROR -> HWUtil.errorMessageBS(objActivity, "mosdk_str_i_data_error")
                    ZRError.MOERROR_ARGS_ERROR -> HWUtil.errorMessageBS(objActivity, "mosdk_str_i_args_error")
                    // For a server error the "code" entry is cast to Int, so a missing code
                    // throws; the message shown comes from that code.
                    ZRError.MOERROR_SERVER_RET_ERROR -> {
                        val code = aMap["code"] as Int
                        val msg = aMap["message"] as String?
                        HWUtil.errorMessageBSWithCode(objActivity, code)
                    }
                    else -> HWUtil.errorMessageBS(objActivity, "mosdk_str_i_unknown_error")
                }
            }
        })
    }

    /**
     * Opens the phone-code picker with the current code preselected and writes the chosen code
     * back as the button's label, which is where the send and verify methods read it.
     */
    private fun showPhoneCodeDialog(aDefaultCode: String?) {
        val picker: DLPhoneCodePicker = DLPhoneCodePicker.Companion.shared()
        picker.showPhoneCodeDialog(activity, aDefaultCode) { aCode -> mBPhoneCode!!.setText(aCode) }
    }

    /**
     * Only the join button is re-enabled; the send-check-number button is left to the countdown.
     */
    fun setAllBtnSendersEnable() {
        joinButton!!.isEnabled = true
    }

    /**
     * Only the timer slot is acted on; any other id is ignored.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        when (aId) {
            "slot.appin.timer" -> onTimer()
        }
    }

    /**
     * Decrements before showing the count, so a count time of 60 first shows 59; when it reaches 0
     * the timer is cancelled, mSeconds is reset to 60 and the button gets its title back and is
     * enabled.
     */
    fun onTimer() {
        mSeconds--
        mSendPhoneCheckNumberBtn!!.text = HWUtil.getLocalizedString(context,
                "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        // When the count reaches 0, the "0" label set just above is replaced by the normal title
        // in this same call.
        if (mSeconds < 1) {
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }
            mSeconds = IRABK.Companion.shared().phoneCheckCodeCountTime()
            mSendPhoneCheckNumberBtn!!.text = HWUtil.getLocalizedString(context,
                    "mosdk_str_join_form_send_phone_check_number_btn_title")
            mSendPhoneCheckNumberBtn!!.isEnabled = true
        }
    }



    /**
     * Runs the same ordered checks as the phone path, but with email instead of phone number;
     * there is no server round trip, so a valid form goes straight to joinByEmail.
     */
    fun checkEmailInfo() {
        // Uses the form's own context for messages, while the phone-path methods use the
        // application context.
        val context = context
        val aUser: String = mETUser!!.getText().toString().trim { it <= ' ' }
        val aPwd1: String = mETPwd1!!.getText().toString()
        val aPwd2: String = mETPwd2!!.getText().toString()
        val aEmail: String = mETEmail!!.getText().toString()
        IRABK.Companion.shared().sendCustomEventStatistics("join")
        if (aUser == null
            || aUser.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_new_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validUser(aUser)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd1 == null
            || aPwd1.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validPasswordLevel(aPwd1)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd1_invalid")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd2 == null
            || aPwd2.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aPwd1 != aPwd2) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (aEmail == null
            || aEmail.length == 0
        ) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_email_empty")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        if (!HWUtil.validEmail(aEmail)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_email_invalid")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }

        val password_digest = HWUtil.digest(aPwd1)
        if (!HWUtil.validPassword(password_digest)) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        joinByEmail(aUser, password_digest, aEmail)
    }

    /**
     * Same guard as joinByPhone: without a login listener it records "joinfail" and returns with
     * no message.
     */
    fun joinByEmail(aName: String?, aPassword: String?, aEmail: String?) {
        val listener = IRABK.Companion.shared().loginListener
        if (null == listener) {
            IRABK.Companion.shared().sendCustomEventStatistics("joinfail")
            return
        }
        val plugin = Plugin.Companion.`instance`()!!
        plugin.joinWithEmail(activity, aName, aPassword, aEmail)
    }

    /**
     * Layout setup must run before any findViewById call; the window is stretched to match the
     * parent in both directions.
     */
    init {
        val context = context
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_register_form_layout)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The cast throws if the argument is missing or of another type.
        mContentType = aArgs["arg.content.type"] as FormContentType

        /**
         * background
         */
        val headerView = findViewById<View>(R.id.haiwan_form_header) as RelativeLayout
        headerView.setBackgroundColor(Color.rgb(0, 0, 0)) //设置背景颜色
        val headerViewBg = headerView.background
        // 178 of 255 makes the black header about 70% opaque.
        headerViewBg.alpha = 178 //0~255透明度值


        val linear_forms_phone_email = findViewById<View>(R.id.haiwan_bind_form_menu) as LinearLayout
        linear_forms_phone_email.setBackgroundColor(Color.rgb(0, 0, 0)) //设置背景颜色
        val headerlinear_forms_phone_emailViewBg = linear_forms_phone_email.background
        // Alpha 0 makes the black menu background fully transparent.
        headerlinear_forms_phone_emailViewBg.alpha = 0 //0~255透明度值


        val tv_title = findViewById<View>(R.id.mosdk_tv_title) as TextView
        // 设置文字颜色
        tv_title.setTextColor(Color.rgb(255, 255, 255))

        val sv_bind_form = findViewById<View>(R.id.haiwan_form_bind_scrollview) as ScrollView
        sv_bind_form.setBackgroundColor(Color.rgb(0, 0, 0)) //设置背景颜色
        val sv_bind_formBg = sv_bind_form.background
        // Same 70% black as the header, so the scrolling form area matches it.
        sv_bind_formBg.alpha = 178 //0~255透明度值

        /*Register form*/
        val accountTipImage = findViewById<View>(R.id.haiwan_form_bind_account_tip) as ImageView
        accountTipImage.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_aviator"))
        val pwd1TipImage = findViewById<View>(R.id.haiwan_form_bind_password1_tip) as ImageView
        pwd1TipImage.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))
        val pwd2TipImage = findViewById<View>(R.id.haiwan_form_bind_password2_tip) as ImageView
        pwd2TipImage.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))
        val phoneTipImage = findViewById<View>(R.id.haiwan_form_phone_tip) as ImageView
        phoneTipImage.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_cell"))
        val checkCodeTipImage = findViewById<View>(R.id.haiwan_form_checkcode_tip) as ImageView
        checkCodeTipImage.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_verify_code"))
        val emailTipImage = findViewById<View>(R.id.haiwan_form_email_tip) as ImageView
        emailTipImage.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_mail"))
        mPhoneNumberView = findViewById<View>(R.id.haiwan_bind_form_phone_view) as RelativeLayout
        mPhoneCheckcodeView = findViewById<View>(R.id.haiwan_bind_form_checkcoede_view) as RelativeLayout
        mEmailView = findViewById<View>(R.id.haiwan_bind_form_email_view) as RelativeLayout
        mPhoneMenuButton = findViewById<View>(R.id.haiwan_bind_form_phone_menu) as Button
        mEmailMenuButton = findViewById<View>(R.id.haiwan_bind_form_email_menu) as Button
        // Each menu button shows its own fields, hides the other mode's fields, swaps the
        // highlight colours and updates mContentType, which the join button reads.
        mPhoneMenuButton!!.setOnClickListener {
            mPhoneMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
            mPhoneNumberView!!.visibility = View.VISIBLE
            mPhoneCheckcodeView!!.visibility = View.VISIBLE
            mEmailView!!.visibility = View.GONE
            mEmailMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_view_bg_color))
            mContentType = FormContentType.Phone
        }
        // The email mode hides both the phone-number and check-code rows.
        mEmailMenuButton!!.setOnClickListener {
            mPhoneMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_view_bg_color))
            mPhoneNumberView!!.visibility = View.GONE
            mPhoneCheckcodeView!!.visibility = View.GONE
            mEmailView!!.visibility = View.VISIBLE
            mEmailMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
            mContentType = FormContentType.Email
        }


        mPhoneMenuButton!!.setBackgroundColor(Color.rgb(0, 0, 0)) //设置背景颜色
        val phoneMenuBackground = mPhoneMenuButton!!.background
        phoneMenuBackground.alpha = 178 //0~255透明度值

        mEmailMenuButton!!.setBackgroundColor(Color.rgb(0, 0, 0)) //设置背景颜色
        val emailMenuBackground = mEmailMenuButton!!.background
        emailMenuBackground.alpha = 178 //0~255透明度值

        // Applies the initial mode from the arguments; for any other value the visibility and
        // colours stay as the layout defines them.
        if (mContentType === FormContentType.Phone) {
            mPhoneNumberView!!.visibility = View.VISIBLE
            mPhoneCheckcodeView!!.visibility = View.VISIBLE
            mEmailView!!.visibility = View.GONE
            // 未选中文字颜色：View_bg_color
            // 选中文字颜色：title_blue_color
            mPhoneMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
            mEmailMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_view_bg_color))
        } else if (mContentType === FormContentType.Email) {
            mPhoneNumberView!!.visibility = View.GONE
            mPhoneCheckcodeView!!.visibility = View.GONE
            mEmailView!!.visibility = View.VISIBLE
            mPhoneMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_view_bg_color))
            mEmailMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
        }
        mETEmail = findViewById<View>(R.id.mosdk_et_email) as EditText
        mETUser = findViewById<View>(R.id.mosdk_et_user) as EditText
        mETPwd1 = findViewById<View>(R.id.mosdk_et_pwd1) as EditText
        mETPwd2 = findViewById<View>(R.id.mosdk_et_pwd2) as EditText
        mETPhoneNumber = findViewById<View>(R.id.mosdk_et_phone_number) as EditText
        mBPhoneCode = findViewById<View>(R.id.mosdk_bind_form_phone_code_btn) as Button
        mETPhoneCheckNumber = findViewById<View>(R.id.mosdk_et_phone_check_number) as EditText
        mSendPhoneCheckNumberBtn = findViewById<View>(R.id.mosdk_send_phone_check_number_btn) as Button
        // Initial countdown length; onTimer reads it for the first countdown.
        mSeconds = IRABK.Companion.shared().phoneCheckCodeCountTime()

        /****************************************添加返回按钮****************************************/
        val mosdk_id_back = findViewById<View>(R.id.mosdk_id_back) as ImageButton
        mosdk_id_back.setImageBitmap(
            DLImageTool.bitmapNamed(
                context,
                "game_sdk_arrow_back"
            )
        )
        // The back arrow goes through onBackPressed, which returns to the previous form via
        // activity.back().
        mosdk_id_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        /****************************************添加返回按钮****************************************/



        /****************************************添加右上关闭按钮****************************************/
        if (isPORTRAIT) {
            // In portrait the top-right close button is styled, shown and dismisses the whole
            // activity.
            val button = findViewById<View>(R.id.hawai_form_right_close_button) as ImageButton
            button.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.dismiss()
                    }
                }
            )
            button.setBackground(DLImageTool.drawableNamed(context, "dl_v2_right_close_bg"))
            button.setVisibility(View.VISIBLE)
        } else {
            // In landscape the top-right button is hidden and a separate close button dismisses
            // the activity instead.
            val closeButton = findViewById<View>(R.id.hawai_form_right_close_button) as ImageButton
            closeButton.setVisibility(View.GONE)

            val landscapeCloseButton = findViewById<View>(R.id.haiwan_close_button) as ImageButton
            landscapeCloseButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_close_bg"))
            landscapeCloseButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.dismiss()
                    }
                }
            )
        }
        /****************************************添加右上关闭按钮****************************************/

        //获取快速账号
        val btn_quick_account =
            findViewById<View>(R.id.mosdk_get_quick_account) as Button
        btn_quick_account.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getQuickAccount()
            }
        })
        // Passes the current label as the picker's default code.
        mBPhoneCode!!.setOnClickListener { showPhoneCodeDialog(mBPhoneCode!!.getText().toString()) }
        mSendPhoneCheckNumberBtn!!.setOnClickListener { sendPhoneCheckNumber() }
        val rButton = findViewById<View>(R.id.mosdk_id_reset) as Button
        rButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_button_bg_blue_small"))
        // Clears every text field but keeps the selected phone code and the current mode.
        rButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mETUser!!.setText("")
                mETPwd1!!.setText("")
                mETPwd2!!.setText("")
                mETPhoneNumber!!.setText("")
                mETPhoneCheckNumber!!.setText("")
                mETEmail!!.setText("")
            }
        })

        /**
         * 注册显示部分
         */
        val jButton = findViewById<View>(R.id.mosdk_id_join) as Button
        jButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_button_bg_red_small")
        )
        // Dispatches on the mode chosen at the time of the click, not the one passed at
        // construction.
        jButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mContentType === FormContentType.Phone) {
                    isValidPhoneCheckNumber()
                } else if (mContentType === FormContentType.Email) {
                    checkEmailInfo()
                }
            }
        })
        // Stored only after the listeners are set; isValidPhoneCheckNumber and
        // setAllBtnSendersEnable rely on it being set.
        joinButton= jButton


        // Registering last means timer ticks reach onTimer only once every view field is assigned;
        // onStop undoes this registration.
        IRABK.Companion.shared().slotRegister("slot.appin.timer", this)
    }
}
