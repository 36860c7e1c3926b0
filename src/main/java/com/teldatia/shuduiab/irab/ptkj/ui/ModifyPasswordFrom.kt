/*
 * A password-reset form for the account named in the arguments. The user types the new password
 * twice, and resetPW checks both entries. It then passes a digest of the password to
 * sendResetPwRequest. When the server reports success, loginUser takes the returned uid, account
 * and token and adds that user through the Plugin to log in. The init block builds the header and
 * close buttons. It binds the edit texts and the reset button only when the account is non-empty.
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

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHBaseHttpInterface
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.ptkj.requests.RestPasswordHttp
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class ModifyPasswordFrom(aActivity: QWActivity, aArgs: HashMap<String, Any?>) :
    QYForm(aActivity), YQConstants {
    /**
     * Read from the "arg.user.name" argument; it is the account sent with every reset request.
     */
    private val account: String?
    private lateinit var pwEditText: EditText
    private lateinit var repeatPwEditText: EditText
    private lateinit var resetBtn: Button
    /**
     * Checks run in a fixed order, and the first failure focuses or reports and returns before any
     * request. Example: "abc" and "abd" pass the empty and digest checks, then stop at the
     * mismatch message.
     */
    private fun resetPW() {
        val pw = pwEditText.text.toString()
        val pw2 = repeatPwEditText.text.toString()
        if (pw.isEmpty()) {
            pwEditText.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty")
            return
        }
        if (!HWUtil.validPassword(HWUtil.digest(pw))) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
            return
        }
        if (pw2.isEmpty()) {
            repeatPwEditText.requestFocus()
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_empty")
            return
        }
        if (pw != pw2) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_pwd2_n_match")
            return
        }
        if (!HWUtil.validPassword(HWUtil.digest(pw))) {
            HWUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error")
            return
        }
        // The digest is sent to the server, not the typed text.
        sendResetPwRequest(HWUtil.digest(pw))
    }

    /**
     * Both callbacks re-enable the reset button. On success the response is handed on for login;
     * on error the ZRError message is shown.
     */
    private fun sendResetPwRequest(pw: String) {
        val http = RestPasswordHttp(activity)
        http.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                resetBtn.isEnabled = true
                HWUtil.infoMessageBS(
                    context,
                    "mosdk_str_reset_password_form_form_tip_for_reset_password_success"
                )
                // The success payload is expected to be a JSONObject carrying "uid", "account" and
                // "token".
                val jsonObject = aObj as JSONObject
                //这里要快速登录
                loginUser(jsonObject)
            }

            override fun onRequestError(errorcode: ZRError?) {
                resetBtn.isEnabled = true
                HWUtil.showMessage(context, "", errorcode!!.message)
            }
        })
        http.request(account, pw)
    }

    private fun loginUser(jsonObject: JSONObject) {
        // The plugin is looked up by its class-name string and cast to Plugin.
        val plugin = IRABK.shared().getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin") as Plugin
        try {
            val userID = jsonObject.getString("uid")
            val userName = jsonObject.getString("account")
            val token = jsonObject.getString("token")
            // The user limit applies only to a uid the plugin does not already hold. Example: with
            // 5 users, a limit of 5 and a new uid, an error is shown and the activity clears and
            // switches to ChangeUserForm.
            if (plugin.hasUser(userID) == false) {
                if (plugin.getUsersCount() >= plugin.getUsersLimit()) {
                    HWUtil.errorMessageBS(activity, "mosdk_str_i_acc_num_limit")
                    activity.clear()
                    activity.state(ChangeUserForm::class.java)
                    return
                }
            }
            // A null result means the user could not be added, so no login happens.
            val user = plugin.addUser(activity, userID, userName, token, true, true, true)
            if (user == null) {
                HWUtil.errorMessageBS(activity, "mosdk_str_i_internal_error")
                return
            }
            plugin.loginSuccess(activity, user)
        } catch (e: JSONException) {
        }
    }

    /**
     * Leaves the form only when the activity reports a previous state.
     */
    override fun onBackPressed() {
        if (activity.canBack() == false) {
            return
        }
        activity.back()
    }

    private fun onClose() {
        activity.dismiss()
    }

    init {
        // The background is set before the content view, and the window is then stretched to fill
        // the screen.
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.haiwan_modify_password_layout)
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val canBack = aActivity.canBack()

        val header = findViewById<RelativeLayout>(R.id.haiwan_form_header)
        header.setBackgroundColor(Color.rgb(0, 0, 0))
        // Alpha 178 out of 255 makes the black header roughly 70% opaque. The scroll view below
        // uses the same value.
        header.background.alpha = 178
        val mosdk_tv_title = findViewById<TextView>(R.id.mosdk_tv_title)
        mosdk_tv_title.setTextColor(Color.rgb(255, 255, 255))
        //背景半透明
        val mScrollView = findViewById<ScrollView>(R.id.haiwan_form_bind_scrollview)
        mScrollView.setBackgroundColor(Color.rgb(0, 0, 0))
        mScrollView.background.alpha = 178


        /*************************头部返回按钮******************************/
        val backButton = findViewById<ImageButton>(R.id.mosdk_id_back)
        backButton.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_arrow_back"))
        // INVISIBLE hides the button but keeps its space, so the title does not shift.
        val backBtnVisibility = if (canBack) View.VISIBLE else View.INVISIBLE
        backButton.visibility = backBtnVisibility
        backButton.setOnClickListener { onBackPressed() }

        /*****************************头部关闭按钮**********************************/
        if (isPORTRAIT) {
            val mClose = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            mClose.setOnClickListener { activity.dismiss() }
            mClose.background = DLImageTool.drawableNamed(context, "dl_v2_right_close_bg")
            mClose.visibility = View.VISIBLE
        } else {
            val mRightClose = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            mRightClose.visibility = View.GONE
            val mLeftClose = findViewById<ImageButton>(R.id.haiwan_close_button)
            mLeftClose.background = DLImageTool.drawableNamed(context, "dl_v2_close_bg")
            mLeftClose.setOnClickListener { activity.dismiss() }
        }
        // The edit texts and reset button are bound only inside this branch, so resetPW and the
        // request callbacks rely on a non-empty account.
        account = aArgs["arg.user.name"] as String?
        if (account != null && account.isNotEmpty()) {

            /****************************中间内容布局实例化***********************************/
            val password1Tip = findViewById<ImageView>(R.id.haiwan_form_bind_password1_tip)
            password1Tip.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))

            val password2Tip = findViewById<ImageView>(R.id.haiwan_form_bind_password2_tip)
            password2Tip.setImageBitmap(DLImageTool.bitmapNamed(context, "game_sdk_locker"))



            pwEditText = findViewById(R.id.mosdk_pw_account)
            repeatPwEditText = findViewById(R.id.mosdk_pw_account_repeat)
            resetBtn = findViewById(R.id.mosdk_reset_password_btn)
            resetBtn.background = DLImageTool.drawableNamed(context, "dl_v2_button_bg_blue_small")
            resetBtn.isEnabled = true
            resetBtn.setOnClickListener { v: View? -> resetPW() }
        }
    }
}
