/*
 * Shows a full-screen form for entering a new email address twice and sending it through
 * ChangeEmailHttp, together with the account name and verification code passed in aArgs. The init
 * block styles the header and scroll area, sets up the back arrow and a close button that depends
 * on orientation, and wires the reset button only when the account name is non-empty. A tap runs
 * changeEmail, which checks both fields and passes the first to sendChangeEmailRequest. That
 * method disables the button until its listener reports success, which dismisses the activity, or
 * an error, which shows the error message.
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

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttpInterface
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.ptkj.requests.ChangeEmailHttp
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class ModifyChangeFrom(aActivity: QWActivity, aArgs: HashMap<String, Any>) : QYForm(aActivity), YQConstants {
    /**
     * Read once from aArgs in init and sent unchanged with every change request.
     */
    private lateinit var verifyCode: String
    private var account: String? = null
    /**
     * These three are assigned only in the non-empty account branch of init; reading one before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var emailEditText: EditText
    private lateinit var repeatEmailEditText: EditText
    private lateinit var resetBtn: Button

    init {

        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_change_password_layout)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Read once here, so the arrow's visibility is not updated if canBack changes later.
        val canBack = aActivity.canBack()

        run {
            val header = findViewById<RelativeLayout>(R.id.haiwan_form_header)
            header.setBackgroundColor(Color.rgb(0, 0, 0))
            // An alpha of 178 out of 255 makes the black header about 70% opaque; the scroll view
            // below gets the same value.
            header.getBackground().alpha = 178

            // 标题文字颜色
            val titleTV = findViewById<TextView>(R.id.mosdk_tv_title)
            titleTV.setTextColor(Color.rgb(255, 255, 255))

            val scrollv = findViewById<ScrollView>(R.id.haiwan_form_bind_scrollview)
            scrollv.setBackgroundColor(Color.rgb(0, 0, 0))
            scrollv.getBackground().alpha = 178
        }

        arrow@ run {
            // Throws if "arg.vc.code" is missing or not a String.
            verifyCode = aArgs["arg.vc.code"] as String
            val arrow = findViewById<ImageButton>(R.id.mosdk_id_back)
            arrow.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_arrow_back"))
            // INVISIBLE rather than GONE, so the arrow still takes up its place in the header.
            arrow.visibility = if (canBack) View.VISIBLE else View.INVISIBLE
            arrow.setOnClickListener { onBackPressed() }
        }

        close@ run {
            if (isPORTRAIT) {
                val closeButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
                closeButton.setOnClickListener { onClose() }
                closeButton.setBackground(DLImageTool.drawableNamed(context, "dl_v2_right_close_bg"))
                closeButton.visibility = View.VISIBLE
            } else {
                // In landscape the right-hand close button is removed from the layout and
                // haiwan_close_button closes the form instead.
                findViewById<View>(R.id.hawai_form_right_close_button).visibility = View.GONE
                val cl = findViewById<ImageButton>(R.id.haiwan_close_button)
                cl.setBackground(DLImageTool.drawableNamed(context, "dl_v2_close_bg"))
                cl.setOnClickListener { onClose() }
            }
        }

        ui@ run {
            // The safe-cast-free `as String?` gives null when the key is missing but throws if the
            // value is some other type.
            account = aArgs["arg.user.name"] as String?
            if (account != null && !account!!.isEmpty()) {
                findViewById<ImageView>(R.id.haiwan_form_bind_password1_tip).setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))
                findViewById<ImageView>(R.id.haiwan_form_bind_password2_tip).setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))
                emailEditText = findViewById(R.id.mosdk_pw_account)
                repeatEmailEditText = findViewById(R.id.mosdk_pw_account_repeat)

                resetBtn = findViewById(R.id.mosdk_reset_password_btn)
                resetBtn.setBackground(DLImageTool.drawableNamed(context, "dl_v2_button_bg_blue_small"))
                // The button and its listener are set only in this branch, so without an account
                // name the form cannot send a request.
                resetBtn.setEnabled(true)
                resetBtn.setOnClickListener { changeEmail() }
            }
        }
    }

    private fun changeEmail() {
        val email1 = emailEditText.text.toString()
        val email2 = repeatEmailEditText.text.toString()

        // Both fields must pass validEmail before any other check; otherwise the generic input
        // message is shown.
        if(!HWUtil.validEmail(email1) || !HWUtil.validEmail(email2)){
            HWUtil.infoMessageBS(context,"mosdk_str_reset_password_form_form_reset_title_in_change")
            return
        }

        if (email1.isNotEmpty()) {
            val digestEmail1 = HWUtil.digest(email1)
            // The digest of the address must also pass validPassword; a failure stops here with
            // the same message as an invalid email.
            if (!HWUtil.validPassword(digestEmail1)) {
                HWUtil.infoMessageBS(context, "mosdk_str_reset_password_form_form_reset_title_in_change")
                return
            }

            if (email2.isNotEmpty()) {
                if (email1 != email2) {
                    HWUtil.infoMessageBS(context, "mosdk_str_reset_password_form_form_reset_title_noequal_change")
                    return
                }
                val digestEmail2 = HWUtil.digest(email1)
                if (!HWUtil.validPassword(digestEmail2)) {
                    HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
                } else {
                    sendChangeEmailRequest(email1)
                }
                return
            }
        }

        // Reached only when either field is empty after the checks above, so focus moves to the
        // first field.
        emailEditText.requestFocus()
        HWUtil.infoMessageBS(context, "mosdk_str_reset_password_form_form_reset_title_in_change")
    }

    private fun sendChangeEmailRequest(email: String) {
        // Disabled while the request runs so repeated taps do not send it again.
        resetBtn.setEnabled(false)
        val http = ChangeEmailHttp(activity)
        http.eventListener = object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                // aRet and aObj are not examined; any finish counts as success and closes the
                // activity.
                resetBtn.setEnabled(true)

                HWUtil.showMessage(context, "","success")
                activity.dismiss()
            }

            override fun onRequestError(errorcode: ZRError?) {
                resetBtn.setEnabled(true)

                // The `!!` throws if the error callback passes null.
                HWUtil.showMessage(context, "",errorcode!!.message)
            }
        }
        // Runs only from the button, which is wired only when account is non-empty, so account is
        // not null here.
        http.request(account,email,verifyCode)
    }

    private fun loginUser(json: JSONObject?) {

        val plugin = IRABK.shared().getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin") as Plugin?

        try {
            val uid = json!!.getString("uid")
            val account = json.getString("account")
            val password = json.getString("token")

            val uiActivity = activity

            //数量限制检查
            if (!plugin!!.hasUser(uid) && plugin.getUsersCount() >= plugin.getUsersLimit()) {
                HWUtil.errorMessageBS(uiActivity, "mosdk_str_i_acc_num_limit")
                uiActivity.clear()
                uiActivity.state(ChangeUserForm::class.java)
                return
            }

            val user = plugin.addUser(uiActivity, uid, account, password, true, true, true)

            if (user == null) {
                HWUtil.errorMessageBS(uiActivity, "mosdk_str_i_internal_error")
                return
            }

            //登录成功
            plugin.loginSuccess(uiActivity, user)
        } catch (e: JSONException) {
        }
    }

    override fun onBackPressed() {
        val uiActivity = activity
        // When the activity cannot go back, the press is consumed and nothing happens.
        if (!uiActivity.canBack()) {
            return
        }

        uiActivity.back()
    }

    private fun onClose() {
        // Dismisses the whole activity rather than only this form.
        activity.dismiss()
    }
}
