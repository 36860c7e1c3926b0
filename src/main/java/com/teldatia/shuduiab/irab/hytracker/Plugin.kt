/*
 * Bridges platform statistics events to another plugin's tracking call and routes the result back
 * to this same object. pluginInit registers the object as an event listener and as the handler of
 * SLOT_HYTRACKER_CALLBACK, and pluginDestroy undoes both. A statistics event that carries a
 * Context leads eventTriggered to call trackEvent. trackEvent runs the ptkj plugin's trackEvent on
 * a background thread and posts the result map through the slot, which arrives in slotHandled and
 * then trackCallBack. eventFilter is a separate exact-match lookup from a fixed set of event names
 * to short keys.
 */
package com.teldatia.shuduiab.irab.hytracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.MOSlotListener
import com.teldatia.shuduiab.irab.YQConstants

/**
 * Registers itself as an event listener and as the handler for SLOT_HYTRACKER_CALLBACK, so tracking
 * results come back to this same object through that slot.
 */
class Plugin : LMPlugin, YQConstants, KGEventListener, MOSlotListener {
    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.hytracker.Plugin"
    }

    override fun pluginName(): String {
        return "hytracker"
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginOnDestroy(aContext: Context?) {
    }

    override fun pluginInit(aContext: Context?): Boolean {
        val irabk = IRABK.shared()
        irabk.addListener(this)
        // pluginDestroy removes both registrations using the same slot id.
        irabk.slotRegister(SLOT_HYTRACKER_CALLBACK, this)
        // Always reports success, whatever the two registration calls did.
        return true
    }

    override fun pluginDestroy() {
        val irabk = IRABK.shared()
        irabk.removeListener(this)
        irabk.slotUnregister(SLOT_HYTRACKER_CALLBACK)
    }

    /**
     * Activation, deactivation, new intents and activity results are all declined by returning
     * false.
     */
    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginActivityResult(
        aActivity: Activity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        return false
    }

    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        // The !! throws NullPointerException on a null event, and any name other than the
        // statistics event falls through to return false.
        when(aEvent!!.name){
            "event.platform.event.statistics" -> {
                // The context only gates the call and is not passed on, so a missing or
                // non-Context value skips tracking silently.
                val context = aEvent["arg.context"] as? Context
                if (context != null) {
                    // This is a hard cast, so it throws if the name is absent or is not a String.
                    val eventName = aEvent["arg.event.statistics.name"] as String
                    trackEvent(eventName)
                }
            }
        }
        // Returns false even when the statistics event was handled.
        return false
    }

    fun trackEvent(aEventName: String?) {
        // Null or empty names return before any thread is created, so nothing is posted to the
        // slot for them.
        if (aEventName == null || aEventName.isEmpty()) {
            return
        }
        // Each call starts a new thread. The return code is put under "arg.return" and posted
        // through SLOT_HYTRACKER_CALLBACK.
        object : Thread() {
        override fun run() {
            // The plugin is looked up by id on every call. If the lookup yields null or another
            // type, the cast throws inside the worker thread and no callback is posted.
            val plugin =
                IRABK.shared()
                    .getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin") as com.teldatia.shuduiab.irab.ptkj.Plugin
            // The same map is handed to the ptkj plugin's trackEvent, so anything it puts there
            // travels to slotHandled together with the return code.
            val eventMap = HashMap<String, Any?>()
            val returnCode = plugin.trackEvent(eventMap, aEventName)
            eventMap["arg.return"] = returnCode
            IRABK.shared().slotMessage(SLOT_HYTRACKER_CALLBACK, eventMap)
            }
        }.start()
    }

    /**
     * Matches are exact and case-sensitive, and unmatched or null names give null. For example,
     * "login SDK" yields "loginSDK", while "Login SDK" yields null.
     */
    fun eventFilter(aName: String?): String? {
        var result: String? = null
        if (aName != null) {
            when (aName) {
                "guestlogin"-> result = "guestlogin"
                "login SDK"-> result = "loginSDK"
                "first chushihua"-> result = "firstchushihua"
                "chushihua black"-> result = "chushihuablack"
                "joinfail"-> result = "joinfail"
                "normal games"-> result = "normalgames"
                "joinok"-> result = "joinok"
                "yklogin"-> result = "yklogin"
                "fblogin"-> result = "fblogin"
                "signup"-> result = "signip"
                "nchushihua ok"-> result = "nchushihuaok"
                "fbloginok"-> result = "fbloginok"
                "googlelogin"-> result = "google"
                "join"-> result = "join"
                "gplogin"-> result = "gplogin"
                "guestloginfail"-> result = "guestloginfail"
                "gploginok"-> result = "gploginok"
                "guestloginok"-> result = "guestloginok"
                "login success"-> result = "loginsuccess"
                "gploginfail"-> result = "gploginfail"
                "fbloginfail"-> result = "fbloginfail"
                "small games"-> result = "smallgames"
            }
        }
        return result
    }

    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        // Only the callback slot id is handled, and every other id is ignored.
        when(aId){
            SLOT_HYTRACKER_CALLBACK -> {
                trackCallBack(aArgs)
            }
        }
    }

    private fun trackCallBack(aMap: Map<String, Any>?) {
        // The !! throws on a null map. A missing or non-Int return code is reported as a
        // "joinfail" custom statistic.
        val code = aMap!!["arg.return"]
        if (code is Int) {
            val intCode = code.toInt()
                val dotName = aMap["dotName"] as String?
        } else {
            IRABK.shared().sendCustomEventStatistics("joinfail")
        }
    }

    companion object {
        /**
         * Registration, posting and handling must all use this same key for results to reach
         * slotHandled.
         */
        const val SLOT_HYTRACKER_CALLBACK = "slot.hytracker.calback"
    }
}
