/*
 * Runs a discount-aware payment flow driven by SDK events. On the start event it finds the
 * product's discount info, shows a style-selection screen and caches the purchase arguments in
 * fields. The user's choice then does one of four things: re-triggers the platform purchase event,
 * opens a web URL, starts WlActivity, or hands off to a separately installed payment app once the
 * server has created an order. Each server call runs on a worker thread and reports back through a
 * registered slot, whose handler runs the next step and finally notifies the trade listener. The
 * cached fields must be set before any select_ callback, because those callbacks dereference them
 * with !!.
 */
package com.teldatia.shuduiab.irab.wyzf

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.teldatia.shuduiab.irab.BKProduct
import com.teldatia.shuduiab.irab.DLProductInfor
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.KHBilling
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.LVOrder
import com.teldatia.shuduiab.irab.MOSlotListener
import com.teldatia.shuduiab.irab.QZTradeDelegate
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import java.util.Vector
import org.json.JSONException
import org.json.JSONObject

/**
 * A single instance fills every role listed here, so each registration made in pluginInit and each
 * listener handed out elsewhere points back to this object and its shared fields.
 */
internal class Plugin : YQConstants, LMPlugin, KGEventListener, KHBilling,
    SelectPtSytleListViewAdapter.SelectPtSytleListViewAdapterListener,
    PluginInstallListener.ExtralPluginInstallListener, MOSlotListener {

    constructor()

    constructor(activity: Activity?) {
        this.activity = activity
    }

    //region LMPlugin
    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.wyzf.Plugin"
    }

    override fun pluginName(): String {
        return "Wl Pt"
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }
    //endregion

    //region LMPlugin Lifecycle
    override fun pluginInit(aContext: Context?): Boolean {
        // Registering both slot ids is what lets the worker threads started by createFlowB_Order
        // and completeExtralPluginOrder reach slotHandled; pluginDestroy undoes the same three
        // registrations.
        val irabk = IRABK.shared()

        irabk.addListener(this)
        irabk.slotRegister(slot_id_create_order_for_extral_plugin, this)
        irabk.slotRegister(slot_id_complete_order_for_extral_plugin, this)

        return true
    }

    override fun pluginDestroy() {
        val irabk = IRABK.shared()

        irabk.removeListener(this)
        irabk.slotUnregister(slot_id_complete_order_for_extral_plugin)
        irabk.slotUnregister(slot_id_create_order_for_extral_plugin)

        // The install receiver exists only while waiting for the payment app to be installed. It
        // is unregistered through arg_activity, which must still be the activity that registered
        // it.
        if (pluginInstallListener != null) {
            arg_activity!!.unregisterReceiver(pluginInstallListener)
            pluginInstallListener = null
        }
    }

    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(aContext: Context?) {}
    override fun pluginNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        return false
    }

    override fun pluginActivityResult(
        aActivity: Activity?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        // Only results carrying pttAvtivityReturnCode are acted on downstream; the value passed
        // back is false in every case.
        return this.billingActivityResult(aActivity, aRequestCode, aResultCode, aData)
    }
    //endregion

    //region KGEventListener
    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        // aEvent is asserted non-null; a null or empty name is ignored.
        val event = aEvent!!.name
        if (event == null || event.isEmpty()) {
            return false
        }

        when (event) {
            "event.platform.wyzf.start" -> {
                val irabk = IRABK.shared()

                val appId = irabk.getValue("mosdk_morlia_app_id")
                val locale = irabk.getValue("mosdk_locale")
                // These are non-null casts, so if a String argument is missing or has the wrong
                // type, the cast throws instead of yielding null.
                val server = aEvent.get("arg.server") as String
                val role = aEvent.get("arg.role") as String
                val product = aEvent.get("arg.product") as BKProduct
                val productNo = aEvent.get("arg.product.number") as String
                val extra1 = aEvent.get("arg.extra.1") as String
                val extra2 = aEvent.get("arg.extra.2") as String

                val title = irabk.getValue("mosdk_gppackage_tpt_form_title")

                val activity = aEvent.get("arg.activity") as Activity

                val productId = product.identifier
                val discountInfor = this.getDiscountInfor(productId)
                // If no discountinfor.success event has supplied a matching entry yet, the event
                // is still claimed with true, but nothing is shown and no fields are stored.
                if (discountInfor == null) {
                    return true
                }

                //select pt style ；and catch productOriginPrice and productDiscountPrice
                val tIntent = Intent(activity.applicationContext, DLSelectStyleActivity::class.java)
                tIntent.putExtra("title", title)
                tIntent.putExtra("productID", productId)
                tIntent.putExtra("origin", discountInfor.getmOP())
                tIntent.putExtra("discount", discountInfor.getmDP())
                // startActivity returns without waiting, so the fields below are set before the
                // user's pick can reach a select_ callback.
                activity.startActivity(tIntent)

                // This overwrites any earlier request, so later callbacks always act on the most
                // recent start event.
                this.morlia_app_id = appId
                this.arg_activity = activity
                this.arg_aServer = server
                this.arg_aRole = role
                this.arg_product_number = productNo
                this.arg_product = product
                this.arg_aExtra1 = extra1
                this.arg_aExtra2 = extra2
                this.morlia_locale = locale

                return true
            }

            "event.platform.get.discountinfor.success" -> {
                // The cached array is replaced, not merged. The method returns false so that other
                // listeners also receive this event.
                val discountInfor = aEvent.get("arg.discount.infor") as Array<DLProductInfor>
                if (discountInfor != null) this.mDiscountInfors = discountInfor

                return false
            }
        }

        return false
    }
    //endregion

    private fun getDiscountInfor(aPID: String?): DLProductInfor? {
        // Linear search by getmInforId. It returns null when the cache is missing or empty, or
        // when no entry matches.
        if (this.mDiscountInfors == null || this.mDiscountInfors!!.isEmpty()) return null
        for (temp in this.mDiscountInfors!!) {
            if (aPID == temp.getmInforId()) {
                return temp
            }
        }

        return null
    }

    //region KHBilling
    override fun purchase(aActivity: Activity?, aOrder: LVOrder?) {
    }

    override fun consume() {
    }

    override fun getTradeListener(): QZTradeDelegate? {
        return null
    }

    override fun setTradeListener(aListener: QZTradeDelegate?) {
    }

    override fun getStateListener(): KHBilling.StateListener? {
        return null
    }

    override fun setStateListener(aListener: KHBilling.StateListener?) {
    }

    override fun canProcessptments(): Boolean {
        return false
    }

    override fun isProcessptments(): Boolean {
        return false
    }

    override fun billingInit(aParams: Map<String, Any?>?): Boolean {
        return true
    }

    override fun billingDestroy(aParams: Map<String, Any?>?) {}

    override fun billingName(): String {
        return "wl_pt"
    }

    override fun billingChannel(): String {
        return "d"
    }

    /**
     * Every product must have type "d". For types [d, d, x], mProducts ends up holding the first
     * two and the listener receives ZRError 300100. Without a trade listener, the method does
     * nothing at all, and a null array or element throws through !!.
     */
    override fun requestProducts(aActivity: Activity?, aProducts: Array<BKProduct?>?) {
        val pt_type_d = "d"

        val irabk = IRABK.shared()
        val listener = irabk.tradeListener ?: return

        val processptments = mProducts
        processptments.clear()
        for (temp in aProducts!!) {
            val t = temp!!.type
            if (t != pt_type_d) {
                val verror = ZRError(300100, "Invalid proudct type")
                listener.requestProductsFailure(verror)

                return
            }
            processptments.addElement(temp)
        }

        // The success path passes back the caller's original array, not mProducts.
        listener.requestProductsSuccess(aProducts)
    }

    override fun billingActivityResult(
        aContext: Context?,
        aRequestCode: Int,
        aResultCode: Int,
        aData: Intent?
    ): Boolean {
        // The payment app must return all four extras; if any one is missing, the result is
        // dropped without a server call.
        if (aRequestCode == pttAvtivityReturnCode) {
            if (aData == null) {
                return false
            }
            val b = aData.extras ?: return false
            val orderId = b.getString("DPt")
            val orderStr = b.getString("gp_order")
            val jsonStr = b.getString("gp_json")
            val sign = b.getString("gp_sign")
            if (orderId == null) {
                return false
            }
            if (orderStr == null) {
                return false
            }
            if (jsonStr == null) {
                return false
            }
            if (sign == null) {
                return false
            }

            // completeOrder checks only arg.channel and arg.order. The three gp entries travel to
            // the server as extra form fields because they are Strings.
            val temp: MutableMap<String, Any> = HashMap()
            temp["arg.channel"] = extral_plugin_channel
            temp["arg.order"] = orderId
            temp["gpOrder"] = orderStr
            temp["gpJson"] = jsonStr
            temp["gpSign"] = sign
            completeExtralPluginOrder(temp)
        }

        return false
    } //end billingActivityResult
    //endregion

    //region SelectPtSytleListViewAdapterListener
    override fun select_n() {
        // select_n and select_nn build the same event. They pass the cached arguments on to
        // whatever handles event.platform.purcharse, without the product number or locale.
        val irabk = IRABK.shared()

        val event = KGEvent(irabk, "event.platform.purcharse")
        event.put("arg.activity", arg_activity)
        event.put("arg.product", arg_product)
        event.put("arg.server", arg_aServer)
        event.put("arg.role", arg_aRole)
        event.put("arg.extra.1", arg_aExtra1)
        event.put("arg.extra.2", arg_aExtra2)
        irabk.trigger(event)
    }

    override fun select_nn() {
        val irabk = IRABK.shared()

        val event = KGEvent(irabk, "event.platform.purcharse")
        event.put("arg.activity", arg_activity)
        event.put("arg.product", arg_product)
        event.put("arg.server", arg_aServer)
        event.put("arg.role", arg_aRole)
        event.put("arg.extra.1", arg_aExtra1)
        event.put("arg.extra.2", arg_aExtra2)
        irabk.trigger(event)
    }

    override fun select_h() {
        startLoadContent("h")
    }

    override fun select_m() {
        startLoadContent("m")
    }

    override fun select_j() {
        startLoadContent("j")
    }

    override fun select_l() {
        startLoadContent("l")
    }

    override fun select_d() {
        startLoadContent("d")
    }

    override fun select_c() {
        startLoadContent("c")
    }

    override fun select_e() {
        startLoadContent("e")
    }

    override fun select_f() {
        startLoadContent("f")
    }

    override fun select_unknown() {}

    override fun select_g() {
        startLoadContent("g")
    }

    private fun startLoadContent(aStyle: String) {
        // Style letters map to channels: h and m use "stripeweb", j and l use "ck", and d, c, e, f
        // and g use their own letter. Any other letter does nothing. For example, "j" with jump
        // options "j,d" becomes openWithChrome("ck").
        when (aStyle) {
            "h", "m" -> {
                if (this.shouldJump(aStyle)) {
                    this.openWithChrome("stripeweb")
                } else {
                    startWithThirdFlowStyle("stripeweb")
                }
            }

            "j", "l" -> {
                if (this.shouldJump(aStyle)) {
                    this.openWithChrome("ck")
                } else {
                    startWithThirdFlowStyle("ck")
                }
            }

            "d", "c", "e", "f", "g" -> {
                if (this.shouldJump(aStyle)) {
                    this.openWithChrome(aStyle)
                } else {
                    startWithThirdFlowStyle(aStyle)
                }
            }
        }
    }

    private fun openWithChrome(aChannel: String) {
        // The URL is built from the cached fields. Role, server and extras are passed through
        // HWUtil.encodeURL; appId, locale, productId, number, userId and suffix are appended as
        // they are, so a null String field becomes the text "null".
        val scheme = "https"
        val host = "callback-host.example"
        val path = "/platform/a/c"

        val moappid = morlia_app_id
        val language = morlia_locale
        val gameRole = arg_aRole
        val gameServer = arg_aServer
        val channel = aChannel
        val productid = arg_product!!.identifier
        // A null or empty value becomes "", so the parameter is still present but empty.
        val number = if (arg_product_number == null || arg_product_number!!.isEmpty()) "" else arg_product_number
        val extra1 = if (arg_aExtra1 == null || arg_aExtra1!!.isEmpty()) "" else arg_aExtra1
        val extra2 = if (arg_aExtra2 == null || arg_aExtra2!!.isEmpty()) "" else arg_aExtra2

        // activity_call_back_host
        var host_ulb = IRABK.shared().getValue("mosdk_activity_call_back_host")
        if (host_ulb == null || host_ulb.isEmpty()) {
            host_ulb = host
        }

        var userId = ""
        val user = IRABK.shared().getUser()
        if (user != null) {
            // With no user, or a user without an ID, userId is sent empty.
            userId = user.ID ?: ""
        }

        val gameSuffix = StringBuilder()
        val gs = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        if (gs != null) gameSuffix.append(gs)

        val temp = StringBuilder()
        temp.append(scheme).append("://").append(host_ulb).append(path)
            .append("?appId=").append(moappid).append("&locale=").append(language)
            .append("&roleName=").append(HWUtil.encodeURL(gameRole))
            .append("&serverId=").append(HWUtil.encodeURL(gameServer))
            .append("&channel=").append(channel).append("&productId=").append(productid)
            .append("&productnumber=").append(number).append("&platform=android")
            .append("&extra1=").append(HWUtil.encodeURL(extra1))
            .append("&extra2=").append(HWUtil.encodeURL(extra2))
            .append("&userId=").append(userId)
            .append("&gameSuffix=").append(gameSuffix)

        val url = temp.toString()

        val pc = Uri.parse(url)
        // Without an activity nothing is opened.
        if (pc != null && arg_activity != null) {
            val chromeIntent = Intent(Intent.ACTION_VIEW, pc)
            // The view intent is first limited to the com.android.chrome package. If that package
            // is missing, the catch clears the package so the system chooses a handler; a second
            // ActivityNotFoundException propagates.
            chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            chromeIntent.setPackage("com.android.chrome")
            try {
                arg_activity!!.startActivity(chromeIntent)
            } catch (ex: ActivityNotFoundException) {
                // Chrome browser presumably not installed so allow user to choose instead
                chromeIntent.setPackage(null)
                arg_activity!!.startActivity(chromeIntent)
            }
        }
    }

    /**
     * Unlike the URL path, the values go into the bundle raw and may be null. userId stays null
     * when there is no user.
     */
    private fun startWithThirdFlowStyle(aChannel: String) {
        var userId: String? = null
        val user = IRABK.shared().getUser()
        if (user != null) {
            userId = user.ID
        }

        val intent = Intent(this.arg_activity, WlActivity::class.java)
        val b = Bundle()
        b.putString("moappid", this.morlia_app_id)
        b.putString("language", this.morlia_locale)
        b.putString("gameRole", this.arg_aRole)
        b.putString("gameServer", this.arg_aServer)
        b.putString("channel", aChannel)
        b.putString("productid", this.arg_product!!.identifier)
        b.putString("number", this.arg_product_number)
        b.putString("arg.extra.1", this.arg_aExtra1)
        b.putString("arg.extra.2", this.arg_aExtra2)
        b.putString("userId", userId)
        intent.putExtras(b)

        this.arg_activity!!.startActivity(intent)
    }

    override fun select_b() {
        val irabk = IRABK.shared()
        // The package name is re-read from config on every tap and kept for openExtralPlugin and
        // completeOrder.
        extra_plugin_package_name = irabk.getValue("mosdk_gp_extral_pt_plugin_package_name")
        val context = arg_activity!!.applicationContext

        // If the payment app is present, order creation starts at once. Otherwise the code listens
        // for its installation, shows the configured tip and opens the store page.
        if (isExtraPluginAvailable(context, extra_plugin_package_name)) {
            startFlowB()
        } else {
            val s = irabk.getValue("mosdk_gp_extral_install_plugin_tip")

            // This guard keeps repeated taps from registering a second receiver while an install
            // is pending.
            if (this.pluginInstallListener == null) {
                pluginInstallListener = if (extra_plugin_package_name != null) PluginInstallListener(
                    this,
                    extra_plugin_package_name!!
                ) else null
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                filter.addDataScheme("package")
                arg_activity!!.registerReceiver(this.pluginInstallListener, filter) // 系统安装/卸载的广播
            }

            val toast = Toast.makeText(this.arg_activity, s, Toast.LENGTH_SHORT)
            toast.show()

            this.openGooglePlay(extra_plugin_package_name)
        }
    }

    private fun startFlowB() {
        createFlowB_Order()
    }

    /**
     * An explicit intent targets the payment app's PttActivity and carries the order id, SKU
     * suffix and request code. The result comes back through pluginActivityResult into
     * billingActivityResult.
     */
    private fun openExtralPlugin(aExtralOrderId: String?) {
        val irabk = IRABK.shared()

        val pid = this.getExtralPluginProductSkuSuffix()

        irabk.getValue("mosdk_gp_extral_pt_scheme")
        val gp_extral_pt_base64EncodedPublicKey =
            irabk.getValue("mosdk_gp_extral_pt_base64EncodedPublicKey")

        val intent = Intent()
        val b = Bundle()
        b.putString("mosdk_gp_extral_pt_base64EncodedPublicKey", gp_extral_pt_base64EncodedPublicKey)
        b.putString("mosdk_gp_extral_pt_customOrderId", aExtralOrderId)
        b.putBoolean("mosdk_gp_extral_pt_enableDebugLogging", true)
        b.putString("mosdk_gp_extral_pt_SkuSuffix", pid)
        b.putInt("mosdk_gp_extral_pt_avtivity_returnCode", pttAvtivityReturnCode)
        intent.putExtras(b)

        // The class name is the package plus ".PttActivity"; for example, package "a.b" gives
        // "a.b.PttActivity".
        val packName = this.extra_plugin_package_name + ".PttActivity"
        intent.setClassName(this.extra_plugin_package_name!!, packName)

        arg_activity!!.startActivityForResult(intent, pttAvtivityReturnCode)
    }

    private fun openGooglePlay(aPluginPK: String?) {
        // With no package name there is no store page to open, so nothing happens.
        if (aPluginPK == null || aPluginPK.isEmpty()) return

        val url = "market://details?id=$aPluginPK"
        val intent = Intent()
        intent.data = Uri.parse(url)
        arg_activity!!.startActivity(intent)
    }

    //extra isExtraPluginAvailable
    private fun isExtraPluginAvailable(aContext: Context, aPluginPK: String?): Boolean {
        // Every installed package is scanned with a case-insensitive comparison. A null aPluginPK
        // never matches.
        val packageManager = aContext.packageManager
        val pinfo = packageManager.getInstalledPackages(0)
        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            if (pn.equals(aPluginPK, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    //endregion
    //region PluginInstallListener
    override fun pluginAppInstalled(packagename: String?) {
        // The receiver is removed first, so the flow starts once per registration; packagename is
        // not checked here.
        if (this.pluginInstallListener != null) {
            arg_activity!!.unregisterReceiver(this.pluginInstallListener)
            pluginInstallListener = null
        }

        this.startFlowB()
    }

    override fun pluginAppRemoved(packagename: String?) {
    }

    //endregion
    //region Extral Plugin
    //extra createPluginOrder
    private fun createFlowB_Order() {
        // The network call stays off the calling thread. The map carries createPluginOrder's
        // fields plus "arg.return" to slotHandled through the create slot.
        Thread {
            val temp: MutableMap<String, Any> = HashMap()
            val ret = this.createPluginOrder(temp)
            temp["arg.return"] = ret

            IRABK.shared().slotMessage(slot_id_create_order_for_extral_plugin, temp)
        }.start()
    }

    /**
     * Return codes: 100103 for missing arguments or device id, 500200 when the server's ret is
     * non-zero (with "code" and "message" added), 100101 on a JSON error, and 0 with "orderid"
     * added. It needs a signed-in user because of getUser()!!.
     */
    private fun createPluginOrder(aRes: MutableMap<String, Any>?): Int {
        if (aRes == null) return 100103

        val deviceId = HWUtil.getDeviceID(arg_activity!!)
        if (deviceId == null) return 100103

        val moappid = this.morlia_app_id

        val user = IRABK.shared().getUser()!!
        val morliaId = user.ID

        val productId = arg_product!!.identifier
        val channel = "gpextra"
        val locale = morlia_locale
        val serverId = arg_aServer
        val roleName = arg_aRole
        val extra1 = arg_aExtra1
        val extra2 = arg_aExtra2
        val cburl = ""

        val gameSuffix = StringBuilder()
        val gs = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        if (gs != null) gameSuffix.append(gs)

        val params = StringBuilder()
        // This is form-encoded POST data. Only server, role and extras are passed through
        // encodeURL; channel is fixed at "gpextra" and cburl is sent empty.
        params.append("device=").append(deviceId).append("&appId=").append(moappid)
            .append("&userId=").append(morliaId).append("&channel=").append(channel)
            .append("&productName=").append(productId)
            .append("&locale=").append(locale)
            .append("&serverId=").append(HWUtil.encodeURL(serverId))
            .append("&roleName=").append(HWUtil.encodeURL(roleName)).append("&extra1=").append(HWUtil.encodeURL(extra1))
            .append("&extra2=").append(HWUtil.encodeURL(extra2))
            .append("&cburl=").append(cburl).append("&gameSuffix=").append(gameSuffix)

        val res = HWUtil.http_request(
            "POST",
            true,
            IRABK.shared().getmRequestHost(),
            IRABK.shared().getmRequestPort(),
            "/platform/a/d",
            "",
            params.toString()
        )
        try {
            // All four keys are read before ret is checked, so an error reply that lacks orderId
            // or isTest raises JSONException and returns 100101 rather than 500200.
            val obj = JSONObject(res)

            val code = obj.getInt("ret")
            val data = obj.getString("error")
            val orderId = obj.getString("orderId")
            val isSandbox = obj.getInt("isTest")

            if (code != 0) {
                aRes["code"] = code
                aRes["message"] = data
                return 500200
            }

            aRes["orderid"] = orderId
            // "isSandbox" is written only when the server sends 1.
            if (1 == isSandbox) {
                aRes["isSandbox"] = isSandbox
            }

            return 0
        } catch (ex: JSONException) {
        }

        return 100101
    }

    //extra completeExtralPluginOrder
    fun completeExtralPluginOrder(aRes: MutableMap<String, Any>) {
        // The worker thread writes "arg.return" into the caller's map and passes that same map to
        // the complete slot, so the caller should not reuse it.
        Thread {
            val ret = this.completeOrder(aRes)
            aRes["arg.return"] = ret

            IRABK.shared().slotMessage(slot_id_complete_order_for_extral_plugin, aRes)
        }.start()
    }

    /**
     * Both "arg.channel" and "arg.order" must be Strings, otherwise it returns 100103. The channel
     * sent is always extral_plugin_channel, whatever value the map holds.
     */
    fun completeOrder(aRes: MutableMap<String, Any>?): Int {
        if (aRes == null) return 100103

        val channel_j_any = aRes["arg.channel"]
        val order_j_any = aRes["arg.order"]
        if (!(channel_j_any is String && order_j_any is String)) {
            return 100103
        }

        val moid = this.morlia_app_id
        val order = order_j_any
        val pluginpackagename = this.extra_plugin_package_name

        // gpOrder / gpJson / gpSign 等额外字段一并提交
        val sb = StringBuilder()
        sb.append("appId=").append(moid)
        sb.append("&channel=").append(extral_plugin_channel)
        sb.append("&orderId=").append(HWUtil.encodeURL(order))
        sb.append("&pluginpackagename=").append(pluginpackagename)
        sb.append("&gpExtra=gpextra")

        // 把 aRes 中 channel / order 之外的字段一律带上
        for ((kStr, vAny) in aRes) {
            if (kStr == "arg.channel" || kStr == "arg.order") continue
            val vStr = vAny as? String ?: continue
            sb.append('&').append(HWUtil.encodeURL(kStr)).append('=').append(HWUtil.encodeURL(vStr))
        }

        val gameSuffix = StringBuilder()
        val gs = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        if (gs != null) gameSuffix.append(gs)
        sb.append("&gameSuffix=").append(gameSuffix)
        val params : String = sb.toString()

        val res = HWUtil.http_request(
            "POST",
            true,
            IRABK.shared().getmRequestHost(),
            IRABK.shared().getmRequestPort(),
            "/platform/a/e",
            "",
            params
        )
        // A null or empty reply counts as a network failure (100100) and is checked before any
        // parsing.
        if (res == null || res.isEmpty()) return 100100

        try {
            val obj = JSONObject(res)

            val code = obj.getInt("ret")
            val data = obj.getString("error")
            val orderId = obj.getString("orderId")
            // On a non-zero ret, the server's orderId is stored under "order", so the client's
            // "arg.order" stays untouched for the success path.
            if (code != 0) {
                aRes["code"] = code
                aRes["message"] = data
                aRes["order"] = orderId
                return 500200
            }

            return 0

        } catch (ex: JSONException) {
        }

        return 100101
    }

    private fun getExtralPluginProductSkuSuffix(): String? {
        // The SKU suffix is the last dot-separated segment: "com.x.gem100" gives "gem100", and an
        // id without dots is returned whole.
        val identifier = arg_product!!.identifier
        val tempArr = identifier.split(".")
        val count = tempArr.count()

        try {
            return tempArr[count - 1]
        } catch (ex: Exception) {
        }
        return null
    }

    private fun getExtralPluginScheme(): String {
        return "morlia" + this.morlia_app_id
    }

    //endregion
    //region MOSlotListener

    override fun slotHandled(aId: String?, aArgs: Map<String, Any>?) {
        // Both slots require "arg.return" to be present, because of the !! below.
        if (aId == null || aId.isEmpty()) return

        if (aId == slot_id_create_order_for_extral_plugin) {
            val ret = aArgs!!["arg.return"] as Int?
            val r = ret!!
            // Any failure stops here with its message (the server's code on 500200); only a
            // created order opens the payment app.
            if (0 != r) {
                // For example, ret 500200 with server code 7 shows message 7, and ret 100103 shows
                // 100103. On this path the trade listener is not called.
                val code = aArgs["code"] ?: r
                HWUtil.errorMessageBSWithCode(this.arg_activity, code as Int)
                return
            }

            val orderIdObj = aArgs["orderid"]
            val orderId = orderIdObj as String?

            // 沙盒标记只做读取，不参与后续流程
            try {
                aArgs["isSandbox"] as Int
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            this.openExtralPlugin(orderId)

            return
        }

        if (aId == slot_id_complete_order_for_extral_plugin) {
            // The complete slot's map already holds the client order id under "arg.order", which
            // onCompleteOrder passes to choSuccess.
            this.onCompleteOrder(aArgs)

            return
        }
    }

    /**
     * Each return code produces one on-screen message and one trade-listener failure; only 0 leads
     * to success. For example, ret 500200 with code 42 and message "x" reports "CHO: failed -
     * 42|x"; a null message gives "42|null".
     */
    private fun onCompleteOrder(aMap: Map<String, Any>?) {
        val retObj = aMap!!["arg.return"]
        if (retObj is Int) {
            val ret: Int = retObj
            val activity = arg_activity

            when (ret) {
                500200 -> {
                    // completeOrder always stores "code" as an Int whenever it returns 500200, so
                    // this cast holds for that path.
                    val code = aMap["code"] as Int
                    val message = aMap["message"] as String?
                    val tstr = code.toString() + "|" + message
                    val errorMsg = "CHO: failed - $tstr"
                    if (activity != null) {
                        HWUtil.errorMessageBSWithCode(activity, code)
                    }

                    choFailure(errorMsg)
                }

                100100 -> {
                    // 网络失败
                    if (activity != null) {
                        HWUtil.errorMessageBS(activity, "mosdk_str_i_network_error")
                    }
                    choFailure("CHO: failed - network.")
                }

                100101 -> {
                    // 返回数据解析失败
                    if (activity != null) {
                        HWUtil.errorMessageBS(activity, "mosdk_str_i_data_error")
                    }
                    choFailure("CHO: failed - data")
                }

                100103 -> {
                    if (activity != null) {
                        HWUtil.errorMessageBS(activity, "mosdk_str_i_args_error")
                    }
                    choFailure("CHO: failed - args.")
                }

                0 -> {
                    val order = aMap["arg.order"]
                    choSuccess(order as String?)
                }

                else -> {
                    if (activity != null) {
                        HWUtil.errorMessageBS(activity, "mosdk_str_i_unknown_error")
                    }
                    choFailure("CHO: failed - unknown.")
                }
            }
        } else {
            // A missing or non-Int "arg.return" is also reported as a failure.
            choFailure("CHO: failed - return")
        }
    }

    private fun choSuccess(aOrderId: String?) {
        val irabk = IRABK.shared()
        // Without a trade listener, the billing.end event is skipped as well as the success
        // callback.
        val listener = irabk.tradeListener ?: return

        val temp: MutableMap<String, Any?> = HashMap()
        temp["arg.product"] = this.arg_product
        listener.buyProductSuccess(temp)

        // Unlike the other events here, this one has the plugin itself as its source rather than
        // the SDK instance.
        val event = KGEvent(this, "event.platform.billing.end")
        event.put("arg.channel", "gpextra")
        event.put("arg.order", aOrderId)
        event.put("arg.product", this.arg_product)
        event.put("arg.context", this.arg_activity)
        irabk.trigger(event)
    }

    /**
     * Every completion failure reaches the listener as ZRError 300105, with the specific cause
     * only in the message text.
     */
    private fun choFailure(aMessage: String) {
        val listener = IRABK.shared().tradeListener ?: return
        val error = ZRError(300105, aMessage)
        listener.buyProductFailure(error)
    }

    //endregion

    companion object {
        /**
         * Sent as the channel form field and put into "arg.channel" when the payment app returns.
         */
        private const val extral_plugin_channel = "gpextra"

        /**
         * The same value is used for startActivityForResult, sent in the bundle to the payment app
         * and matched in billingActivityResult.
         */
        private const val pttAvtivityReturnCode = 38484

        /**
         * Each id is used for registration, messaging and dispatch, so the three uses must stay
         * equal.
         */
        private const val slot_id_create_order_for_extral_plugin = "slot_id_create_order_for_extral_plugin"
        private const val slot_id_complete_order_for_extral_plugin = "slot_id_complete_order_for_extral_plugin"
    }

    private fun shouldJump(channel: String): Boolean {
        // The config value is split on commas with exact matching and no trimming, so "h, m"
        // contains " m" but not "m". A missing value means never jump.
        val str = IRABK.shared().getValue("mosdk_gppackage_jump_options")
        if (str != null) {
            val list = str.split(",")
            val set = list.toSet()

            return set.contains(channel)
        }
        return false
    }

    //region Vars
    private var activity: Activity? = null
    /**
     * Filled by requestProducts with the products that passed the type check.
     */
    private var mProducts = Vector<BKProduct>()

    private var mStateListener: KHBilling.StateListener? = null
    private var mTradeListener: QZTradeDelegate? = null

    /**
     * Set only by the discountinfor.success event; until it arrives, the start event shows
     * nothing.
     */
    private var mDiscountInfors: Array<DLProductInfor>? = null

    /**
     * Non-null only while waiting for the payment app to be installed.
     */
    private var pluginInstallListener: PluginInstallListener? = null

    /**
     * The arg_ fields are a snapshot of the last start event and are read by every select_ path
     * and by order creation.
     */
    private var arg_activity: Activity? = null
    private var arg_aServer: String? = null
    private var arg_aRole: String? = null
    private var arg_aExtra1: String? = null
    private var arg_aExtra2: String? = null
    private var arg_product: BKProduct? = null
    private var arg_product_number: String? = null

    private var morlia_app_id: String? = null
    private var morlia_locale: String? = null
    private var extra_plugin_package_name: String? = null
    //endregion
}
