/*
 * Shows and dismisses a float window in response to platform events, and routes taps on its menu
 * items to pages of the shared IRABK instance. The listener registration made in pluginInit lasts
 * until pluginDestroy. A show event stores the activity and game user, then starts
 * FloatActionController. On Android M and later it first checks the overlay permission and, the
 * first time it is missing, opens the system settings page. That request comes back through
 * pluginActivityResult, which tries to start the controller again. Later item selections reuse the
 * stored activity and user.
 */
package com.teldatia.shuduiab.irab.floatwindow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.QDShareType
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ptkj.Defaults

/**
 * Listens for events from pluginInit until pluginDestroy. It keeps the activity and user from the
 * last show event for later item selections.
 */
class Plugin : LMPlugin, KGEventListener, YQConstants, FloatWindowListener {
    /**
     * Null until the first show or dismiss event; each of those events replaces it. It is read by
     * pluginActivityResult and didSelectItem.
     */
    private var activity: Activity? = null
    /**
     * Set only by the show event and passed on to the activity page opened for item "ca".
     */
    private var gameUser: TQGameUser? = null

    /**
     * Returns this class's fully qualified name; version and name are reported as null.
     */
    override fun pluginId(): String? {
        return "com.teldatia.shuduiab.irab.floatwindow.Plugin"
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginName(): String? {
        return null
    }

    /**
     * Must be paired with pluginDestroy, which removes the same listener.
     */
    override fun pluginInit(aContext: Context): Boolean {
        IRABK.shared().addListener(this)
        return true
    }

    override fun pluginActived(aContext: Context): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context) {

    }

    override fun pluginDestroy() {
        IRABK.shared().removeListener(this)
    }

    override fun pluginNewIntent(aActivity: Activity, aIntent: Intent): Boolean {
        return false
    }

    override fun pluginActivityResult(aActivity: Activity, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        // Any result carrying this request code counts as handled, whether or not the controller
        // starts.
        if (aRequestCode == YQConstants.mosdk_float_window_alter_window_request_code) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // If no show event has stored an activity, nothing starts.
                    activity?.let {
                        FloatActionController.sharedInstance().startMonkServer(it, this)
                    }
                } catch (e: Exception) {
                    // An exception from starting the controller is reported as a short toast
                    // saying the overlay permission was refused.
                    Toast.makeText(
                            activity,
                            "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT
                    ).show()
                }
            }
            return true
        }
        return false
    }

    override fun eventTriggered(aEvent: KGEvent): Boolean {
        val eventName = aEvent.name
        // A null or empty name is not consumed.
        if (eventName != null && eventName.isNotEmpty()) {
            when (eventName) {
                //显示浮窗
                "event.platform.floatwindow.showfloatwindow" -> {
                    // Both arguments must be present with these types, because a failed or null
                    // `as` cast throws.
                    activity = aEvent.get("arg_floatwindow_activity") as Activity
                    gameUser = aEvent.get("arg_floatwindow_gameuser") as TQGameUser


                    //Check whether the overlay permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Example: permission missing and the flag already set means the call
                        // returns false without showing anything, so the user is asked only once.
                        if (!Settings.canDrawOverlays(activity!!.applicationContext)) {
                            //Check Whether user has already tried to grant.
                            if (Defaults.getHasTriedToGrantAlterPermissionStatus(activity!!)) {
                                return false
                            }

                            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                            intent.data = Uri.parse("package:" + activity!!.packageName)
                            activity!!.startActivityForResult(intent, YQConstants.mosdk_float_window_alter_window_request_code)
                            // The flag is set right after launching settings, so later show events
                            // follow the early return above.
                            Defaults.setHasTriedToGrantAlterPermission(activity!!, true)
                        } else {
                            FloatActionController.sharedInstance().startMonkServer(activity!!, this)
                        }
                    } else {
                        // Below API 23 no runtime overlay check is made.
                        FloatActionController.sharedInstance().startMonkServer(activity!!, this)
                    }
                }
                //关闭悬浮窗
                "EVENT_floatwindow_dismissfloatwindow" -> {
                    // The dismiss event's activity replaces the stored one before the controller
                    // is stopped.
                    activity = aEvent.get("arg_floatwindow_activity") as Activity
                    FloatActionController.sharedInstance().stopMonkServer(activity!!)
                }
                else -> return false
            }
            return true
        }
        return false
    }

    /**
     * A null type opens nothing. "ca", "f" and "uc" need a logged-in user, and unknown codes do
     * nothing. Example: "ca" while logged out opens no page and does not lock the menu.
     */
    override fun didSelectItem(selectItem: Int, type: String?) {
        val irabk = IRABK.shared()

        if (type != null) {
            when (type) {
                "a" -> {
                    irabk.presentAnnouncement(activity)
                }
                "ca" -> if (irabk.userHasLogged()) {
                    // The non-null assertion requires a Facebook share to be registered.
                    irabk.getShare(QDShareType.Facebook)!!
                            .showActivityMode1View(
                                    activity, irabk.getUser(), gameUser, null
                            )
                }
                "cs" -> irabk.showAIHelpCenter(activity)
                "f" -> if (irabk.userHasLogged()) {
                    irabk.getShare(QDShareType.Facebook)!!.showFB(activity, irabk.getUser())
                }
                "sv" -> activity?.let { SVActivity(it).show() }
                "uc" -> if (irabk.userHasLogged()) {
                    irabk.presentUserCenter(activity)
                }
                else -> {
                }
            }
        }

        // Only the pages whose close button re-enables the menu lock it while they are open.
        if (type == "sv" || (irabk.userHasLogged() && (type == "ca" || type == "f"))) irabk.disableFloatWindowToShow(activity)
    }

    /**
     * None of the four appearance callbacks does anything.
     */
    override fun floatWindowWillAppear() {

    }

    override fun floatWindowDidAppear() {
    }

    override fun floatWindowWillDisappear() {

    }

    override fun floatWindowDidDisappear() {
    }
}
