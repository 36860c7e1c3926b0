/*
 * Listens for package install and removal broadcasts. It reports them to an optional callback only
 * when the package matches one configured name. The name and the callback are fixed at
 * construction, so one receiver tracks exactly one package.
 */
package com.teldatia.shuduiab.irab.wyzf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Forwards package add and remove broadcasts only for pluginPackageName (the broadcast's data is
 * "package:<name>"). Other packages and actions are ignored.
 */
class PluginInstallListener : BroadcastReceiver {
    private val pluginPackageName : String
    private val listener : ExtralPluginInstallListener?

    constructor(listener: ExtralPluginInstallListener?, pluginPackageName: String) {
        this.pluginPackageName = pluginPackageName;
        this.listener = listener
    }

    /**
     * A missing data URI gives a null name, which never equals the non-null pluginPackageName, so
     * such broadcasts are dropped. Android also sends ACTION_PACKAGE_ADDED when a package is
     * updated in place. No EXTRA_REPLACING check is made here, so an update is reported as an
     * install.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action;

        if(action == Intent.ACTION_PACKAGE_ADDED){
            val apkPackageName = intent.data?.schemeSpecificPart;
            if(apkPackageName == this.pluginPackageName){
                // With no callback, a matched event is dropped without any effect.
                if(null == this.listener){
                    return
                }
                this.listener.pluginAppInstalled(apkPackageName);
            }
        }else if(action == Intent.ACTION_PACKAGE_REMOVED){
            val apkPackageName = intent.data?.schemeSpecificPart;
            if(apkPackageName == this.pluginPackageName){
                if(null == this.listener){
                    return
                }
                this.listener.pluginAppRemoved(apkPackageName);
            }
        }
    }

    /**
     * Both callbacks receive the package name that matched pluginPackageName.
     */
    interface ExtralPluginInstallListener {
        fun pluginAppInstalled(packagename: String?)
        fun pluginAppRemoved(packagename: String?)
    }
}
