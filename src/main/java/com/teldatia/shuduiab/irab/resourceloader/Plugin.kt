/*
 * Loads three kinds of bundled resources when the plugin starts, and tracks whether each load
 * succeeded. pluginInit stores the context and registers the object as an IRABK listener. It then
 * starts one background thread each for the image files, the JSON files and the product JSON
 * asset. Each thread reports its outcome by triggering a KGEvent whose name ends in success or
 * failed. eventTriggered turns those names into the three loaded flags and caches the product JSON
 * text, which it then puts into any "event.platform.p.infor" event.
 */
package com.teldatia.shuduiab.irab.resourceloader

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.YQConstants
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class Plugin : LMPlugin, YQConstants, KGEventListener {

    private lateinit var mContext: Context
    /**
     * Cached product JSON text; it stays null until a product success event arrives carrying a
     * non-null argument.
     */
    private var mProductsInfor: String? = null
    /**
     * Each flag starts false, so the first pluginInit always starts all three loaders, while a
     * later pluginInit skips any loader whose success has been recorded.
     */
    private var mIsImageLoaded: Boolean = false
    private var mIsJsonLoaded: Boolean = false
    private var mIsProductJsonLoaded: Boolean = false

    override fun pluginInit(aContext: Context?): Boolean {
        if (aContext == null) {
            return false
        }

        // Must be assigned before the loader calls, because the image and JSON threads read
        // mContext.
        mContext = aContext
        // Registered before the loaders start, so this object is already a listener when their
        // outcome events are triggered.
        IRABK.shared().addListener(this)
        loadImageData()
        loadJsonData()
        loadProductsJsonData(mContext)

        return true
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.resourceloader.Plugin"
    }

    override fun pluginInVersion(): String {
        return "Resource loader"
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginName(): String {
        return "resourceloader"
    }

    override fun pluginOnDestroy(aContext: Context?) {

    }

    override fun pluginVersion(): String {
        return "1.0"
    }

    override fun pluginDestroy() {
        IRABK.shared().removeListener(this)
    }

    /**
     * Expects a non-null event and returns false on every path. It updates state only for the
     * names listed below, and any other name changes nothing.
     */
    override fun eventTriggered(aEvent: KGEvent?): Boolean {

        if (aEvent!!.name == null || aEvent.name!!.isEmpty()) {
            return false
        }

        when (aEvent.name) {

            "event.platform.p.infor" -> aEvent.put("arg.products.infor", mProductsInfor)

            "mosdk.image.loading.status.success" -> mIsImageLoaded = true

            "mosdk.image.loading.status.failed" -> mIsImageLoaded = false

            "mosdk.json.loading.status.success" -> mIsJsonLoaded = true

            "mosdk.json.loading.status.failed" -> mIsJsonLoaded = false

            "mosdk.product.json.loading.status.success" -> {
                mIsProductJsonLoaded = true
                // The cache is overwritten only when the event carries the argument, and the value
                // must be a String or the cast throws ClassCastException.
                val infor = aEvent.get("arg.products.infor")
                if (infor != null) {
                    mProductsInfor = infor as String
                }
            }

            "mosdk.product.json.loading.status.failed" -> mIsProductJsonLoaded = false
        }

        return false
    }


    private fun loadImageData() {

        if (mIsImageLoaded) {
            return
        }

        // Inside the anonymous Thread, this refers to the thread object, so the event source is
        // that thread rather than the plugin.
        object : Thread() {
            override fun run() {

                DLImageTool.shared().dealWithImagesFile(mContext)

                // The event starts with the success name and is renamed only if the tool reports
                // that loading failed.
                val event = KGEvent(this, "mosdk.image.loading.status.success")

                if (!DLImageTool.shared().isImagesLoadedSuccess()) {
                    event.setmName("mosdk.image.loading.status.failed")
                }

                IRABK.shared().trigger(event)
            }
        }.start()


    }

    private fun loadJsonData() {

        if (mIsJsonLoaded) {
            return
        }

        object : Thread() {
            override fun run() {

                DLJsonTool.shared().dealWithJsonsFile(mContext)

                val event = KGEvent(this, "mosdk.json.loading.status.success")

                if (!DLJsonTool.shared().isJsonsLoadedSuccess()) {
                    event.setmName("mosdk.json.loading.status.failed")
                }

                IRABK.shared().trigger(event)
            }
        }.start()


    }


    private fun loadProductsJsonData(aContext: Context) {

        if (mIsProductJsonLoaded) {
            return
        }

        object : Thread() {
            override fun run() {
                // A null result comes from a missing context, an empty asset, or a read error
                // before any text was read, and it selects the failed event with no argument.
                val jsonString = loadProductInfor(aContext)
                val event = KGEvent(this, "mosdk.product.json.loading.status.success")
                if (jsonString != null) {
                    event.put("arg.products.infor", jsonString)
                } else {
                    event.setmName("mosdk.product.json.loading.status.failed")
                }
                IRABK.shared().trigger(event)
            }
        }.start()

    }


    /**
     * Concatenates the asset's lines without separators, so line breaks are dropped; for example,
     * the lines "{" and "\"a\":1}" give "{\"a\":1}".
     */
    private fun loadProductInfor(aContext: Context?): String? {
        if (aContext == null) {
            return null
        }

        val sb = StringBuilder()
        try {
            val reader = BufferedReader(InputStreamReader(aContext.assets.open("haiwan_products.json")))
            var str: String?
            do {
                str = reader.readLine()
                if (str == null) {
                    break
                }
                sb.append(str)
            } while (true)
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val jsonStr = sb.toString()

        // An empty result becomes null, which the caller treats the same as a failed read.
        if (jsonStr.isEmpty()) {
            return null
        } else {
            return jsonStr
        }
    }

}
