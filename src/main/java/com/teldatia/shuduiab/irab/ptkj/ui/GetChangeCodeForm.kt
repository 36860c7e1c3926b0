/*
 * Drives a dialog that takes an account plus either a phone number or an email address, requests a
 * verification code for it, and then checks that code before moving on. aArgs fixes the contact
 * type at construction, and the init block wires the views and registers the form for
 * "slot.appin.timer". A successful send starts a one-second Timer whose tasks post that slot, and
 * slotHandled routes each tick to onTimer, which counts mSeconds down on the send button and
 * re-enables it at the end. A successful check unregisters the slot, cancels the timer and hands
 * the account to the next form, and onStop does the same cleanup.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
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
import com.teldatia.shuduiab.irab.ptkj.requests.CheckEmailChangeVerificationCodeHttp
import com.teldatia.shuduiab.irab.ptkj.requests.CheckPhoneChangeNumberForFindPasswordHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetEmailChangeVerificationCodeHttp
import com.teldatia.shuduiab.irab.ptkj.requests.GetPhoneChangeNumberForFindPasswordHttp
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Implements MOSlotListener so that timer ticks, posted from the Timer's thread as IRABK slot
 * messages, come back through slotHandled.
 */
class GetChangeCodeForm(aActivity:QWActivity, aArgs:HashMap<String, Any>) : QYForm(aActivity), YQConstants, MOSlotListener {

    private lateinit var mPhoneNumberView: RelativeLayout
    private lateinit var mEmailView: RelativeLayout
    /**
     * Set once from aArgs and never changed; the send and enter handlers branch on it to pick the
     * phone or email path.
     */
    private lateinit var mContentType: FormContentType
    /**
     * Null until the first successful send; cleared whenever the countdown ends, a check succeeds
     * or the form stops.
     */
    private var mTimer: Timer? = null
    /**
     * Remaining countdown seconds shown on the send button; set from
     * IRABK.shared().phoneCheckCodeCountTime() at construction and again after each finished
     * countdown.
     */
    private var mSeconds = 0
    private lateinit var mPhoneMenuButton: Button
    private lateinit var mEmailMenuButton: Button
    private lateinit var emailEditText: EditText
    private lateinit var accountEditText: EditText
    private lateinit var phoneEditText: EditText
    /**
     * Holds the dialling prefix as its text; the picker callback overwrites it, and both phone
     * request paths read it back as phoneCode.
     */
    internal lateinit var phoneCodeButton: Button
    private lateinit var checkNumberEditText: EditText
    private lateinit var  getCheckNumberBtn: Button
    /**
     * The same button as enterButton; it is disabled while a check request is in flight, so a
     * second check cannot start until the first answers.
     */
    private lateinit var resetPasswordBtn: Button

    init
    {
        val context = getContext()
        val window = getWindow()
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_change_checkcode_form_layout)

        // Runs after setContentView and stretches the dialog window to full width and height.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mSeconds =  IRABK.shared().phoneCheckCodeCountTime()

        val headerView  = findViewById<RelativeLayout>(R.id.haiwan_form_header)
        headerView.setBackgroundColor(Color.rgb(0,0,0))
        // An alpha of 178 out of 255 makes the black header about 70% opaque; the scroll view
        // below uses the same value.
        headerView.getBackground().setAlpha(178)
        var titleView = findViewById<TextView>(R.id.mosdk_tv_title)
        titleView.setTextColor(Color.rgb(0xff,0xff,0xff))

        val scrollView  = findViewById<ScrollView>(R.id.haiwan_form_bind_scrollview)
        scrollView.setBackgroundColor(Color.rgb(0,0,0))
        scrollView.getBackground().setAlpha(178)

        // A missing or differently typed entry throws at this cast, so callers must put a
        // FormContentType under "arg.content.type".
        mContentType = aArgs["arg.content.type"] as FormContentType

        mPhoneNumberView = findViewById(R.id.haiwan_bind_form_phone_view)
        mEmailView = findViewById(R.id.haiwan_bind_form_email_view)
        mPhoneMenuButton = findViewById<Button>(R.id.haiwan_bind_form_phone_menu)
        mEmailMenuButton = findViewById(R.id.haiwan_bind_form_email_menu)
        // Empty listeners make the two tabs clickable but inert, so the type chosen by aArgs
        // cannot be switched from this form.
        mPhoneMenuButton.setOnClickListener ({})
        mEmailMenuButton.setOnClickListener ({})

        // Shows only the matching input block and colours its tab blue and the other tab black;
        // any other content type keeps the layout's default visibility and colours.
        when(mContentType){
            FormContentType.Phone -> {
                mPhoneNumberView.setVisibility(View.VISIBLE)
                mEmailView.setVisibility(View.GONE)
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_black_color))
            }
            FormContentType.Email -> {
                mPhoneNumberView.setVisibility(View.GONE)
                mEmailView.setVisibility(View.VISIBLE)
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_black_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context, R.color.haiwan_title_blue_color))
            }
            else -> {}
        }

        val accountTip = findViewById<ImageView>(R.id.haiwan_form_bind_account_tip)
        accountTip.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_aviator"))

        val phoneTip = findViewById<ImageView>(R.id.haiwan_form_phone_tip)
        phoneTip.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_cell"))

        val checkCodeTip = findViewById<ImageView>(R.id.haiwan_form_checkcode_tip)
        checkCodeTip.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_verify_code"))

        val emailTip = findViewById<ImageView>(R.id.haiwan_form_email_tip)
        emailTip.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_mail"))


        emailEditText = findViewById(R.id.mosdk_et_email)
        accountEditText = findViewById(R.id.mosdk_et_account)
        phoneEditText = findViewById(R.id.mosdk_et_phone_number)
        phoneCodeButton = findViewById(R.id.mosdk_bind_form_phone_code_btn)
        // The picker receives the current prefix text, and its callback writes the chosen code
        // back onto the button.
        phoneCodeButton.setOnClickListener{
            DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, phoneCodeButton.text.toString(), { aCode ->
                run {
                    phoneCodeButton.setText(aCode)
                }
            })
        }
        checkNumberEditText = findViewById(R.id.mosdk_et_phone_check_number)
        getCheckNumberBtn = findViewById(R.id.mosdk_send_phone_check_number_btn)
        getCheckNumberBtn.setTextColor(Color.rgb(0xff,0xff,0xff))
        // Content types other than Phone and Email fall through both branches, and the click does
        // nothing. The send methods disable this button; onTimer or a failed request enables it
        // again.
        getCheckNumberBtn.setOnClickListener{
            if(mContentType == FormContentType.Phone){
                getPhoneCheckNumber()
            } else if(mContentType == FormContentType.Email){
                getEmailCheckNumber()
            }
        }
        var backButton = findViewById<ImageButton>(R.id.mosdk_id_back)
        backButton.setImageBitmap(DLImageTool.bitmapNamed(getContext(), "game_sdk_arrow_back"))
        backButton.setOnClickListener {  onBackPressed() }

        // Portrait shows the right-hand close button. Landscape hides it and uses the separate
        // close button instead. Both close the whole activity rather than going back one form.
        if(isPORTRAIT){
            var closeButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            closeButton.setOnClickListener { activity.dismiss()  }
            closeButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_right_close_bg"))
            closeButton.setVisibility(View.VISIBLE)
        }
        else {

            var rightCloseButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            rightCloseButton.setVisibility(View.GONE)

            var closeButton = findViewById<ImageButton>(R.id.haiwan_close_button)
            closeButton.setBackground(DLImageTool.drawableNamed(getContext(), "dl_v2_close_bg"))
            closeButton.setOnClickListener { activity.dismiss()  }
        }
        phoneCodeButton.setOnClickListener{
            DLPhoneCodePicker.shared().showPhoneCodeDialog(activity, phoneCodeButton.text.toString(), { aCode ->
                run {
                    phoneCodeButton.setText(aCode)
                }
            })
        }

        var enterButton = findViewById<Button>(R.id.mosdk_id_join)
        enterButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_button_bg_blue_small"))
        // Validates the fields for the current type and, if they pass, asks the server to check
        // the entered code.
        enterButton.setOnClickListener {
            if(mContentType == FormContentType.Phone){
                resetPasswordByPhone()
            } else  if(mContentType == FormContentType.Email){
                resetPasswordByEmail()
            }
        }
        resetPasswordBtn = enterButton 
        // Ticks posted by the Timer reach slotHandled only while this registration is active;
        // onStop and both jump methods remove it.
        IRABK.shared().slotRegister("slot.appin.timer", this)
    }

    /**
     * Unregistering the slot and cancelling the timer stops the countdown from reaching this form
     * once it is no longer shown.
     */
    override fun onStop()
    {
        IRABK.shared().slotUnregister("slot.appin.timer")
        if(mTimer != null)
        {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    override fun onBackPressed()
    {
        activity.back()
    }

    /**
     * Only "slot.appin.timer" is acted on; any other id, including null, is ignored.
     */
    override fun slotHandled(aId:String?, aArgs: Map<String, Any?>?)
    {
        when(aId)
        {
            "slot.appin.timer" -> onTimer()
        }
    }

    /**
     * Decrements first and then shows the value. With a count time of 60, the first tick shows 59,
     * and the tick that brings mSeconds to 0 ends the countdown, so the 0 is at once replaced by
     * the send title.
     */
    fun onTimer(){
        mSeconds --
        val header = HWUtil.getLocalizedString(getContext(),  "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        getCheckNumberBtn.setText(header)
        // Ending the countdown cancels the timer, restores the full count for the next send, and
        // puts back the send title and the enabled state. A count time of 0 ends on the first tick
        // at -1.
        if(1 > mSeconds){
            if(mTimer != null){
                mTimer!!.cancel()
                mTimer = null
            }
            mSeconds = IRABK.shared().phoneCheckCodeCountTime()
            getCheckNumberBtn.setText(HWUtil.getLocalizedString(getContext(),  "mosdk_str_join_form_send_phone_check_number_btn_title"))
            getCheckNumberBtn.setEnabled(true)
        }
    }


    /**
     * Checks run in order: account not empty, account valid, phone number not empty. Only the
     * first failure is reported and focused, and the number's format is not checked before
     * sending.
     */
    private fun getPhoneCheckNumber(){
        val context     = getContext()
        // Strips every leading and trailing character whose code is at most the space character,
        // so "  bob\t" becomes "bob"; the other fields are not trimmed.
        val user        = accountEditText.text.toString().trim { it <= ' ' }
        val phoneNumber = phoneEditText.text.toString()
        val phoneCode   = phoneCodeButton.text.toString()

        run{
            if (0 < user.length) {
                if(HWUtil.validUser(user)){
                    if (0 < phoneNumber.length) {
                        sendPhoneCheckCode(user, phoneNumber, phoneCode)
                    } else {
                        phoneEditText.requestFocus()
                        HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_empty")
                    }
                }
                else {
                    accountEditText.requestFocus()
                    HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
                }
                // run is inline, so this return leaves getPhoneCheckNumber; the empty-account
                // message below is reached only when user is empty.
                return
            }
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_empty")
        }
    }

    private fun sendPhoneCheckCode(account: String, phoneNumber: String, phoneCode:String){
        // Disabled before the request so repeated taps cannot send several codes; only
        // onRequestError or the end of the countdown enables it again.
        getCheckNumberBtn.setEnabled(false)
        val http = GetPhoneChangeNumberForFindPasswordHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            // aRet and aObj are not inspected, so reaching this callback shows the sent message
            // and starts the countdown.
            override fun onRequestFinish(aRet:Int, aObj: Any?) {
                // 发送成功后的处理
                val context = getContext()

                HWUtil.infoMessageBS(context,  "mosdk_str_findpassword_form_get_verification_succdess_des")

                if(mTimer == null){
                    val timertask = object: TimerTask() {
                        override fun run(){
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    // The Timer runs as a daemon thread. Each task first runs one second after
                    // scheduling and then every second, and each run posts one tick through the
                    // slot.
                    mTimer = java.util.Timer(true)
                    mTimer!!.schedule(timertask, 1000, 1000)
                }
                else{
                    val timertask = object: TimerTask() {
                        override fun run(){
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer!!.schedule(timertask, 1000, 1000)
                }
            }
            override fun onRequestError(errorcode: ZRError?) {
                getCheckNumberBtn.setEnabled(true)
                val context = getContext()
                // Shows the error's message under an empty title.
                HWUtil.showMessage(context, "", errorcode!!.message)
            }
        })
        http.request(account, phoneNumber, phoneCode)
    }
    /**
     * Adds a phone-format check and a check-code check to the send path's checks. An invalid phone
     * number shows a message without moving focus.
     */
    private fun resetPasswordByPhone(){
        val context   = getContext()
        val user      = accountEditText.text.toString().trim { it <= ' ' }
        val phoneNumber  = phoneEditText.text.toString()
        val phoneCode  = phoneCodeButton.text.toString()
        val checkNumber   = checkNumberEditText.text.toString()
        run{
            if (0 < user.length) {
               if(HWUtil.validUser(user)){
                    if (0 < phoneNumber.length) {
                        if(HWUtil.validPhoneNumber(phoneNumber)){
                            if(HWUtil.validCheckNumber(checkNumber)){
                                isPhoneCheckCodeValid(user, phoneNumber, phoneCode, checkNumber)
                            }else{
                                checkNumberEditText.requestFocus()
                                HWUtil.infoMessageBS(context, "mosdk_str_i_checknumber_empty")
                            }
                        }
                        else{
                            HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_invalid")
                        }
                    } else {
                        phoneEditText.requestFocus()
                        HWUtil.infoMessageBS(context, "mosdk_str_i_phone_number_empty")
                    }
                }
                else{
                    accountEditText.requestFocus()
                    HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
                }
                return
            }
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_empty")
        }
    }
    /**
     * The reset button stays disabled from here until the request answers either way.
     */
    private fun isPhoneCheckCodeValid(account: String, phoneNumber: String, phoneCode: String, checknumber: String){
        resetPasswordBtn.setEnabled(false)
        val http = CheckPhoneChangeNumberForFindPasswordHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet:Int, aObj: Any?) {
                // Navigation happens before the button is re-enabled, and any aRet counts as
                // success.
                jumpToChangeSureForm(account)
                resetPasswordBtn.setEnabled(true)
            }
            override fun onRequestError(errorcode: ZRError?) {
                val context = getContext()
                HWUtil.showMessage(context, "", errorcode!!.message)
                resetPasswordBtn.setEnabled(true)
            }
        })
        http.request(account, phoneNumber, phoneCode, checknumber)
    }
    private fun jumpToChangeSureForm(account: String){
        // Tears the countdown down before leaving, so ticks stop once this form is replaced.
        IRABK.shared().slotUnregister("slot.appin.timer")
        if (mTimer != null){
            mTimer!!.cancel()
            mTimer = null
        }
        // The next form receives the account name and the Phone type; no code is passed on this
        // path.
        val args = HashMap<String, Any>()
        args.put("arg.user.name", account)
        args.put("arg.content.type",FormContentType.Phone)

        activity.state(
            GetChangeSureForm::class.java,
            args,
            true
        )
    }
    /**
     * Unlike the phone path, this forwards the checked code under "arg.vc.code" together with the
     * Email type.
     */
    private fun jumpToModifyChangeForm(account: String,vcode:String){
        IRABK.shared().slotUnregister("slot.appin.timer")
        if (mTimer != null){
            mTimer!!.cancel()
            mTimer = null
        }
        val args = HashMap<String, Any>()
        args.put("arg.user.name", account)
        args.put("arg.vc.code", vcode)
        args.put("arg.content.type",FormContentType.Email)
        activity.state(
            ModifyChangeFrom::class.java,

                args,
            true
        )
    }
    /**
     * Applies the same checks as getPhoneCheckNumber, with the email field in place of the phone
     * number; the email format is not checked before sending.
     */
    private fun  getEmailCheckNumber(){
        val context   = getContext()
        val user      = accountEditText.text.toString().trim { it <= ' ' }
        val email  = emailEditText.text.toString()

        run{
            if (0 < user.length) {
                if(HWUtil.validUser(user)){
                    if (0 < email.length) {
                        sendEmailCheckCode(user, email)
                    } else {
                        emailEditText.requestFocus()
                        HWUtil.infoMessageBS(context, "mosdk_str_i_email_empty")
                    }
                }
                else {
                    accountEditText.requestFocus()
                    HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
                }
                return
            }
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_empty")
        }
    }
    /**
     * Mirrors sendPhoneCheckCode, with the same button handling, the same success message and the
     * same one-second countdown.
     */
    private fun sendEmailCheckCode(account: String, email: String){
        getCheckNumberBtn.setEnabled(false)
        val http = GetEmailChangeVerificationCodeHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet:Int, aObj: Any?) {
                // 发送成功后的处理
                val context = getContext()

                HWUtil.infoMessageBS(context,  "mosdk_str_findpassword_form_get_verification_succdess_des")

                if(mTimer == null){
                    val timertask = object: TimerTask() {
                        override fun run(){
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer = java.util.Timer(true)
                    mTimer!!.schedule(timertask, 1000, 1000)
                }
                else{
                    val timertask = object: TimerTask() {
                        override fun run(){
                            IRABK.shared().slotMessage("slot.appin.timer", null)
                        }
                    }
                    mTimer!!.schedule(timertask, 1000, 1000)
                }
            }
            override fun onRequestError(errorcode: ZRError?) {
                getCheckNumberBtn.setEnabled(true)
                val context = getContext()
                HWUtil.showMessage(context, "", errorcode!!.message)
            }
        })
        http.request(account, email)
    }
    /**
     * Email path of the enter button: it tests the account, the presence of an email and the
     * validity of the code, in that order, before the code is checked with the server.
     */
    private fun resetPasswordByEmail(){
        val context   = getContext()
        val user      = accountEditText.text.toString().trim { it <= ' ' }
        val email  = emailEditText.text.toString()
        val checkNumber   = checkNumberEditText.text.toString()
        run{
            if (0 < user.length) {
                if(HWUtil.validUser(user)){
                    if (0 < email.length) {
                        if(HWUtil.validCheckNumber(checkNumber)){
                            isEmailCheckCodeValid(user, email, checkNumber)
                        }else{
                            checkNumberEditText.requestFocus()
                            HWUtil.infoMessageBS(context, "mosdk_str_i_checknumber_empty")
                        }
                    } else {
                        emailEditText.requestFocus()
                        HWUtil.infoMessageBS(context, "mosdk_str_i_email_empty")
                    }
                }
                else{
                    accountEditText.requestFocus()
                    HWUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc")
                }
                return
            }
            accountEditText.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_empty")
        }

    }
    private fun isEmailCheckCodeValid(account: String, email: String, checknumber: String){
        resetPasswordBtn.setEnabled(false)
        val http = CheckEmailChangeVerificationCodeHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet:Int, aObj: Any?) {
                // checknumber is the field text captured when validation ran, not a fresh read of
                // the edit text.
                jumpToModifyChangeForm(account,checknumber)
                resetPasswordBtn.setEnabled(true)
            }
            override fun onRequestError(errorcode: ZRError?) {
                val context = getContext()
                HWUtil.showMessage(context, "", errorcode!!.message)
                resetPasswordBtn.setEnabled(true)
            }
        })
        http.request(account, email, checknumber)
    }
}
