/*
 * Shows a full-screen form that checks a one-time code sent to either a phone number or an email
 * address for the account named in the form args. The "arg.content.type" value picks the mode
 * once, in the constructor, and both the send button and the confirm button branch on it. Sending
 * a code disables the send button and starts a one-second Timer whose tasks post
 * "slot.appin.timer1" through IRABK; the form is registered for that slot, so slotHandled drives
 * the onTimer countdown that re-enables the button. onStop unregisters the slot and cancels the
 * timer.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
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
import com.teldatia.shuduiab.irab.ptkj.requests.CheckEmailVerificationCodeHttp
import com.teldatia.shuduiab.irab.ptkj.requests.CheckPhoneChangeNumberForSurePasswordHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetEmailVerificationCodeHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetPhoneChangeNumberForSurePasswordHttp
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as a QYForm hosted by a QWActivity and as a MOSlotListener, so IRABK can deliver the
 * countdown ticks back to it.
 */
class GetChangeSureForm : QYForm, YQConstants, MOSlotListener {

    /**
     * Set once in the constructor and sent as the account in both the send-code and check-code
     * requests.
     */
    private var  accountName = ""
    /**
     * -------------------------------
     * 手机号验证相关
     * -------------------------------
     */
    // 剩多少秒
    private var mSeconds = 0

    // 定时器
    private var mTimer: Timer? = null

    // --------------------- 控件 -----------------

    private var mContentType: FormContentType? = null
        private set
    /**
     * Only one of these two containers is visible, depending on mContentType.
     */
    private var mPhoneNumberView: RelativeLayout? = null
    private var mEmailView: RelativeLayout? = null
    private var mPhoneMenuButton: Button? = null
    private var mEmailMenuButton: Button? = null



    /// 邮箱地址
    private var emailEditText: EditText? = null

    /// 登陆帐号
    private var accountEditText: EditText? = null

    /// 手机号码
    private var phoneEditText: EditText? = null

    /// 手机号码前缀
    private var phoneCodeButton : Button? = null

    /// 验证码
    private var checkNumberEditText: EditText? = null

    /// 获取验证码
    private var getCheckNumberBtn: Button? = null

    /// 重置密码
    private var resetPasswordBtn: Button? = null

    /**
     * Setup order matters: the content view must be set before any findViewById call, and the
     * window is stretched to MATCH_PARENT in both directions so the form fills the screen.
     */
    constructor(aActivity: QWActivity, aArgs: HashMap<String?, Any?>) : super(aActivity) {
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_change_sure_form_layout)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Starting value of the countdown; onTimer resets it to this same value whenever a
        // countdown ends.
        mSeconds = IRABK.shared().phoneCheckCodeCountTime()
        // The args must hold non-null "arg.user.name" (String) and "arg.content.type"
        // (FormContentType), or these casts throw. accountName is the account sent in every request
        // below.
        accountName = aArgs["arg.user.name"] as String

        // Fixed for the life of the form; nothing below reassigns it.
        mContentType = aArgs["arg.content.type"] as FormContentType
        mPhoneNumberView = findViewById(R.id.haiwan_bind_form_phone_view)
        mEmailView = findViewById(R.id.haiwan_bind_form_email_view)
        mPhoneMenuButton = findViewById(R.id.haiwan_bind_form_phone_menu)
        mEmailMenuButton = findViewById(R.id.haiwan_bind_form_email_menu)
        mPhoneMenuButton!!.setOnClickListener { v: View? ->
        }
        mEmailMenuButton!!.setOnClickListener { v: View? ->
        }
        // The active tab is drawn blue and the other black. For any value other than Phone or
        // Email, neither view's visibility is changed.
        if (mContentType == FormContentType.Phone) {
            mPhoneNumberView!!.visibility = View.VISIBLE
            mEmailView!!.visibility = View.GONE
            mPhoneMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
            mEmailMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_black_color))
        } else if (mContentType == FormContentType.Email) {
            mPhoneNumberView!!.visibility = View.GONE
            mEmailView!!.visibility = View.VISIBLE
            mPhoneMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_black_color))
            mEmailMenuButton!!.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
        }

        // 组件
        var aIV = findViewById<ImageView>(R.id.haiwan_form_phone_tip)
        aIV.setImageBitmap(DLImageTool.bitmapNamed(context!!, "game_sdk_cell"))
        aIV = findViewById(R.id.haiwan_form_checkcode_tip)
        aIV.setImageBitmap(DLImageTool.bitmapNamed(context!!, "game_sdk_verify_code"))
        aIV = findViewById(R.id.haiwan_form_email_tip)
        aIV.setImageBitmap(DLImageTool.bitmapNamed(context!!, "game_sdk_mail"))
        emailEditText = findViewById(R.id.mosdk_et_email)
        accountEditText = findViewById(R.id.mosdk_et_email)
        phoneEditText = findViewById(R.id.mosdk_et_phone_number)
        phoneCodeButton = findViewById(R.id.mosdk_bind_form_phone_code_btn)
        // Opens the shared country-code picker, seeded with the button's current text, and writes
        // the chosen code back as the button label.
        phoneCodeButton!!.setOnClickListener(View.OnClickListener { v ->
            DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, phoneCodeButton!!.text.toString(), { aCode: String ->
                phoneCodeButton!!.text = aCode
            })
        })
        checkNumberEditText = findViewById(R.id.mosdk_et_phone_check_number)
        getCheckNumberBtn = findViewById(R.id.mosdk_send_phone_check_number_btn)
        // For any mode other than Phone or Email the click does nothing.
        getCheckNumberBtn!!.setOnClickListener { v: View? ->
            if (mContentType == FormContentType.Phone) {
                getPhoneCheckNumber()
            } else if (mContentType == FormContentType.Email) {
                getEmailCheckNumber()
            }
        }
        val aVI: RelativeLayout = findViewById(R.id.haiwan_form_header)
        aVI.setBackgroundColor(Color.rgb(0, 0, 0))
        val aD = aVI.background
        // Drawable alpha runs from 0 to 255, so 178 makes the black header about 70% opaque (178 /
        // 255 ≈ 0.70); the scroll view below gets the same value.
        aD.alpha = 178

        // Title
        val aTV = findViewById<TextView>(R.id.mosdk_tv_title)
        aTV.setTextColor(Color.rgb(255, 255, 255))

        // ScrollView
        val aSV = findViewById<ScrollView>(R.id.haiwan_form_bind_scrollview)
        aSV.setBackgroundColor(Color.rgb(0, 0, 0))
        val aD2 = aSV.background
        aD2.alpha = 178

        // 控件
        var mIB: ImageButton
        mIB = findViewById(R.id.mosdk_id_back)
        mIB.setImageBitmap(DLImageTool.bitmapNamed(context!!, "game_sdk_arrow_back"))
        mIB.setOnClickListener { v: View? -> onBackPressed() }
        // Portrait shows the right-hand close button. Landscape hides it and wires the other close
        // button instead; either one dismisses the whole activity.
        if (isPORTRAIT) {
            mIB = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            mIB.setOnClickListener { v: View? -> activity.dismiss() }
            mIB.background = DLImageTool.drawableNamed(getContext(), "dl_v2_right_close_bg")
            mIB.setVisibility(View.VISIBLE)
        } else {
            mIB = findViewById(R.id.hawai_form_right_close_button)
            mIB.setVisibility(View.GONE)
            mIB = findViewById(R.id.haiwan_close_button)
            mIB.background = DLImageTool.drawableNamed(getContext(), "dl_v2_close_bg")
            mIB.setOnClickListener { v: View? -> activity.dismiss() }
        }
        this.phoneCodeButton!!.setOnClickListener(View.OnClickListener { v: View? ->
            DLPhoneCodePicker.shared().showPhoneCodeDialog(
                    activity, this@GetChangeSureForm.phoneCodeButton!!.text.toString(), { aCode: String ->
                phoneCodeButton!!.text = aCode })
        })

        var mBT: Button
        mBT = findViewById(R.id.mosdk_id_join)
        mBT.background = DLImageTool.drawableNamed(context, "dl_v2_button_bg_blue_small")
        // Confirms the entered code for the current mode. The branch mirrors the send button's
        // dispatch.
        mBT.setOnClickListener {
            v ->
            if (mContentType == FormContentType.Phone) {
                resetPasswordByPhone()
            } else if (mContentType == FormContentType.Email) {
                resetPasswordByEmail()
            }
        }
        resetPasswordBtn = mBT
        // Registering under this id is what lets the TimerTasks reach slotHandled; without it the
        // countdown never advances and the send button stays disabled.
        IRABK.shared().slotRegister("slot.appin.timer1", this)
    }

    /**
     * Unregistering first and then cancelling the timer stops further ticks reaching this form
     * once it is no longer visible.
     */
    override fun onStop() {
        IRABK.shared().slotUnregister("slot.appin.timer1")
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    /**
     * Goes back through the hosting activity rather than closing only this dialog.
     */
    override fun onBackPressed() {
        activity.back()
    }

    /**
     * Only the countdown slot is handled; any other id is ignored.
     */
    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        if (aId == "slot.appin.timer1") {
            onTimer()
        }
    }

    /**
     * 倒计时
     */
    fun onTimer() {
        // Decrements before updating the label. For example, with a count time of 60 the first
        // tick shows 59, and the 60th tick brings mSeconds to 0.
        -- mSeconds
        getCheckNumberBtn!!.text = HWUtil.getLocalizedString(context, "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        // Once the count falls below 1, the timer is cancelled and cleared, so the next send
        // creates a new one. The count and the button label are reset, and the button is enabled
        // again.
        if (1 > mSeconds) {
            if (null != mTimer) {
                mTimer!!.cancel()
                mTimer = null
            }
            mSeconds = IRABK.shared().phoneCheckCodeCountTime()
            getCheckNumberBtn!!.text = HWUtil.getLocalizedString(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
            getCheckNumberBtn!!.isEnabled = true
        }
    }

    /**
     * 获取手机验证码
     */
    private fun getPhoneCheckNumber() {
        // The country code is taken from the picker button's label, not typed by the user.
        val aPhoneNumber = phoneEditText!!.text.toString()
        val aPhoneCode = phoneCodeButton!!.getText()
                .toString()
        // Only emptiness is checked before sending; the number's format is checked only when the
        // code is confirmed.
        if (0 != aPhoneNumber.length) {
            // The account comes from the form args (accountName), not from a text field.
            sendPhoneCheckCode(accountName, aPhoneNumber, aPhoneCode)
        } else {
            phoneEditText!!.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_empty")
        }
    }

    /**
     * 发送验证码到手机
     *
     * @param account
     * @param phoneNumber
     * @param phoneCode
     */
    private fun sendPhoneCheckCode(account: String, phoneNumber: String, phoneCode: String) {
        // As on the email path, stays disabled until the request fails or the countdown ends.
        getCheckNumberBtn!!.isEnabled = false
        // Both callbacks use the form's context, so they assume the form is still attached when
        // the request returns.
        val aHttp = GetPhoneChangeNumberForSurePasswordHttp(activity)
        aHttp.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                /*
                 验证码已发出，注意查收。
                 */
                HWUtil.infoMessageBS(context, "mosdk_str_findpassword_form_get_verification_succdess_des")
                // The first successful send creates a daemon Timer (Timer(true)), so it will not
                // keep the process alive. Each task fires after one second and then every second,
                // posting the tick slot message.
                if (null == mTimer) {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer1", null)
                        }
                    }
                    mTimer = Timer(true)
                    mTimer!!.schedule(task, 1000, 1000)
                } else {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer1", null)
                        }
                    }
                    mTimer!!.schedule(task, 1000, 1000)
                }
            }

            // Re-enables sending so the user can retry. errorcode!! assumes the request always
            // passes a non-null error.
            override fun onRequestError(errorcode: ZRError?) {
                getCheckNumberBtn!!.isEnabled = true
                HWUtil.showMessage(context, "", errorcode!!.message)
            }
        })
        aHttp.request(account, phoneNumber, phoneCode)
    }

    /**
     * 通过手机找回密码
     */
    private fun resetPasswordByPhone() {
        // Reads all three inputs up front. Checks then run in order, number present, number valid,
        // code valid, and the first failure shows its message and stops.
        val aPhoneNumber = phoneEditText!!.text.toString()
        val aPhoneCode = phoneCodeButton!!.getText()
                .toString()
        val aCheckNumber = checkNumberEditText!!.text.toString()
        if (0 != aPhoneNumber.length) {
            if (!HWUtil.validPhoneNumber(aPhoneNumber)) {
                HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_invalid")
                return
            }
            if (!HWUtil.validCheckNumber(aCheckNumber)) {
                checkNumberEditText!!.requestFocus()
                HWUtil.infoMessageBS(context, "mosdk_str_i_checknumber_empty")
                return
            }
            // The request goes out only after every local check has passed.
            isPhoneCheckCodeValid(accountName, aPhoneNumber, aPhoneCode, aCheckNumber)
        } else {
            phoneEditText!!.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_empty")
        }
    }

    /**
     * 验证手机验证码是否正确
     *
     * @param account
     * @param phoneNumber
     * @param phoneCode
     * @param checknumber
     */
    private fun isPhoneCheckCodeValid(account: String, phoneNumber: String,
                                      phoneCode: String, checknumber: String) {
        // Disabled while the check is in flight so repeated taps cannot send duplicate requests;
        // both callbacks enable it again.
        resetPasswordBtn!!.isEnabled = false
        val aHttp = CheckPhoneChangeNumberForSurePasswordHttp(activity)
        aHttp.setEventListener(object : KHBaseHttpInterface {
            // On the phone path, success shows a plain "success" message and dismisses the whole
            // activity; it does not open the password form.
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                HWUtil.showMessage(context, "","success")
                resetPasswordBtn!!.isEnabled = true
                activity.dismiss()
            }

            override fun onRequestError(errorcode: ZRError?) {
                HWUtil.showMessage(context, "", errorcode!!.message)
                resetPasswordBtn!!.isEnabled = true
            }
        })
        aHttp.request(account, phoneNumber, phoneCode, checknumber)
    }

    /**
     * 验证成功跳转到重置密码页面
     *
     * @param account
     */
    private fun jumpToResetPasswordForm(account: String) {
        // Passes only the account name. The third argument to state is passed as true.
        val aArgs = HashMap<String?, Any?>()
        aArgs["arg.user.name"] = account
        activity.state(ModifyPasswordFrom::class.java, aArgs as HashMap<String, Any>, true)
    }

    /**
     * 获取邮箱验证码
     */
    private fun getEmailCheckNumber() {
        // As on the phone path, only emptiness is checked before the code is requested.
        val aEmail = emailEditText!!.text.toString()
        if (0 != aEmail.length) {
            sendEmailCheckCode(accountName, aEmail)
        } else {
            emailEditText!!.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_email_empty")
        }
    }

    /**
     * 发送验证码到邮箱
     */
    private fun sendEmailCheckCode(account: String, email: String) {
        // Kept disabled until the request fails or the countdown ends in onTimer.
        getCheckNumberBtn!!.isEnabled = false
        val aHttp = GetEmailVerificationCodeHttp(activity)
        aHttp.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                /*
                 验证码已发出，注意查收。
                 */
                HWUtil.infoMessageBS(context, "mosdk_str_findpassword_form_get_verification_succdess_des")
                // Same timer handling as the phone path: created once, with a one-second delay and
                // a one-second period, each task posting the tick slot.
                if (null == mTimer) {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer1", null)
                        }
                    }
                    mTimer = Timer(true)
                    mTimer!!.schedule(task, 1000, 1000)
                } else {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer1", null)
                        }
                    }
                    mTimer!!.schedule(task, 1000, 1000)
                }
            }

            override fun onRequestError(errorcode: ZRError?) {
                getCheckNumberBtn!!.isEnabled = true
                HWUtil.showMessage(context, "", errorcode!!.message)
            }
        })
        // The send request carries only the account and the address; no country code is involved.
        aHttp.request(account, email)
    }

    /**
     * 通过邮箱找回密码
     */
    private fun resetPasswordByEmail() {
        val aEmail = emailEditText!!.text.toString()
        val aCheckNumber = checkNumberEditText!!.text.toString()
        if (0 != aEmail.length) {
            // Unlike the phone path, the email's format is not checked here; only the code goes
            // through validCheckNumber.
            if (!HWUtil.validCheckNumber(aCheckNumber)) {
                checkNumberEditText!!.requestFocus()
                HWUtil.infoMessageBS(context, "mosdk_str_i_checknumber_empty")
                return
            }
            isEmailCheckCodeValid(accountName, aEmail, aCheckNumber)
        } else {
            emailEditText!!.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_email_empty")
        }
    }

    /**
     * 验证邮箱验证码是否正确
     *
     * @param account
     * @param email
     * @param checknumber
     */
    private fun isEmailCheckCodeValid(account: String, email: String, checknumber: String) {
        resetPasswordBtn!!.isEnabled = false
        val aHttp = CheckEmailVerificationCodeHttp(activity)
        aHttp.setEventListener(object : KHBaseHttpInterface {
            // On success, opens the password form for the account before enabling the button
            // again.
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                jumpToResetPasswordForm(account)
                resetPasswordBtn!!.isEnabled = true
            }

            override fun onRequestError(errorcode: ZRError?) {
                HWUtil.showMessage(context, "", errorcode!!.message)
                resetPasswordBtn!!.isEnabled = true
            }
        })
        // The email address is checked only for emptiness; the check request itself carries just
        // the account and the code.
        aHttp.request(account, checknumber)
    }
}
