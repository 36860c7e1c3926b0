/*
 * Watches SDK events to time out automatic logins and to route a logged-in user to one of three
 * places: a small game, a registered game-control listener, or the login listener's success
 * callback. pluginInit registers the plugin for events and prepares a main-looper handler plus a
 * five-second timeout runnable. An automatic-login event arms that timeout, and the userHasLogged
 * event cancels it and runs morliaGameControl. The flow-control events set isGameControlled
 * beforehand, which picks the test-server path or the official-server path. isGameMorliaControl
 * records whether anything took over the login, and loginSuccess fires only when nothing did.
 */
package com.teldatia.shuduiab.irab.gamecore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.gamecore.smallGame.SmallGameActivity
import com.teldatia.shuduiab.irab.ptkj.Defaults
import com.teldatia.shuduiab.irab.ui.QWActivity

class Plugin : LMPlugin, YQConstants, KGEventListener {

    /**
     * Login screen from the latest automatic-login event; the timeout runnable dismisses it when
     * it fires.
     */
    private var mLoginActivity: QWActivity? = null
    private lateinit var mHandler: Handler
    /**
     * Set to Logining when the timeout is armed and to Success by userHasLogged; the timeout
     * reports failure only while it is not Success.
     */
    private var mLoginState = DlLoginState.Ready
    private lateinit var mDelayRunnable: Runnable

    /** 是否启用了游戏分流 */
    private var isGameControlled = false

    /** 是否使用了米利亚控制功能 */
    private var isGameMorliaControl = false

    /** 是否使用了策略控制 */
    var isPolicyControl = false

    /**
     * Makes pluginInit do its setup once; pluginDestroy does not clear it.
     */
    private var isInited = false

    override fun pluginInit(aContext: Context?): Boolean {
        if(isInited) {
            return true
        }

        IRABK.shared().addListener(this)
        isInited = true

        // Posting on the main looper means the timeout runnable runs on the UI thread, where
        // dismissing the login screen is allowed.
        mHandler = Handler(Looper.getMainLooper())

        // One instance serves every login, and each automatic-login event posts it again, so two
        // events a second apart leave two pending runs, both cancelled by
        // removeCallbacksAndMessages(null).
        mDelayRunnable = Runnable {
            mLoginActivity?.dismiss()
            // Once it is not Success, the state becomes Failed and the login listener, if one is
            // set, gets a no-response error.
            if (mLoginState != DlLoginState.Success) {
                mLoginState = DlLoginState.Failed
                val error = ZRError(ZRError.MOERROR_NETWORK_NO_RESPONSE_ERROR, "未收到相应，触发超过5秒默认失败")
                
                IRABK.shared().loginListener?.loginFailure(error)
            }
        }

        return true
    }

    override fun pluginDestroy() {
        IRABK.shared().removeListener(this)
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginVersion(): String? {
        return  null
    }

    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.gamecore.Plugin"
    }

    override fun pluginName(): String {
        return  "gamecore"
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        // A null event throws here; an event with a null or empty name is ignored.
        val eventName = aEvent!!.name
        if (eventName.isNullOrEmpty()) {
            return false
        }

        when (eventName) {
            "event.platform.auth.automatic.login",
            "event.platform.token.automatic.login",
            "event.platform.youke.automatic.login" -> {
                    // The event must carry a QWActivity under arg.activity, otherwise the cast
                    // throws before the timeout is armed.
                    mLoginActivity = aEvent.get("arg.activity") as QWActivity
                    mLoginState = DlLoginState.Logining

                    /// 内置计时器，5秒仍然没有回复账号信息，此处自动先失败掉
                    delayedCheckLoginState()
                }

            "event.platform.game.flow.under.control" -> {
                // Both flags go up; isPolicyControl is later cleared only by the official-server
                // path, not by the without-control event.
                isGameControlled = true
                isPolicyControl = true
                IRABK.shared().sendCustomEventStatistics(aEvent.get("arg.activity") as Activity, "chushihua black")
            }

            "event.platform.game.flow.without.control" -> {
                isGameControlled = false
                IRABK.shared().sendCustomEventStatistics(aEvent.get("arg.activity") as Activity, "nchushihua ok")
            }
            "event.platform.billing.userHasLogged" -> {
                // The casts throw if the event lacks a QWActivity or an LTUser; routing runs
                // before the state becomes Success.
                val activity = aEvent.get("arg.activity") as QWActivity
                val user = aEvent.get("arg.user") as LTUser
                morliaGameControl(activity, user)
                mLoginState = DlLoginState.Success
                // Passing null removes every pending callback and message on this handler, which
                // here cancels the five-second timeout.
                mHandler.removeCallbacksAndMessages(null)
            }
            else -> {
            }
        }

        // Every event, handled or not, returns false.
        return false
    }

    private fun delayedCheckLoginState() {
        // 5000 ms; the runnable decides the outcome by reading mLoginState when it fires.
        mHandler.postDelayed(mDelayRunnable, 5000)
    }

    /**
     * Public entry for routing a logged-in user: it always sends the login statistic, then stops
     * early on a null activity (nothing dismissed) or a null user (screen dismissed, no callback).
     */
    fun morliaGameControl(activity: QWActivity?, user: LTUser?) {
        IRABK.shared().sendCustomEventStatistics("login success")
        if (activity == null) {
            return
        }

        // 关闭自定的登录界面
        activity.dismiss()
        
        if (user == null) {
            return
        }

        // Each login is routed anew, so an earlier login taken by the small game or the listener
        // does not keep this one from reaching loginSuccess.
        isGameMorliaControl = false
        if (isGameControlled) {// 分流状态下决定进入小游戏还是连接官服
            applicationShouldGoToTestServer(activity, user)
        } else {
            applicationShouldGoToOfficialServer(activity, user)
            IRABK.shared().sendCustomEventStatistics("normal games")
        }
    }

    /**
     * Test-server path: it marks the official-server record as 1, then hands the user to the
     * built-in small game when the config value is exactly Y, else to the game-control listener
     * with status 0.
     */
    private fun applicationShouldGoToTestServer(activity: Activity, user: LTUser) {
        val context = activity.applicationContext
        Defaults.setOfficalServerRecordStatus(activity, 1)

        val game = IRABK.shared()
        val gameControlSmallGameEnable = game.getValue("mosdk_game_control_small_game_enable")

        // The comparison is exact, so a value of y or Yes falls through to the listener branch.
        if (null != gameControlSmallGameEnable && "Y" == gameControlSmallGameEnable) {
            // 使用自己的小游戏
            val intent =  Intent(context, SmallGameActivity::class.java)
            activity.startActivity(intent)
            // Starting the small game counts as taking over, so loginSuccess is not sent.
            isGameMorliaControl = true
        } else {
            // 使用米利亚的小游戏
            val listener = game.getmGameControlListener()
            if (null != listener) {
                listener.enterServerWithUserInfor(user, 0)
                isGameMorliaControl = true
            }
        }
        // Sent on this path whether or not anything took over.
        game.sendCustomEventStatistics("small games")

        // 判断是否使用了小游戏，如果没有使用小游戏，那么则去连接官服
        if (!isGameMorliaControl) {
            // Neither the small game nor a listener took the user, so the login completes normally
            // and the record goes back to 0.
            loginListenerResponseSuccessMethod(user)

            Defaults.setOfficalServerRecordStatus(context, 0)
        }
    }

    /**
     * Official-server path: it records 0, clears isPolicyControl and offers the user to the
     * listener with status 1.
     */
    private fun applicationShouldGoToOfficialServer(activity: Activity, user: LTUser) {
        val context = activity.applicationContext
        Defaults.setOfficalServerRecordStatus(context, 0)

        isPolicyControl = false

            // 保留功能，由SDK使用者自行添加自己的逻辑
        val listener = IRABK.shared().getmGameControlListener()
        if (listener != null) {
            listener.enterServerWithUserInfor(user, 1)
            isGameMorliaControl = true
        }

        // 没有监听者接管时，直接回调登录成功
        if (!isGameMorliaControl) {
            loginListenerResponseSuccessMethod(user)
        }
    }

    private fun loginListenerResponseSuccessMethod(aUser: LTUser) {
        // Does nothing when no login listener is set.
        IRABK.shared().loginListener?.loginSuccess(aUser)
    }
}
