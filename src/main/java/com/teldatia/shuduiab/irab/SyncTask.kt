package com.teldatia.shuduiab.irab

import android.app.Activity
import com.teldatia.shuduiab.irab.sc.MOClient

/**
 * Runs the settings sync off the main thread and posts the client (absent when none was built)
 * to "slot.alc.sync"; IRABK delivers slot messages on the main looper.
 */
class SyncTask(private val activity: Activity, private val irabk: IRABK) : Thread() {
    override fun run() {
        val args = HashMap<String, Any>()
        MOClient.sync(activity)?.let { args["arg.return"] = it }
        args["arg.activity"] = activity
        irabk.slotMessage("slot.alc.sync", args)
    }
}
