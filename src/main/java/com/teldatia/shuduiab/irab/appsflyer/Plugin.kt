/*
 * Forwards platform events to AppsFlyer tracking. pluginInit runs once; it needs a context, treats
 * a missing app id as success without starting the SDK, and fails when the id is present but the
 * key is missing. On success it starts the SDK with the key and the application context and
 * registers as a listener. Statistics events are logged under their given name, and billing-end
 * events are logged as af_purchase with revenue, currency and product id. pluginDestroy
 * unregisters the listener.
 */
package com.teldatia.shuduiab.irab.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.teldatia.shuduiab.irab.BKProduct
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.YQConstants

class Plugin : YQConstants, LMPlugin, KGEventListener, AppsFlyerConversionListener {
    var appID: String? = null
        private set
    var appKey: String? = null
        private set
    /**
     * Set only after the SDK has started; it makes repeat pluginInit calls return early and lets
     * eventTriggered act.
     */
    var isInited = false
        private set

    override fun pluginInit(aContext: Context?): Boolean {
        if (isInited) {
            return true
        }
        if (aContext == null) {
            return false
        }
        val irabk = IRABK.shared()
        val afid = irabk.getValue("mosdk_appsflyer_app_id")
        // Reports success but leaves isInited false and the listener unregistered, so the plugin
        // stays inactive.
        if (afid == null || afid.isEmpty()) {
            return true
        }
        val afkey = irabk.getValue("mosdk_appsflyer_app_key")
        if (afkey == null || afkey.isEmpty()) {
            return false
        }
        val application = aContext.applicationContext
        // The key and this plugin, as conversion listener, go to the SDK; appID is only kept for
        // its getter.
        AppsFlyerLib.getInstance().init(afkey, this, application)
        AppsFlyerLib.getInstance().start(application)
        appID = afid
        appKey = afkey
        isInited = true
        return init()
    }

    override fun pluginDestroy() {
        IRABK.shared().removeListener(this)
    }

    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.appsflyer.Plugin"
    }

    override fun pluginInVersion(): String {
        return "1.0.10003"
    }

    override fun pluginVersion(): String {
        return "1.13.0"
    }

    override fun pluginName(): String {
        return "AppsFlyer SDK"
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {

    }

    override fun pluginActivityResult(
        aActivity: Activity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    /**
     * Returns false for every event, including those it logs.
     */
    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        if (!isInited) {
            return false
        }
        if (aEvent == null) {
            return false
        }
        val name = aEvent.name
        if (name == null || name.isEmpty()) {
            return false
        }
        when (name) {
            "event.platform.event.statistics" -> {
                var context: Any? = aEvent.get("arg.context")
                if (context == null || context !is Context) {
                    return false
                }
                // A hard cast: the event name arg must be a String.
                val eventName = aEvent.get("arg.event.statistics.name") as String
                AppsFlyerLib.getInstance().logEvent(context, eventName, null)
            }
            "event.platform.billing.start" -> {}
            "event.platform.billing.end" -> {
                // Channel must be a String, product a BKProduct and context a Context; if any
                // check fails, false is returned and nothing is logged.
                var channel: Any? = aEvent.get("arg.channel")
                if (channel == null || channel !is String) {
                    return false
                }
                var product: Any? = aEvent.get("arg.product")
                if (product == null || product !is BKProduct) {
                    return false
                }
                var context: Any? = aEvent.get("arg.context")
                if (context == null || context !is Context) {
                    return false
                }
                // Revenue is floatP in the product's own currency by default; for type "e" it
                // becomes pAmountMicros multiplied by BKProduct.EX_MC_PT_USD, reported in USD.
                var type = product.type
                var currencyCode = product.currencyCode
                var p = product.floatP
                if ("e"==type) {
                    currencyCode = "USD"
                    p = product.pAmountMicros *  BKProduct.EX_MC_PT_USD
                }
                // Sized for the four keys added below.
                val eventParam = HashMap<String, Any>(4)
                eventParam.put("af_revenue", p)
                eventParam.put(
                    "af_content_type",
                    context
                )
                eventParam.put(
                    "af_content_id",
                    product.identifier
                )
                eventParam.put("af_currency", currencyCode)
                AppsFlyerLib.getInstance()
                    .logEvent(context, "af_purchase", eventParam)
            }
            else -> {}
        }
        return false
    }

    private fun init(): Boolean {
        IRABK.shared().addListener(this)
        return true
    }

    /**
     * The attribution callbacks are required by the listener interface and do nothing here.
     */
    override fun onConversionDataSuccess(map: Map<String, Any>) {}
    override fun onConversionDataFail(s: String) {}
    override fun onAppOpenAttribution(map: Map<String, String>) {}
    override fun onAttributionFailure(s: String) {}
}
