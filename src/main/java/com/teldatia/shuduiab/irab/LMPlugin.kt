package com.teldatia.shuduiab.irab

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Plugin contract: identity strings plus lifecycle hooks whose context, activity and intent
 * arguments are nullable and must be handled.
 */
interface LMPlugin
{
    fun pluginId():String
    fun pluginName():String
    fun pluginInVersion():String
    fun pluginVersion():String

    fun pluginInit(aContext:Context?):Boolean
    fun pluginActived(aContext:Context?):Boolean
    fun pluginInactived(aContext:Context?):Boolean

    fun pluginNewIntent(aActivity:Activity?, aIntent:Intent?):Boolean
    fun pluginActivityResult(aActivity:Activity?, aRequestCode:Int, aResultCode:Int, aData:Intent?):Boolean

    fun pluginOnDestroy(aContext:Context?)
    fun pluginDestory()
}
