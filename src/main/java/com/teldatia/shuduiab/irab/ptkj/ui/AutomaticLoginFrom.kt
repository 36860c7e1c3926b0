/*
 * Sets up every registered auth with this form as its listener and, two seconds later, starts one
 * automatic login on the main thread. If a stored user exists at index 0, a token login runs;
 * otherwise a Google auth login runs. Auth results come back through the listener callbacks below.
 * Success hands the auth to the plugin, failure falls back to guest login, and cancel dismisses
 * the activity. Because initAuths runs in init, listeners are in place before the timer fires.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.os.Handler
import android.os.Looper
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KHAuth
import com.teldatia.shuduiab.irab.KHAuthListener
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * aActivity must not be null, because the !! throws before the form is built.
 */
internal class AutomaticLoginFrom(aActivity: QWActivity?, aArgs: HashMap<String, Any>?) : QYForm(aActivity!!),
    KHAuthListener, YQConstants {
    init {
        getWindow()!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_google_automatic_login_layout)

        // Passing this form as the listener routes every auth result to its callbacks and also
        // schedules the delayed login.
        initAuths(aActivity, this)
    }

    /**
     * 自动登录
     */
    private fun automaticLogin() {
       // Only the first stored user is checked. With none stored, the Google path is taken
       // instead.
       var  loginRunnable = Runnable {
           val plugin = Plugin.instance()!!
           val u = plugin.getUserAt(0)
           u?.let { automaticTokenLogin(activity, it) }
               ?: autoLoginWithGoogle(activity)
       }
        var  handler = Handler(Looper.getMainLooper())
        // automaticLogin is called from the Timer's background thread, so the login is posted to
        // the main looper to run there.
        handler.post(loginRunnable)
    }

    /**
     * 快捷账号自动登录
     */
    private fun automaticTokenLogin(aActivity: QWActivity, aUser: LTUser) {
        // 启动自动登陆
        val plugin = Plugin.instance()!!
        // The token login is started before the event is triggered, so event handlers run after
        // tokenLogin has returned.
        plugin.tokenLogin(aActivity, aUser, true)

        //触发自动登录事件
        val event = KGEvent(this, "event.platform.token.automatic.login")
        event.put("arg.activity", aActivity)

        IRABK.shared().trigger(event)
    }


    /**
     * google自动登录
     */
    private fun autoLoginWithGoogle(aActivity: QWActivity) {
        val irabk = IRABK.shared()
        val auth = irabk.getAuth("auth.google")

        val plugin = Plugin.instance()!!
        // The outcome arrives later through authLoginSuccess or authLoginFailure, since initAuths
        // set this form as the listener.
        plugin.authLogin(aActivity, auth)

        IRABK.shared().sendCustomEventStatistics("googlelogin")
    }


    /*
    * 初始化授权应用相关应用
    * @param aActivity:主游戏的Activity
    * @param aListener：授权事件监听
    * */
    fun initAuths(aActivity: QWActivity?, aListener: KHAuthListener?) {
        // With a null listener, nothing is initialised and no timer is scheduled, so no automatic
        // login happens.
        val listener = aListener ?: return

        val irabk = IRABK.shared()

        //授权登录应用相关
        val ids = irabk.getAuthIds()

        // 自动登录的数据
        val args = HashMap<String, Any?>()
        // The same activity is stored under three keys, so each auth can read whichever key it
        // expects.
        args["arg.fragment.activity"] = aActivity
        args["arg.activity"] = aActivity
        args["arg.context"] = aActivity

        for (id in ids) {
            val auth = irabk.getAuth(id)!!
            // The listener is set before the already-initialised check, so even initialised auths
            // report to this form. The first failed init stops the loop, and later auths get
            // neither init nor listener.
            auth.setAuthListener(listener)
            if (auth.authInited()) {
                continue
            }
            val success = auth.authInit(args)
            if (!success) {
                break
            }
        }

        //自动登录
        val timer = Timer()
        val timeTask = object : TimerTask() {
            override fun run() {
                automaticLogin()
                // The one task has run, so the timer's thread ends.
                timer.cancel()
            }
        }

        // A single run, 2000 ms after setup.
        timer.schedule(timeTask, 2000)
    }

    //授权成功
    override fun authLoginSuccess(aAuth: KHAuth?) {
        //快捷登录验证
        val plugin = Plugin.instance()!!
        // The plugin is told about the success before the automatic-login event fires.
        plugin.authLoginSuccess(activity, aAuth!!, true)

        //触发授权自动登录事件
        val event = KGEvent(this, "event.platform.auth.automatic.login")
        event.put("arg.activity", activity)
        IRABK.shared().trigger(event)     // 触发自动登录事件
    }

    override fun authLoginFailure(aAuth: KHAuth?, aError: ZRError?) {
        //游客登录验证
        val plugin = Plugin.instance()!!
        // Any auth failure falls back to guest login. Only the facebook and google ids add an
        // extra failure statistic.
        plugin.guestLogin(activity)
        IRABK.shared().sendCustomEventStatistics("yklogin")
        val authId = aAuth!!.authId()
        val event = KGEvent(this, "event.platform.youke.automatic.login")
        event.put("arg.activity", activity)
        IRABK.shared().trigger(event)
        when (authId) {
            "auth.facebook" -> {
                IRABK.shared().sendCustomEventStatistics("fbloginfail")
            }
            "auth.google" -> {
                IRABK.shared().sendCustomEventStatistics("gploginfail")
            }
        }
    }

    override fun authLoginCancelled(aAuth: KHAuth?) {
        try {
            // Exceptions from dismiss are printed and not rethrown.
            activity.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logout results are ignored here.
     */
    override fun authLogoutSuccess(aAuth: KHAuth?) {

    }

    override fun authLogoutFailure(aAuth: KHAuth?, aError: ZRError?) {

    }

}
