/*
 * Lets a user prove control of an account by phone or by email, then opens a password-change form.
 * The constructor builds the screen and wires the buttons. The send button uses mContentType to
 * pick getPhoneCheckNumber or getEmailCheckNumber; each checks the input and sends a request that,
 * on success, starts a Timer. The timer posts "slot.appin.timer" every second through IRABK,
 * slotHandled receives it, and onTimer counts mSeconds down on the send button. The confirm button
 * picks resetPasswordByPhone or resetPasswordByEmail, whose server check leads to
 * jumpToResetPasswordForm; onStop unregisters the slot and cancels the timer.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import com.teldatia.shuduiab.irab.MOSlotListener
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.DLPhoneCodePicker
import com.teldatia.shuduiab.irab.ptkj.requests.CheckEmailVerificationCodeHttp
import com.teldatia.shuduiab.irab.ptkj.requests.CheckPhoneCheckNumberForFindPasswordHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetEmailVerificationCodeHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetPhoneCheckNumberForFindPasswordHttp
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * aArgs must hold "arg.content.type" as a FormContentType, because init casts it with a non-null
 * cast that throws if the key is missing or holds another type.
 */
class GetCheckCodeForm constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>) : QYForm(aActivity), YQConstants, MOSlotListener {
    /**
     * Active tab. It decides which view is shown and which request both action buttons send, and
     * the tab buttons change it at any time.
     */
    private var mContentType: FormContentType
    /**
     * Null while no countdown runs. It is created on the first successful send and is cancelled
     * and set back to null by onTimer at zero and by onStop.
     */
    private var mTimer: Timer? = null
    /**
     * Seconds left in the countdown. It starts at phoneCheckCodeCountTime, drops by one on each
     * tick and is reloaded when it reaches zero.
     */
    private var mSeconds: Int
    private var mPhoneNumberView: RelativeLayout
    private var mEmailView: RelativeLayout
    private var mPhoneMenuButton: Button
    private var mEmailMenuButton: Button

    private var emailEditText: EditText
    private var phoneEditText: EditText
    private var accountEditText: EditText
    /**
     * Its text is the area code sent with the phone requests, and the picker dialog rewrites it.
     */
    internal var phoneCodeButton: Button
    private var checkNumberEditText: EditText

    /**
     * Also shows the countdown. It is disabled from the moment a send starts until the send fails
     * or the countdown ends.
     */
    private var getCheckNumberBtn: Button
    /**
     * Set from joinButton at the end of init, so the check-code validators can lock it during
     * their requests.
     */
    private var resetPasswordBtn: Button

    init {
        // Captured once so the click listeners below can resolve colors with it.
        val aContext: Context = context
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_get_checkcode_form_layout)
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        window!!.setLayout(-1, -1)
        mSeconds = IRABK.shared().phoneCheckCodeCountTime()
        // Only Phone and Email are handled below; any other value leaves both views and both tab
        // colors as the layout defines them.
        mContentType = aArgs["arg.content.type"] as FormContentType

        mPhoneNumberView = findViewById(R.id.haiwan_bind_form_phone_view)
        mEmailView = findViewById(R.id.haiwan_bind_form_email_view)

        mPhoneMenuButton = findViewById(R.id.haiwan_bind_form_phone_menu)
        mEmailMenuButton = findViewById(R.id.haiwan_bind_form_email_menu)
        // Switching tabs changes only visibility, tab colors and mode, so text already typed in
        // either view is kept.
        mPhoneMenuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPhoneNumberView.setVisibility(View.VISIBLE)
                mEmailView.setVisibility(View.GONE)
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
                mContentType = FormContentType.Phone
            }
        })

        mEmailMenuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPhoneNumberView.setVisibility(View.GONE)
                mEmailView.setVisibility(View.VISIBLE)
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
                mContentType = FormContentType.Email
            }
        })

        // Sets the same starting state that the matching tab click would set.
        if (mContentType == FormContentType.Phone) {
            mPhoneNumberView.setVisibility(View.VISIBLE)
            mEmailView.setVisibility(View.GONE)
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
        } else if (mContentType == FormContentType.Email) {
            mPhoneNumberView.setVisibility(View.GONE)
            mEmailView.setVisibility(View.VISIBLE)
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_view_bg_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(aContext, R.color.haiwan_title_blue_color))
        }

        (findViewById<View>(R.id.haiwan_form_bind_account_tip) as ImageView).setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_aviator"))
        (findViewById<View>(R.id.haiwan_form_phone_tip) as ImageView).setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_cell"))
        (findViewById<View>(R.id.haiwan_form_checkcode_tip) as ImageView).setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_verify_code"))
        (findViewById<View>(R.id.haiwan_form_email_tip) as ImageView).setImageBitmap(DLImageTool.bitmapNamed(aContext, "game_sdk_mail"))


        emailEditText = findViewById(R.id.mosdk_et_email)
        accountEditText = findViewById(R.id.mosdk_et_account)
        phoneEditText = findViewById(R.id.mosdk_et_phone_number)
        phoneCodeButton = findViewById(R.id.mosdk_bind_form_phone_code_btn)
        phoneCodeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The picker opens with the current button text as its starting value, and the
                // callback writes the chosen code back onto the button.
                DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, phoneCodeButton.text.toString(), { aCode: String ->
                    run {
                        phoneCodeButton.setText(aCode)
                    }
                })
            }
        })

        checkNumberEditText = findViewById(R.id.mosdk_et_phone_check_number)
        getCheckNumberBtn = findViewById(R.id.mosdk_send_phone_check_number_btn)
        getCheckNumberBtn.setTextColor(Color.rgb(255, 255, 255))
        // Reads mContentType when clicked, so it follows the tab chosen last, not the type the
        // form opened with.
        getCheckNumberBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mContentType == FormContentType.Phone) {
                    getPhoneCheckNumber()
                } else if (mContentType == FormContentType.Email) {
                    getEmailCheckNumber()
                }
            }
        })

        val myHeader: RelativeLayout = findViewById(R.id.haiwan_form_header)
        // setBackgroundColor always leaves a non-null background, and alpha 178 of 255 makes the
        // black about 70% opaque.
        myHeader.setBackgroundColor(Color.rgb(0, 0, 0))
        val bg: Drawable = myHeader.getBackground()
        bg.setAlpha(178)

        val myMenuLayout: LinearLayout = findViewById(R.id.haiwan_bind_form_menu)
        // Same black at 70% opacity as the header.
        myMenuLayout.setBackgroundColor(Color.rgb(0, 0, 0))
        val menuBg: Drawable = myMenuLayout.getBackground()
        menuBg.setAlpha(178)

        val backButtonTop: TextView = findViewById(R.id.mosdk_tv_title)
        backButtonTop.setTextColor(Color.rgb(255, 255, 255))

        val myScrollv: ScrollView = findViewById(R.id.haiwan_form_bind_scrollview)
        // Same treatment as the header, so the body matches it.
        myScrollv.setBackgroundColor(Color.rgb(0, 0, 0))
        val scrollViewBg: Drawable = myScrollv.getBackground()
        scrollViewBg.setAlpha(178)

        val backButton: ImageButton = findViewById(R.id.mosdk_id_back)
        // The back arrow goes through onBackPressed, which routes to activity.back().
        backButton.setImageBitmap(DLImageTool.bitmapNamed(getContext(), "game_sdk_arrow_back"))
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // In portrait the top-right close button is shown. In landscape it is hidden and
        // haiwan_close_button is used instead. Both close the activity.
        if (isPORTRAIT) {
            val myCloseButton: ImageButton = findViewById(R.id.hawai_form_right_close_button)
            myCloseButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity.dismiss()
                }
            })
            myCloseButton.background = DLImageTool.drawableNamed(aContext, "dl_v2_right_close_bg");
            myCloseButton.visibility = View.VISIBLE
        } else {
            val myCloseButton: ImageButton = findViewById(R.id.hawai_form_right_close_button)
            myCloseButton.visibility = View.GONE

            val closeButton: ImageButton = findViewById(R.id.haiwan_close_button)
            closeButton.background = DLImageTool.drawableNamed(getContext(), "dl_v2_close_bg");
            closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity.dismiss()
                }
            })
        }

        // A View keeps a single click listener, so this one replaces the listener set on
        // phoneCodeButton earlier.
        phoneCodeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, phoneCodeButton.text.toString(), { aCode: String ->
                    run {
                        phoneCodeButton.setText(aCode);
                    }
                })
            }
        })

        val joinButton: Button = findViewById(R.id.mosdk_id_join)
        // Confirm button. It picks the phone or email check from the current mode, just as the
        // send button does.
        joinButton.setBackground(DLImageTool.drawableNamed(aContext, "dl_v2_button_bg_blue_small"))
        joinButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mContentType == FormContentType.Phone) {
                    resetPasswordByPhone();
                } else if (mContentType == FormContentType.Email) {
                    resetPasswordByEmail();
                }

            }
        })
        resetPasswordBtn = joinButton
        // Registered after every view is bound, because onTimer writes to getCheckNumberBtn.
        // onStop removes this registration.
        IRABK.shared().slotRegister("slot.appin.timer", this)
    }

    /**
     * Unregisters before cancelling, so no tick posted later reaches onTimer after the timer is
     * stopped.
     */
    override fun onStop() {
        IRABK.shared().slotUnregister("slot.appin.timer")
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    override fun onBackPressed() {
        // Does not call the superclass, so back always means activity.back() and never the default
        // handling.
        activity.back()
    }

    override fun slotHandled(aId: String?, aArgs: Map<String, Any?>?) {
        // Only the timer slot is acted on; other ids and aArgs are ignored.
        when (aId) {
            "slot.appin.timer" -> {
                onTimer()
            }
        }
    }

    /**
     * Example: with a count time of 60, the first tick shows 59, and the 60th tick shows 0, stops
     * the timer, reloads 60 and restores the send title. Since the timer starts after a 1000 ms
     * delay and repeats every 1000 ms, that takes about a minute.
     */
    fun onTimer() {
        // The decrement happens before the read, so the label shows the value left after this
        // tick.
        val seconds: Int = --mSeconds
        val button: Button = getCheckNumberBtn

        button.setText(HWUtil.getLocalizedString(getContext(), "mosdk_str_join_form_form_btn_enter_s", seconds))
        // A zero or negative count ends the countdown, so a count time of 0 or less ends it on the
        // first tick.
        if (1 > seconds) {
            if (null != mTimer) {
                mTimer!!.cancel()
                mTimer = null
            }
            // Reloaded so the next successful send counts from the full value again.
            mSeconds = IRABK.shared().phoneCheckCodeCountTime()
            button.setText(HWUtil.getLocalizedString(getContext(), "mosdk_str_join_form_send_phone_check_number_btn_title"))
            // Enabled here only. A successful send keeps the button disabled for the whole
            // countdown.
            button.setEnabled(true)
        }
    }


    /**
     * Checks run in this order: account present, account valid, phone present. The first failure
     * focuses its field and shows a message, and nothing is sent. The phone format is not checked
     * at this step.
     */
    private fun getPhoneCheckNumber() {
        val aContext: Context = getContext()
        // The trim drops leading and trailing characters at or below a space; the phone, email and
        // code fields are used as typed.
        val accountStr: String = accountEditText.getText().toString().trim { it <= ' ' }
        val phoneNumberStr: String = phoneEditText.getText().toString()
        val phoneAreaCode: String = phoneCodeButton.getText().toString()
        if (accountStr.isNotEmpty()) {
            if (!HWUtil.validUser(accountStr)) {
                accountEditText.requestFocus()
                HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
            } else {
                if (phoneNumberStr.isNotEmpty()) {
                    sendPhoneCheckCode(accountStr, phoneNumberStr, phoneAreaCode)
                } else {
                    phoneEditText.requestFocus()
                    HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_empty")
                }
            }
        } else {
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_empty")
        }
    }

    private fun sendPhoneCheckCode(account: String?, phoneNumber: String?, phoneCode: String?) {
        // Disabled before the request, so repeated taps cannot start extra sends while one is
        // pending.
        getCheckNumberBtn.setEnabled(false)

        val http: GetPhoneCheckNumberForFindPasswordHttp = GetPhoneCheckNumberForFindPasswordHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                HWUtil.infoMessageBS(getContext(), "mosdk_str_findpassword_form_get_verification_succdess_des")

                // Timer(true) runs on a daemon thread. Its task only posts the slot message and
                // never touches views itself; the first tick comes after one second and then one
                // comes every second.
                if (null == mTimer) {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer = Timer(true)
                    mTimer!!.schedule(task, 1000.toLong(), 1000.toLong())
                } else {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer!!.schedule(task, 1000.toLong(), 1000.toLong())
                }
            }

            override fun onRequestError(errorcode: ZRError?) {
                // Re-enables sending so the user can retry; errorcode!! throws if the listener is
                // handed null.
                getCheckNumberBtn.setEnabled(true)
                HWUtil.showMessage(getContext(), "", errorcode!!.message)
            }
        })
        // The non-null assertions hold for the only caller, which passes strings taken from the
        // fields.
        http.request(account, phoneNumber!!, phoneCode!!)
    }

    /**
     * Checks run in this order: account present, account valid, phone present, phone format, check
     * code. A bad phone format shows a message without moving focus. The server check runs only
     * when all of these pass.
     */
    private fun resetPasswordByPhone() {
        val aContext: Context = getContext()
        val accountStr: String = accountEditText.getText().toString().trim { it <= ' ' }
        val phoneNumberStr: String = phoneEditText.getText().toString()
        val phoneAreaCode: String = phoneCodeButton.getText().toString()
        val checknumberStr: String = checkNumberEditText.getText().toString()
        if (accountStr.isNotEmpty()) {
            if (!HWUtil.validUser(accountStr)) {
                accountEditText.requestFocus()
                HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
            } else {
                if (phoneNumberStr.isNotEmpty()) {
                    if (!HWUtil.validPhoneNumber(phoneNumberStr)) {
                        HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_invalid")
                    } else if (!HWUtil.validCheckNumber(checknumberStr)) {
                        checkNumberEditText.requestFocus()
                        HWUtil.infoMessageBS(aContext, "mosdk_str_i_checknumber_empty")
                    } else {
                        // Sends the area code shown on the button together with the number and the
                        // typed code.
                        isPhoneCheckCodeValid(accountStr, phoneNumberStr, phoneAreaCode, checknumberStr);
                    }
                } else {
                    phoneEditText.requestFocus()
                    HWUtil.infoMessageBS(aContext, "mosdk_str_i_phone_number_empty")
                }
            }
        } else {
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_empty")
        }
    }

    private fun isPhoneCheckCodeValid(account: String, phoneNumber: String, phoneCode: String, checknumber: String) {
        // Disabled during the request and re-enabled after both success and error; on success the
        // form change is requested first.
        resetPasswordBtn.setEnabled(false)
        val http: CheckPhoneCheckNumberForFindPasswordHttp = CheckPhoneCheckNumberForFindPasswordHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                // The trimmed account goes on to the next form.
                jumpToResetPasswordForm(account);
                resetPasswordBtn.setEnabled(true)
            }

            override fun onRequestError(errorcode: ZRError?) {
                HWUtil.showMessage(getContext(), "", errorcode!!.message)
                resetPasswordBtn.setEnabled(true)
            }
        })
        http.request(account, phoneNumber, phoneCode, checknumber)
    }

    private fun jumpToResetPasswordForm(account: String) {
        // The next form receives the account under "arg.user.name"; the third argument to state is
        // passed as true.
        val param = HashMap<String, Any>()
        param["arg.user.name"] = account;
        activity.state(ModifyPasswordFrom::class.java, param, true);
    }


    /**
     * Same check order as the phone path, except that the email only has to be non-empty.
     */
    private fun getEmailCheckNumber() {
        val aContext: Context = getContext()
        val accountStr: String = accountEditText.getText().toString().trim { it <= ' ' }
        val emailStr: String = emailEditText.getText().toString()
        if (accountStr.isNotEmpty()) {
            if (!HWUtil.validUser(accountStr)) {
                accountEditText.requestFocus()
                HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
            } else {
                if (emailStr.isNotEmpty()) {
                    sendEmailCheckCode(accountStr, emailStr)
                } else {
                    emailEditText.requestFocus()
                    HWUtil.infoMessageBS(aContext, "mosdk_str_i_email_empty")
                }
            }
        } else {
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_empty")
        }
    }

    /**
     * Email counterpart of sendPhoneCheckCode. It has the same button and countdown handling as
     * the phone variant.
     */
    private fun sendEmailCheckCode(account: String?, email: String?) {
        getCheckNumberBtn.setEnabled(false)

        val http: GetEmailVerificationCodeHttp = GetEmailVerificationCodeHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                // The phone and email sends share mTimer, mSeconds and the send button, so
                // switching tabs during a countdown does not reset it.
                HWUtil.infoMessageBS(getContext(), "mosdk_str_findpassword_form_get_verification_succdess_des")

                if (null == mTimer) {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer = Timer(true)
                    mTimer!!.schedule(task, 1000.toLong(), 1000.toLong())
                } else {
                    val task: TimerTask = object : TimerTask() {
                        override fun run() {
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer!!.schedule(task, 1000.toLong(), 1000.toLong())
                }
            }

            override fun onRequestError(errorcode: ZRError?) {
                // As on the phone path, a failed send unlocks the button and shows the server
                // message.
                getCheckNumberBtn.setEnabled(true)
                HWUtil.showMessage(getContext(), "", errorcode!!.message)
            }
        })
        http.request(account, email)
    }

    /**
     * Checks run in this order: account present, account valid, email present, check code valid.
     * The email format is not checked before the server call.
     */
    private fun resetPasswordByEmail() {
        val aContext: Context = getContext()
        val accountStr: String = accountEditText.getText().toString().trim { it <= ' ' }
        val emailStr: String = emailEditText.getText().toString()
        val checknumberStr: String = checkNumberEditText.getText().toString()
        if (accountStr.isNotEmpty()) {
            if (!HWUtil.validUser(accountStr)) {
                accountEditText.requestFocus()
                HWUtil.infoMessageBS(aContext, "mosdk_str_i_invalid_acc")
            } else {
                if (emailStr.isNotEmpty()) {
                    if (!HWUtil.validCheckNumber(checknumberStr)) {
                        checkNumberEditText.requestFocus()
                        HWUtil.infoMessageBS(aContext, "mosdk_str_i_checknumber_empty")
                    } else {
                        isEmailCheckCodeValid(accountStr, emailStr, checknumberStr);
                    }
                } else {
                    emailEditText.requestFocus()
                    HWUtil.infoMessageBS(aContext, "mosdk_str_i_email_empty")
                }
            }
        } else {
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(aContext, "mosdk_str_i_acc_empty")
        }
    }

    private fun isEmailCheckCodeValid(account: String, email: String, checknumber: String) {
        // Locks the confirm button for the request; success opens the change form with the
        // account, and error shows the server message. Both unlock the button.
        resetPasswordBtn.setEnabled(false)
        val http: CheckEmailVerificationCodeHttp = CheckEmailVerificationCodeHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                jumpToResetPasswordForm(account);
                resetPasswordBtn.setEnabled(true)
            }

            override fun onRequestError(errorcode: ZRError?) {
                HWUtil.showMessage(getContext(), "", errorcode!!.message)
                resetPasswordBtn.setEnabled(true)
            }
        })
        http.request(account, checknumber)
    }

}
