/*
 * Runs account login, binding, product lookup and in-app purchase through IRABK.shared(). Work
 * arrives as platform events in eventTriggered or as direct calls from the login and bind forms.
 * Each Service request runs on a new thread, stores its result code under "arg.return" and posts a
 * slot message, which slotHandled routes to an on... handler. Those handlers update the in-memory
 * user list and current user, save them through Defaults and notify IRABK listeners. A purchase
 * goes createOrder, billing.purchase, completeOrder, consume, with mPurchasing, mActivity and
 * mOrder holding the single order in flight. pluginInit must succeed first, because init registers
 * those slots and listeners.
 */
package com.teldatia.shuduiab.irab.ptkj

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.android.billingclient.api.Purchase
import com.teldatia.shuduiab.irab.BKProduct
import com.teldatia.shuduiab.irab.DLProductInfor
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.KHAuth
import com.teldatia.shuduiab.irab.KHAuthListener
import com.teldatia.shuduiab.irab.KHBilling
import com.teldatia.shuduiab.irab.KHBillingType
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.LVOrder
import com.teldatia.shuduiab.irab.MOSlotListener
import com.teldatia.shuduiab.irab.QEHttpHeaders
import com.teldatia.shuduiab.irab.QZTradeDelegate
import com.teldatia.shuduiab.irab.TLGameLevel
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.ui.AutomaticLoginFrom
import com.teldatia.shuduiab.irab.ptkj.ui.BindFrom
import com.teldatia.shuduiab.irab.ptkj.ui.ChangeUserForm
import com.teldatia.shuduiab.irab.ptkj.ui.MenuForm
import com.teldatia.shuduiab.irab.ptkj.ui.QuickAccountListener
import com.teldatia.shuduiab.irab.ptkj.ui.RegisterForm
import com.teldatia.shuduiab.irab.ptkj.ui.WlForm
import com.teldatia.shuduiab.irab.ui.QWActivity
import java.util.Comparator
import java.util.HashMap
import java.util.Vector
import kotlin.jvm.JvmStatic

/**
 * One object is the IRABK event listener, the slot listener, the QWActivity state listener and the
 * billing state and trade listener, so callbacks from all of these land on the same fields below.
 * The init block publishes the newest instance through instance().
 */
class Plugin: QZTradeDelegate, QWActivity.StateListener, KGEventListener,
                  MOSlotListener, KHBilling.StateListener, LMPlugin, YQConstants {

    companion object {

        /**
         * Bit in an LTUser's modifiers, written to the stored record's modifiers field.
         * sendLoginSuccessInforToOutside tests it with and and sets it with or. addUser and
         * moveUserToTop copy the old modifiers into a replacing record, so the bit is kept when an
         * account logs in again.
         */
        const val USER_M_GUEST_RISKS_SHOWED   = 1

        /**
         * Slot ids for results posted by the worker threads. The ones registered in init are
         * routed by slotHandled. Adding a slot means registering it in init, unregistering it in
         * pluginDestroy and adding a branch to slotHandled, or this object never receives its
         * messages.
         */
        const val SLOT_APPIN_CHO                         = "slot.appin.cho"
        const val SLOT_APPIN_CO                          = "slot.appin.co"
        const val SLOT_APPIN_RP                          = "slot.appin.rp"
        const val SLOT_APPIN_RP_D                        = "slot.appin.rp.d"
        const val SLOT_APPIN_TIMER                       = "slot.appin.timer"
        const val SLOT_APPIN_TIMER1                      = "slot.appin.timer1"
        const val SLOT_APPIN_TOKEN                       = "slot.appin.token"
        const val SLOT_APPIN_GOOGLE                      = "slot.appin.google"
        const val SLOT_APPIN_BIND_GOOGLE                 = "slot.appin.bind.google"
        const val SLOT_APPIN_FACEBOOK                    = "slot.appin.facebook"
        const val SLOT_APPIN_GUEST                       = "slot.appin.guest"
        const val SLOT_APPIN_LOGIN                       = "slot.appin.login"
        const val SLOT_APPIN_BIND                        = "slot.appin.bind"
        const val SLOT_APPIN_JOIN                        = "slot.appin.join"
        const val SLOT_APPIN_GET_QUICK_ACCOUNT           = "slot.appin.getquickaccount"
        const val SLOT_APPIN_PT_RECORD                   = "slot.appin.pt.record"
        const val SLOT_APPIN_User_infor_Status           = "slot.appin.user.infor.status"
        const val SLOT_APPIN_PRE_ReGister_Rewards        = "slot.appin.pre.register.rewards"

        /**
         * Values of the "case" extra given to QWActivity.start. onCreate reads the extra back and
         * picks the form to show from it, returning false for a value it has no branch for.
         */
        const val CASE_USER_LOGIN                 = "case.user.login"
        const val CASE_USER_TERMS                 = "case.user.terms"
        const val CASE_PTT_LIST                   = "case.ptt.list"
        const val CASE_USER_CENTER                = "case.user.center"
        const val CASE_USER_LAUNCH_AUTOMATIC_LOGIN_FLOW  = "case.user.google.launch.automatic.login.flow"

        /**
         * Set by the init block, so it holds the most recently constructed Plugin and stays null
         * until one exists. pttList's worker thread writes mArgs through it.
         */
        private var gInstance: Plugin? = null
        @JvmStatic fun instance(): Plugin? {
            return gInstance
        }
    }

    /**
     * Both are set to empty strings by pluginInit and later passed to Defaults.setAppInfo when the
     * first login or automatic-login event loads the user list.
     */
    var key: String? = null
        private set
    var uRL: String? = null
        private set
    /**
     * Parsed from "mosdk_app_screen_modifiers" in pluginInit, which refuses to initialise unless
     * that value is present, non-empty and passes HWUtil.isDigits.
     */
    var screenModifiers = 0
        private set
    /**
     * These three flags are true unless their config value is exactly "N". A missing value reads
     * as null, and null != "N", so an absent setting turns the flag on; only "N" turns it off.
     */
    var isMOIconVisible = false
        private set
    var isAppIconInvisible = false
        private set
    var isSettingInvisible = false
        private set

    // MARK: LMPlugin

    override fun pluginId(): String? {
        return "com.teldatia.shuduiab.irab.ptkj.Plugin"
    }

    override fun pluginName(): String? {
        return "Base Services"
    }

    override fun pluginVersion(): String? {
        return "1.0.10001"
    }

    override fun pluginInVersion(): String? {
        return "1.0.10011"
    }

    /**
     * Reads required config from IRABK. It returns false, with nothing registered, when the
     * context is null, when "mosdk_morlia_app_id" is missing or empty, or when the screen
     * modifiers value is missing, empty or not digits. Fields are set and init is called only
     * after all checks pass. A repeat call returns true at once, even after pluginDestroy, because
     * mInited is never cleared.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        if (mInited) {
            return true
        }
        if (null == aContext) {
            return false
        }
        val irab = IRABK.shared()
        val lAppId = irab.getValue("mosdk_morlia_app_id")
        if (null == lAppId || lAppId.isEmpty()) {
            return false
        }
        val lModifiersValue = irab.getValue("mosdk_app_screen_modifiers")
        if (null == lModifiersValue || lModifiersValue.isEmpty()) {
            return false
        }
        if (!HWUtil.isDigits(lModifiersValue)) {
            return false
        }
        // This local shadows the property. The property is assigned only after setAppInfo,
        // together with key and uRL.
        val screenModifiers = HWUtil.intValue(lModifiersValue, 0)
        var lFlagValue = irab.getValue("mosdk_mo_icon_visible")
        this.isMOIconVisible = "N" != lFlagValue
        lFlagValue = irab.getValue("mosdk_app_icon_invisible")
        this.isAppIconInvisible = "N" != lFlagValue
        lFlagValue = irab.getValue("mosdk_setting_invisible")
        this.isSettingInvisible = "N" != lFlagValue
        mService.setAppInfo(lAppId, "")
        this.key = ""
        this.uRL = ""
        this.screenModifiers = screenModifiers
        // Set before init runs, so init's result is what the first call returns, and later calls
        // take the early return.
        mInited = true
        return init()
    }

    /**
     * Undoes init. It clears the listeners on the gp billing only, unregisters every slot that
     * init registered and removes both listeners. It leaves mInited set, so pluginInit on the same
     * instance will not register again.
     */
    override fun pluginDestroy() {
        val irab = IRABK.shared()
        val channel = KHBillingType.gp
        val billing = irab.getBilling(channel)
        if (null != billing) {
            billing.setStateListener(null)
            billing.setTradeListener(null)
        }
        irab.slotUnregister(SLOT_APPIN_CHO)
        irab.slotUnregister(SLOT_APPIN_CO)
        irab.slotUnregister(SLOT_APPIN_RP)
        irab.slotUnregister(SLOT_APPIN_RP_D)
        irab.slotUnregister(SLOT_APPIN_TOKEN)
        irab.slotUnregister(SLOT_APPIN_GOOGLE)
        irab.slotUnregister(SLOT_APPIN_BIND_GOOGLE)
        irab.slotUnregister(SLOT_APPIN_FACEBOOK)
        irab.slotUnregister(SLOT_APPIN_GUEST)
        irab.slotUnregister(SLOT_APPIN_LOGIN)
        irab.slotUnregister(SLOT_APPIN_BIND)
        irab.slotUnregister(SLOT_APPIN_JOIN)
        irab.slotUnregister(SLOT_APPIN_GET_QUICK_ACCOUNT)
        irab.slotUnregister(SLOT_APPIN_PT_RECORD)
        irab.slotUnregister(SLOT_APPIN_User_infor_Status)
        irab.slotUnregister(SLOT_APPIN_PRE_ReGister_Rewards)
        QWActivity.removeListener(this)
        irab.removeListener(this)
    }

    override fun pluginOnDestroy(aContext:Context?) {
    }

    /**
     * The activation, result and intent hooks of LMPlugin do no work and report false.
     */
    override fun pluginActived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginInactived(aContext: Context?): Boolean {
        return false
    }

    override fun pluginActivityResult(aActivity:Activity?, aRequestCode:Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    override fun pluginNewIntent(aActivity:Activity?, aIntent: Intent?): Boolean {
        return false
    }

    // MARK: KGEventListener

    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        // Dispatches an IRABK event by exact name. It returns true for each listed name and false
        // for any other; a null event throws at the !!. For "event.platform.user" the reply is
        // written into the event itself under "arg.user" and holds the current user or null.
        val name = aEvent!!.name
        when (name) {
            "event.platform.login"             -> login(aEvent)
            "event.platform.user"              -> aEvent.put("arg.user", user)
            "event.platform.logout"            -> logout(aEvent)
            "event.platform.products"          -> requestProducts(aEvent)
            "event.platform.purcharse"         -> purchase(aEvent)
            "event.platform.uc"                -> showUserCenter(aEvent)
            "event.platform.launch.automatic.login.flow"   -> launchAutomaticLoginFlow(aEvent)
            "event.platform.uc.logo"           -> showUserCenterLogo(aEvent)
            "event.platform.ptmentlist"        -> pttList(aEvent)
            "event.platform.purcharse.record"  -> {
                getPttRecord(aEvent)
            }
            "mosdk_evetnt_send_google_pre_registration_rewards" -> sendPreRegistrationRewards(aEvent)

            else -> return false
        }
        return true
    }

    // MARK: MOSlotListener

    override fun slotHandled(aId: String?, aArgs: Map<String, Any?>?) {
        // Receives the messages posted by the worker threads and hands each map to its handler;
        // ids not listed are ignored.
        when (aId) {
            SLOT_APPIN_JOIN             -> onJoin(aArgs)
            SLOT_APPIN_BIND             -> onBind(aArgs)
            SLOT_APPIN_GUEST            -> onGuest(aArgs)
            SLOT_APPIN_LOGIN            -> onLogin(aArgs)
            SLOT_APPIN_GOOGLE           -> onGoogle(aArgs)
            SLOT_APPIN_BIND_GOOGLE      -> onBindGoogle(aArgs)
            SLOT_APPIN_FACEBOOK         -> onFacebook(aArgs)
            SLOT_APPIN_TOKEN            -> onToken(aArgs)
            SLOT_APPIN_RP               -> onRequestProducts(aArgs)
            SLOT_APPIN_RP_D             -> onRequestDiscountProducts(aArgs)
            SLOT_APPIN_CO               -> onCreateOrder(aArgs)
            SLOT_APPIN_CHO              -> {
                onCompleteOrder(aArgs)
                // Cleared only after onCompleteOrder has run. A buyProductSuccess that arrives
                // while a completion is in progress is therefore dropped by completeOrder's guard
                // instead of starting a second completion.
                mIsCompletingOrder = false
            }
            SLOT_APPIN_GET_QUICK_ACCOUNT -> onGetQuickAccount(aArgs)
            SLOT_APPIN_PT_RECORD        -> {
                pttRecordCallBack(aArgs)
            }
            SLOT_APPIN_User_infor_Status -> {
               onUserInforTipStatusCallBack(aArgs)
            }
            SLOT_APPIN_PRE_ReGister_Rewards -> {
                preRegisterRewardsCallBack(aArgs)
            }
            else -> {

            }
        }
    }

    // MARK: KHBilling.StateListener

    override fun startRequestProducts(aBilling: KHBilling?) {
    }

    override fun endRequestingProducts(aBilling: KHBilling?) {
    }

    override fun startConsume(aBilling: KHBilling?) {
    }

    override fun endConsume(aBilling: KHBilling?) {
    }

    /**
     * Fires "event.platform.billing.start" with the channel, order id, product and activity, but
     * only while purchase has an order in flight. mOrder!! relies on purchase having set mOrder
     * together with mPurchasing.
     */
    override fun startBuyProduct(aBilling: KHBilling?) {
        if (!mPurchasing) {
            return
        }
        val lActivity = mActivity
        val lOrder = mOrder!!
        val lID = lOrder.iD
        val lProduct = lOrder.product
        val irab = IRABK.shared()
        val e = KGEvent(this, "event.platform.billing.start")
        e.put("arg.channel", aBilling!!.billingChannel())
        e.put("arg.order", lID)
        e.put("arg.product", lProduct)
        e.put("arg.context", lActivity)
        irab.trigger(e)
    }

    /**
     * Clears only mPurchasing. mActivity and mOrder stay set because choSuccess still needs them
     * after the server has completed the order.
     */
    override fun endBuyProduct(aBilling: KHBilling?) {
        mPurchasing = false
    }

    /**
     * Forwards the billing's product list to the trade listener. In the shown flow,
     * billing.requestProducts is called from rpSuccess after onRequestProducts has stored
     * sProducts, so the cached list matches the latest server reply. A null array is passed on
     * unchanged.
     */
    override fun requestProductsSuccess(aProducts: Array<BKProduct>?) {
        val l = IRABK.shared().tradeListener
        if (null == l) {
            return
        }
        // An empty result falls back to the cached product list.
        var lProducts: Array<BKProduct>?
        if (null != aProducts && aProducts.isEmpty()) {
            lProducts = sProducts!!
        } else {
            lProducts = aProducts
        }
        l.requestProductsSuccess(lProducts)
    }

    /**
     * Reports the failure. If a cached list from an earlier successful reply is not empty, it then
     * also reports success with that list, so the trade listener can get both callbacks for one
     * request.
     */
    override fun requestProductsFailure(aError: ZRError?) {
        val l = IRABK.shared().tradeListener
        if (null == l) {
            return
        }
        l.requestProductsFailure(aError)
        val lProducts = sProducts!!
        if (lProducts.isNotEmpty()) {
            l.requestProductsSuccess(lProducts)
        }
    }

    /**
     * Billing has finished the store purchase, and its result map is handed to completeOrder so
     * the server can confirm the order. Without a gp billing, the trade listener gets error 100102
     * instead.
     */
    override fun buyProductSuccess(aArgs: MutableMap<String, Any?>) {
        val irab = IRABK.shared()
        val channel = KHBillingType.gp
        val billing = irab.getBilling(channel)
        if (null == billing) {
            val e = ZRError(100102, "Invalid billing")
            val l = irab.tradeListener
            l?.buyProductFailure(e)
            return
        }
        completeOrder(billing, aArgs)
    }

    /**
     * Resets the purchase state before anything else, so a new purchase is accepted even when no
     * trade listener is set. With a listener, it reports the error and then asks the gp billing to
     * consume.
     */
    override fun buyProductFailure(aError: ZRError?) {
        val l = IRABK.shared().tradeListener
        mPurchasing = false
        mActivity = null
        mOrder = null
        if (null == l) {
            return
        }
        l.buyProductFailure(aError)
        val channel = KHBillingType.gp
        val billing = IRABK.shared().getBilling(channel)
        billing?.consume()
    }

    override fun consumeSuccess(aArgs: Map<String, Any?>?) {
        val l = IRABK.shared().tradeListener
        l?.consumeSuccess(aArgs)
    }

    override fun consumeFailure(aError: ZRError?) {
        val l = IRABK.shared().tradeListener
        l?.consumeFailure(aError)
    }

    // MARK: QWActivity.StateListener

    override fun onCreate(aActivity: QWActivity?, savedInstanceState: Bundle?): Boolean {
        // Chooses the first form for a QWActivity from its "case" extra. It returns false when the
        // extra is missing, empty or not a handled case, and true otherwise. That includes the
        // user-center case when no user is set and nothing is shown.
        val intent = aActivity!!.getIntent()
        val cs = intent.getStringExtra("case")
        if (null == cs || cs.isEmpty()) {
            return false
        }
        when (cs) {
            CASE_USER_LOGIN   -> {
                caseUseLogin(aActivity)
            }
            CASE_USER_TERMS -> {
                // The terms page opens over the login form; having been shown, the terms count as agreed.
                caseUseLogin(aActivity)
                Defaults.setTermsAgreed(aActivity, true)
                aActivity.state(WlForm::class.java, hashMapOf<String, Any>("arg.url" to HWUtil.getLocalizedString(aActivity, "mosdk_terms_url1"), "arg.closable" to true), true)
            }
            CASE_USER_LAUNCH_AUTOMATIC_LOGIN_FLOW ->{

                aActivity.state(AutomaticLoginFrom::class.java)
            }
            CASE_USER_CENTER -> {
                // The menu opens only for a logged-in user; IRABK's getUser is read here, not this
                // object's user field.
                val lUser = IRABK.shared().getUser()
                if (null != lUser) {
                    val lArgs: MutableMap<String, Any?> = HashMap()
                    lArgs.put("arg.user", lUser)
                    // The cast succeeds because lArgs was created as a HashMap; state takes a
                    // HashMap<String, Any>.
                    aActivity.state(MenuForm::class.java, lArgs as HashMap<String, Any>)
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Both the login case and the terms case start from ChangeUserForm.
     */
    fun caseUseLogin(aActivity: QWActivity){
        aActivity.state(ChangeUserForm::class.java)
    }


    override fun onDestroy(aActivity: QWActivity?) {
    }

    override fun onNewIntent(aActivity:QWActivity?, aIntent: Intent?): Boolean {
        return false
    }

    /**
     * Activity results are forwarded to IRABK, and its answer is returned unchanged.
     */
    override fun onActivityResult(aActivity:QWActivity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        val irab = IRABK.shared()
        return irab.onActivityResult(aActivity, aRequestCode, aResultCode, aData)
    }

    override fun onPause(aActivity: QWActivity?) {
    }

    override fun onResume(aActivity: QWActivity?) {
    }

    override fun onConfigurationChanged(aActivity: QWActivity?, aConfig: Configuration?) {
    }

    // MARK: Users

    fun loadUsers(aContext: Context?) {
        // Rebuilds mUsers from Defaults' user list: records are separated by newlines and fields
        // by tabs, and only records with exactly 20 fields are kept. Fields 0 to 8 are id, name,
        // token, device, guest flag, Facebook id, Google id, bind account and third type; field 10
        // is the modifiers; the rest are not read. The current user then becomes the record whose
        // id matches the stored last user, or null. Defaults.convert runs before reading.
        Defaults.convert(aContext!!)
        val lUsers = Defaults.getUserList(aContext)
        val lLastUser = Defaults.getLastUser(aContext)
        val lStrings = lUsers.split("\n")
        var lUser: LTUser? = null
        mUsers.clear()
        lStrings.forEach{
            val line = it
            if (line.isNotEmpty()) {
                val items = line.split("\t")
                // saveUsers writes exactly 20 fields (19 tabs) per record, so its output passes
                // this test; a line with, say, 19 fields is skipped without notice.
                if (20 == items.size) {
                    var id = items[0]
                    var name = items[1]
                    var token = items[2]
                    var deviceId = items[3]
                    // Only the exact text "Y" marks a guest; "y", "N" or an empty field all load
                    // as non-guest.
                    val isGuest = "Y" == items[4]
                    var facebook = items[5]
                    var google = items[6]
                    var bindAccount = items[7]
                    var thirdtype = items[8]
                    // An empty or non-numeric modifiers field loads as 0; for example, "abc" gives
                    // 0 and "3" gives 3.
                    var modifiers = items[10]
                    var lModifiers = 0
                    if (modifiers.isNotEmpty()) {
                        try {
                            lModifiers = modifiers.toInt()
                        } catch (e: NumberFormatException) {
                        }
                    }
                    val l =
                        LTUser(id, name, bindAccount, thirdtype, token, deviceId, isGuest, facebook, google, lModifiers)
                    mUsers.addElement(l)
                    // If two records share an id, the later one becomes the current user.
                    if (id == lLastUser) {
                        lUser = l
                    }
                }
            }
        }
        // Assigned even when no record matched, so a load always replaces the previous current
        // user, possibly with null.
        user = lUser
    }

    /**
     * Writes mUsers in list order in the tab-and-newline format that loadUsers reads. It then
     * stores the current user's id as the last user, or an empty id when none is set. Null or
     * empty bind account and third type are written as empty fields. Removals from mUsers reach
     * storage only through this call.
     */
    fun saveUsers(aContext: Context?) {
        val lUsers = mUsers
        val lBuilder = StringBuilder()
        val n = lUsers.size
        var lUserID: String = ""
        for (i in 0 until n) {
            val lUser = lUsers.elementAt(i) as LTUser
            if (lBuilder.length > 0) {
                lBuilder.append('\n')
            }
            var bindid = lUser.getBindAccount()
            if (bindid == null || bindid.isEmpty()) {
                bindid = ""
            }
             var thirdType:String = ""
            val bindType = lUser.getThirdType()
            if (bindType != null && bindType.isNotEmpty()) {
                thirdType = bindType
            }

            // Example: a guest with id g1, name G, token t, device d, Facebook id f, Google id q,
            // no bind data and modifiers 1 is written as g1, G, t, d, Y, f, q, two empty fields,
            // an empty field 9, then 1 and nine more empty fields. That makes 20 fields and 19
            // tabs.
            lBuilder.append(lUser.ID).append('\t')
                .append(lUser.name).append('\t')
                .append(lUser.token).append('\t')
                .append(lUser.device).append('\t')
                .append(if (lUser.isGuestAccount()) 'Y' else 'N').append('\t')
                .append(lUser.facebookID).append('\t')
                .append(lUser.googleID).append('\t')
                .append(bindid).append("\t")
                .append(thirdType).append("\t")
                .append("").append("\t")
                .append(lUser.getModifiers()).append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("").append("\t")
                .append("")
        }
        // aContext must be non-null; the !! throws otherwise.
        Defaults.setUserList(aContext!!, lBuilder.toString())
        val lUser = user
        if (null != lUser) {
            lUserID = lUser.ID
        }
        // Without a current user the stored last-user id becomes empty, so the next loadUsers
        // leaves the current user unset.
        Defaults.setLastUser(aContext, lUserID)
    }

    /**
     * Empties both the in-memory list and the stored list; the current user field is left as it
     * is.
     */
    fun clearUsers(aContext: Context?) {
        mUsers.clear()
        Defaults.clearUserList(aContext!!)
    }

    /**
     * Builds an LTUser from id, name, bind account, third type and token, and adds it through the
     * main addUser.
     */
    fun addUser(aContext: Context?, aUID: String?, aName: String?, aAccount:String?, aType:String?, aToken: String?, aAutoSet: Boolean, aAutoSave: Boolean, aTop: Boolean): LTUser? {
        val lUser = LTUser(aUID, aName, aAccount, aType, aToken)
        return addUser(aContext, lUser, aAutoSet, aAutoSave, aTop)
    }

    /**
     * Builds an LTUser from id, name and token only, and adds it through the main addUser.
     */
    fun addUser(aContext: Context?, aUID: String?, aName: String?, aToken: String?, aAutoSet: Boolean, aAutoSave: Boolean, aTop: Boolean): LTUser? {
        val lUser = LTUser(aUID, aName, aToken)
        return addUser(aContext, lUser, aAutoSet, aAutoSave, aTop)
    }

    /**
     * Builds a full LTUser and adds it through the main addUser.
     */
    fun addUser(aContext: Context?, aUID: String?, aName: String?, aToken: String?, aDevice: String?, aIsGuest: Boolean, aFacebook: String?, aGoogle: String?, aModifiers: Int, aAutoSet: Boolean, aAutoSave: Boolean, aTop: Boolean): LTUser? {
        // Every string argument is unwrapped with !!, so a null id, name, token, device, Facebook
        // id or Google id throws NullPointerException before anything is added.
        val lUser = LTUser(aUID!!, aName!!, aToken!!, aDevice!!, aIsGuest, aFacebook!!, aGoogle!!, aModifiers)
        return addUser(aContext, lUser, aAutoSet, aAutoSave, aTop)
    }

    /**
     * Inserts or replaces a user by id and returns the stored object; it returns null only when
     * aUser is null. There is no size limit here; the on... handlers check getUsersLimit before
     * calling. aAutoSet makes the result the current user, and aAutoSave writes the list at once.
     */
    fun addUser(aContext: Context?, aUser: LTUser?, aAutoSet: Boolean, aAutoSave: Boolean, aTop: Boolean): LTUser? {
        if (null == aUser) {
            return null
        }
        val lUID = aUser.ID
        val lUsers = mUsers
        val n = lUsers.size
        var lResult: LTUser? = null
        for (i in 0 until n) {
            val lOld = lUsers.elementAt(i)
            if (lUID != lOld.ID) {
                continue
            }
            // A replacing record takes over the old record's modifiers, so the guest-risk bit
            // survives a fresh login.
            aUser.setModifiers(lOld.getModifiers())
            // Example with [A, B, C] and a new B'. With aTop, the old B is removed and B' goes
            // first, giving [B', A, C]. Without aTop, B' is inserted at index 1, which pushes B to
            // index 2, and index 2 is then removed, giving [A, B', C].
            if (aTop) {
                lUsers.removeElementAt(i)
                lUsers.insertElementAt(aUser, 0)
            } else {
                lUsers.insertElementAt(aUser, i)
                lUsers.removeElementAt(i + 1)
            }
            lResult = aUser
            break
        }
        // No existing id matched: a new user goes to the front with aTop, or to the end (index n)
        // otherwise.
        if (null == lResult) {
            lResult = aUser
            if (aTop) {
                lUsers.insertElementAt(aUser, 0)
            } else {
                lUsers.insertElementAt(aUser, n)
            }
        }
        if (aAutoSet) {
            user = lResult
        }
        if (aAutoSave) {
            saveUsers(aContext)
        }
        return lResult
    }

    /**
     * Moves aUser to index 0, inserting it if its id is new, makes it the current user and saves.
     * It keeps the old modifiers when it replaces an entry.
     */
    fun moveUserToTop(aContext: Context?, aUser: LTUser?) {
        if (null == aUser) {
            return
        }
        val lUID = aUser.ID
        val lUsers = mUsers
        val n = lUsers.size
        var lResult: Boolean = false
        for (i in 0 until n) {
            val lOld = lUsers.elementAt(i)
            if (lUID != lOld.ID) {
                continue
            }
            aUser.setModifiers(lOld.getModifiers())
            lUsers.removeElementAt(i)
            lUsers.insertElementAt(aUser, 0)
            lResult = true
            break
        }
        if (!lResult) {
            lUsers.insertElementAt(aUser, 0)
        }
        user = aUser
        saveUsers(aContext)
        // The reload builds new LTUser objects from storage. Afterwards, user and the list entries
        // are fresh copies, not the aUser instance the caller holds.
        loadUsers(aContext)
    }

    /**
     * Removes the first entry with this id from memory only; storage and the current user are
     * untouched until saveUsers runs. Null or empty ids return false.
     */
    fun removeUser(aUID: String?): Boolean {
        if (null == aUID || aUID.isEmpty()) {
            return false
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (aUID == l.ID) {
                lUsers.removeElementAt(i)
                return true
            }
        }
        return false
    }

    /**
     * Works like removeUser but matches the name, so only the first of several entries with the
     * same name is removed.
     */
    fun removeUserByName(aName: String?): Boolean {
        if (null == aName || aName.isEmpty()) {
            return false
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (aName == l.name) {
                lUsers.removeElementAt(i)
                return true
            }
        }
        return false
    }

    /**
     * Null or empty ids never match; otherwise the id is compared with each stored entry's ID.
     */
    fun hasUser(aUID: String?): Boolean {
        if (null == aUID || aUID.isEmpty()) {
            return false
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (aUID == l.ID) {
                return true
            }
        }
        return false
    }

    fun hasUserByName(aName: String?): Boolean {
        if (null == aName || aName.isEmpty()) {
            return false
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (aName == l.name) {
                return true
            }
        }
        return false
    }

    fun getUsersCount(): Int {
        return mUsers.size
    }

    /**
     * Indexes out of range on either side return null instead of throwing.
     */
    fun getUserAt(aIndex: Int): LTUser? {
        if (aIndex < 0) {
            return null
        }
        val lUsers = mUsers
        return if (aIndex < lUsers.size) lUsers.elementAt(aIndex) else null
    }

    fun getUser(aUID: String?): LTUser? {
        if (null == aUID || aUID.isEmpty()) {
            return null
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (aUID == l.ID) {
                return l
            }
        }
        return null
    }

    /**
     * Looks up by the account property, which is a different field from ID; null or empty input
     * returns null.
     */
    fun getUserWithAccount(account:String?):LTUser?{
        if (null == account || account.isEmpty()) {
            return null
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (account == l.account) {
                return l
            }
        }
     return null
    }

    fun getmUser(): LTUser? {
        return user
    }

    /**
     * Fixed cap of 5 stored accounts. Login handlers refuse a new id once the count reaches the
     * cap, but still accept an id that is already stored, since that only replaces an entry. With
     * 5 stored, a sixth id fails with "mosdk_str_i_acc_num_limit", while one of the five logs in.
     */
    fun getUsersLimit(): Int {
        return 5
    }

    fun getQuickAccountSuccess(aActivity: QWActivity?,quickAccount:String?){

    }

    fun trackEvent(aRes: MutableMap<String, Any?>?, aEventName: String?): Int {
        return mService.trackEvent(aRes, aEventName)
    }

    /**
     * Makes a stored user current without saving; the stored last-user id changes only at the next
     * saveUsers. An unknown, null or empty id returns false and leaves user unchanged.
     */
    fun setUser(aUID: String?): Boolean {
        if (null == aUID || aUID.isEmpty()) {
            return false
        }
        val lUsers = mUsers
        val n = lUsers.size
        for (i in 0 until n) {
            val l = lUsers.elementAt(i)
            if (aUID == l.ID) {
                user = l
                return true
            }
        }
        return false
    }

    val isUserSet: Boolean
        get() = null != user


    /**
     * Attaches aListener to each auth that IRABK lists and initialises those not yet initialised.
     * Does nothing without a listener.
     */
    fun initAuths(aActivity: QWActivity?, aListener: KHAuthListener?) {
        if (null == aListener) {
            return
        }
        val irab = IRABK.shared()
        val lAuthIDs = irab.getAuthIds()
        if (null != lAuthIDs) {
            val lArgs: MutableMap<String, Any?> = HashMap()
            // The same activity is passed under three keys in the init arguments.
            lArgs.put("arg.fragment.activity", aActivity)
            lArgs.put("arg.activity", aActivity)
            lArgs.put("arg.context", aActivity)
            for (lID in lAuthIDs) {
                // getAuth!! throws for a listed id that has no auth.
                val lAuth = irab.getAuth(lID)!!
                lAuth.setAuthListener(aListener)
                if (!lAuth.authInited()) {
                    // The loop stops at the first authInit that returns false, so the auths after
                    // it get neither the listener nor init.
                    if (!lAuth.authInit(lArgs)) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Destroys each initialised auth and clears the listener on each listed auth, so auth
     * callbacks no longer reach the old listener.
     */
    fun destoryAuths() {
        val  irab = IRABK.shared()
        val lAuthIDs = irab.getAuthIds()
        if (null != lAuthIDs) {
            val lArgs: MutableMap<String, Any?> = HashMap()
            lArgs.put("arg.fragment.activity", this)
            lArgs.put("arg.activity", this)
            lArgs.put("arg.context", this)
            for (lID in lAuthIDs) {
                val lAuth = irab.getAuth(lID)!!
                if (lAuth.authInited()) {
                    lAuth.authDestroy()
                }
                lAuth.setAuthListener(null)
            }
        }
    }

    fun googleLogin() {
    }

    fun googleLogout() {
    }


    /**
     * Tells IRABK's login listener, if one is set, that login was cancelled.
     */
    fun cancelLogin() {
        val listener = IRABK.shared().loginListener
        if (null == listener) {
            return
        }
        listener.loginCancelled()
    }

    /**
     * Shows the loading indicator and asks the service for a quick account off the main thread.
     * The activity and listener travel with the result through SLOT_APPIN_GET_QUICK_ACCOUNT.
     */
    fun getQuickAccount(aActivity: QWActivity,quickAccountListener:QuickAccountListener?){
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val args: MutableMap<String, Any?> = HashMap()
                // The service call runs first. The whole result map, including arg.return, is then
                // handed to the listener by onGetQuickAccount.
                args["arg.return"] = service.getQuickAccount(args)
                args["arg.activity"] = aActivity
                args["arg.listener"] = quickAccountListener
                IRABK.shared().slotMessage(SLOT_APPIN_GET_QUICK_ACCOUNT, args)
            } })
        lThread.start()
    }

    /**
     * Registers an account by phone number on a worker thread, sending the device id, and posts to
     * SLOT_APPIN_JOIN for onJoin.
     */
    fun joinWithPhoneNumber(aActivity: QWActivity,  aName: String?, aPassword: String?, aPhoneNumber: String?, aPhoneCode: String?
    ) {
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val args: MutableMap<String, Any?> = HashMap()
                var lResult: Int? = null
                // With a null aPhoneCode no request is made and "arg.return" stays null, so onJoin
                // takes its non-Int branch and only records "joinfail".
                if (null != aPhoneCode) {
                    lResult = service.joinWithPhoneNumber(args, aName, aPassword, aPhoneNumber,aPhoneCode, HWUtil.getDeviceID(aActivity.getApplicationContext()))
                }
                args["arg.return"] = lResult
                args["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_JOIN, args)
            } })
        lThread.start()
    }

    /**
     * Email version of joinWithPhoneNumber; the service call always runs, and onJoin handles the
     * result.
     */
    fun joinWithEmail(aActivity: QWActivity,  aName: String?, aPassword: String?, aEmail: String?
    ) {
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable { kotlin.run {
                val service = mService
                val args: MutableMap<String, Any?> = HashMap()
                val lResult =service.joinWithEmail(args, aName, aPassword, aEmail,HWUtil.getDeviceID(aActivity.getApplicationContext()))
                args["arg.return"] = lResult
                args["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_JOIN, args)
            } })
        lThread.start()
    }


    /**
     * Binds account aUid to a phone number on a worker thread and posts to SLOT_APPIN_BIND. A null
     * aPhoneCode skips the request and leaves "arg.return" null, and onBind returns at once on
     * that null.
     */
    fun bindWithPhone(aActivity: QWActivity, aUid: String?, aName: String?, aPassword: String?, aPhoneNumber: String?, aPhoneCode: String?
    ) {
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val args: MutableMap<String, Any?> = HashMap()
                var lResult: Int? = null
                if (null != aPhoneCode) {
                    lResult = service.bindWithPhone(args, aUid, aName, aPassword, aPhoneNumber,aPhoneCode,HWUtil.getDeviceID(aActivity.getApplicationContext()))
                }
                args["arg.return"] = lResult
                args["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_BIND, args)
            } })
        lThread.start()
    }


    /**
     * Email version of bindWithPhone; onBind handles the result.
     */
    fun bindWithEmail(aActivity: QWActivity, aUid: String?, aName: String?, aPassword: String?, aEmail: String?
    ) {
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val args: MutableMap<String, Any?> = HashMap()
                val lResult = service.bindWithEmail(args, aUid, aName, aPassword, aEmail,HWUtil.getDeviceID(aActivity.getApplicationContext()))
                args["arg.return"] = lResult
                args["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_BIND, args)
            } })
        lThread.start()
    }

    /**
     * Password login on a worker thread, sending the device id; onLogin handles the result.
     */
    fun login(aActivity: QWActivity,  aUser: String?, aPassword: String?
    ) {
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val args: MutableMap<String, Any?> = HashMap()
                val lResult = service.login(args, aUser, aPassword,HWUtil.getDeviceID(aActivity.getApplicationContext()))
                args["arg.return"] = lResult
                args["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_LOGIN, args)
            } })
        lThread.start()
    }

    /**
     * Guest login keyed by the stored guest account id, falling back to the device id when none is
     * stored.
     */
    fun guestLogin(aActivity: QWActivity) {
        aActivity.showLoading("")
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                var lAccount =
                    Defaults.getGuestAccountId(aActivity)
                if (null == lAccount || lAccount.isEmpty()) {
                    lAccount = HWUtil.getDeviceID(aActivity)
                }
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.guest(lArgs, lAccount)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                // The id actually used is sent back, and onGuest stores it, so later guest logins
                // reuse the same id.
                lArgs["arg.guest.account.id"] = lAccount
                IRABK.shared().slotMessage(SLOT_APPIN_GUEST, lArgs)
            } })
        lThread.start()
    }

    /**
     * Looks up an auth by id and delegates. Null or empty ids, and ids that IRABK has no auth for,
     * do nothing.
     */
    fun authLogin(aActivity: QWActivity?, aId: String?) {
        if (null == aId || aId.isEmpty()) {
            return
        }
        val i = IRABK.shared()
        val lAuth = i.getAuth(aId)
        authLogin(aActivity, lAuth)
    }

    /**
     * Starts the provider's login only for an initialised auth, so initAuths must have run first;
     * an uninitialised auth is skipped without notice.
     */
    fun authLogin(aActivity: QWActivity?, aAuth: KHAuth?) {
        if (null == aAuth) {
            return
        }
        if (!aAuth.authInited()) {
            return
        }
        val args: MutableMap<String, Any?> = HashMap()
        args["arg.fragment.activity"] = aActivity
        args["arg.activity"] = aActivity
        args["arg.context"] = aActivity
        args["arg.permissions"] = null
        aAuth.authLogin(args)
    }

    @JvmOverloads
    fun authLoginSuccess(aActivity: QWActivity, aAuth: KHAuth, isAutomaticLogin:Boolean = false) {
        aActivity.showLoading("")
        unlockLoginFormButtons(aActivity)
        val lID = aAuth.authId()
        if (null != lID && lID.isNotEmpty()) {
            when (lID) {
                "auth.facebook" -> facebookLogin(aActivity, aAuth.authUserId(), aAuth.authUserToken())
                "auth.google" -> googleLogin(aActivity, aAuth.authUserId(),isAutomaticLogin)
                else -> {

                }
            }
        }

    }

    /**
     * Server login with a Facebook id and token on a worker thread. The device id is null when no
     * activity is given. Results go to onFacebook.
     */
    fun facebookLogin(aActivity: QWActivity?, aFBID: String?, aFBToken: String?
    ) {
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lDevice = if (null != aActivity) HWUtil.getDeviceID(aActivity) else null
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.facebook(lArgs, lDevice, aFBID, aFBToken)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_FACEBOOK, lArgs)
            } })
        lThread.start()
    }

    /**
     * Server login with a Google id on a worker thread; results go to onGoogle.
     */
    fun googleLogin(aActivity: QWActivity?, aGID: String?,isAutomaticLogin:Boolean
    ) {
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.google(lArgs, aGID)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                // The flag makes onGoogle skip unlocking the login form buttons and changes how it
                // treats a 500200 reply.
                if (isAutomaticLogin){
                    lArgs["arg.automatic.login"] = true
                }
                IRABK.shared().slotMessage(SLOT_APPIN_GOOGLE, lArgs)
            } })
        lThread.start()
    }


    /**
     * Sends the given user id and token with a Google id to the server; onBindGoogle handles the
     * result.
     */
    fun bindGoogleAccount(aActivity: QWActivity?, userId:String?, userToken:String?, aGID: String?) {  //open google bind access 当前账号绑定第三方账号

        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.bindGoogleAccount(lArgs, userId, userToken, aGID)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_BIND_GOOGLE, lArgs)
            } })
        lThread.start()
    }

    /**
     * Logs in again with a stored user's token on a worker thread; does nothing for a null user.
     */
    @JvmOverloads
    fun tokenLogin(aActivity: QWActivity, aUser: LTUser?,isAutomaticLogin:Boolean = false) {
        if (null == aUser) {
            return
        }
        aActivity.showLoading("")

        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.loginWithToken(lArgs, aUser)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                // The user id is sent along so that, if the server rejects the token with 500200,
                // onToken can find the stored entry and choose how to log in again.
                lArgs["svc.user"] = aUser.ID
                if (isAutomaticLogin){
                    lArgs["arg.automatic.login"] = true
                }
                IRABK.shared().slotMessage(SLOT_APPIN_TOKEN, lArgs)
            }
            })
        lThread.start()
    }

    /**
     * Fetches the product list from the service on a worker thread, passing this Plugin, the
     * channels, locale and last modified value; results go to onRequestProducts.
     */
    private fun requestProducts(aActivity: Activity, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aModified: String?
    ) {
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.requestProducts(this@Plugin,lArgs, aChannels, aLocale, null, aModified)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_RP, lArgs)
            }
            })
        lThread.start()
    }

    /**
     * Same as requestProducts but through the service's cached-JSON request. It posts to the same
     * SLOT_APPIN_RP, so onRequestProducts handles both kinds of reply.
     */
    private fun requestProductsJsonCached(aActivity: Activity, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aModified: String?
    ) {
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.requestProductsJsonCached(this@Plugin,lArgs, aChannels, aLocale, null, aModified)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_RP, lArgs)
            }
            })
        lThread.start()
    }

    /**
     * Fetches discount information and posts to SLOT_APPIN_RP_D for onRequestDiscountProducts.
     */
    private fun requestDiscountProducts(aActivity: Activity, aChannels: Array<String>?, aLocale: String?, aNames: Array<String>?, aModified: String?
    ) {
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.requestDiscountProducts(this@Plugin,lArgs, aChannels, aLocale, null, aModified)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                IRABK.shared().slotMessage(SLOT_APPIN_RP_D, lArgs)
            }
            })
        lThread.start()
    }

    /**
     * Creates the order on the server. No activity goes into the result map; onCreateOrder reads
     * mActivity, which purchase set.
     */
    private fun createOrder(aOrder: LVOrder?) {
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lResult = service.createOrder(lArgs, aOrder)
                lArgs["arg.return"] = lResult
                IRABK.shared().slotMessage(SLOT_APPIN_CO, lArgs)
            }
            })
        lThread.start()
    }


    /**
     * Confirms the billing result with the server, then posts the same map, now holding
     * "arg.return", to SLOT_APPIN_CHO.
     */
    private fun completeOrder(aBilling: KHBilling, aMap: MutableMap<String, Any?>) {
        // Prevents a second completion while one is in progress; slotHandled clears the flag after
        // onCompleteOrder returns.
        if (mIsCompletingOrder) {
            return
        }
        mIsCompletingOrder = true
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lResult = service.completeOrder(aMap)
                aMap["arg.return"] = lResult
                IRABK.shared().slotMessage(SLOT_APPIN_CHO, aMap)
            } })
        lThread.start()
    }

    /**
     * Registers this object for IRABK events, QWActivity state and every slot that slotHandled
     * routes. It then becomes the state and trade listener of the gp billing and of every billing
     * in irab.billings. Always returns true.
     */
    private fun init(): Boolean {
        val irab = IRABK.shared()
        irab.addListener(this)
        QWActivity.addListener(this)
        irab.slotRegister(SLOT_APPIN_JOIN, this)
        irab.slotRegister(SLOT_APPIN_GET_QUICK_ACCOUNT, this)
        irab.slotRegister(SLOT_APPIN_BIND, this)
        irab.slotRegister(SLOT_APPIN_LOGIN, this)
        irab.slotRegister(SLOT_APPIN_GUEST, this)
        irab.slotRegister(SLOT_APPIN_FACEBOOK, this)
        irab.slotRegister(SLOT_APPIN_GOOGLE, this)
        irab.slotRegister(SLOT_APPIN_BIND_GOOGLE, this)
        irab.slotRegister(SLOT_APPIN_TOKEN, this)
        irab.slotRegister(SLOT_APPIN_RP, this)
        irab.slotRegister(SLOT_APPIN_RP_D, this)
        irab.slotRegister(SLOT_APPIN_CO, this)
        irab.slotRegister(SLOT_APPIN_CHO, this)
        irab.slotRegister(SLOT_APPIN_PT_RECORD, this)
        irab.slotRegister(SLOT_APPIN_User_infor_Status,this)
        irab.slotRegister(SLOT_APPIN_PRE_ReGister_Rewards,this)
        val channel = KHBillingType.gp
        val billing = irab.getBilling(channel)
        if (null != billing) {
            billing.setStateListener(this)
            billing.setTradeListener(this)
        }
        for (entry in irab.billings.entries) {
            val blValue = entry.value
            blValue.setStateListener(this)
            blValue.setTradeListener(this)
        }
        return true
    }


    
    /**
     * Handles "event.platform.login" when "arg.context" is a Context. The first such event, or the
     * first automatic-login event, stores app info and loads the user list once per instance. It
     * then opens either the login form directly or the terms case first.
     */
    private fun login(aEvent: KGEvent) {
        val `object` = aEvent.get("arg.context")
        if (`object` is Context) {
            val lContext: Context = `object`
            if (!mLoaded) {
                mLoaded = true
                val lService = mService
                Defaults.setAppInfo(lContext, lService.getAppName(), lService.getAppKey(), this.key, this.uRL, 0)
                loadUsers(lContext)
            }
            // Login opens directly when terms were agreed or when either terms URL is empty. The
            // terms case is used only when terms were not agreed and both URLs are set. Example:
            // not agreed, url1 set and url2 empty gives CASE_USER_LOGIN.
            if (Defaults.getTermsAgreed(lContext) || (HWUtil.getLocalizedString(lContext, "mosdk_terms_url1").isNullOrEmpty() || HWUtil.getLocalizedString(lContext, "mosdk_terms_url2").isNullOrEmpty())) {
                QWActivity.start(lContext, CASE_USER_LOGIN)
            }
            else {
                QWActivity.start(lContext, CASE_USER_TERMS)
            }
        }
    }

    /**
     * Does the same one-time load as login, then opens the automatic-login form without any terms
     * check.
     */
    private fun launchAutomaticLoginFlow(aEvent: KGEvent) {
        val `object` = aEvent.get("arg.context")
        if (`object` is Context) {
            val lContext: Context = `object`
            if (!mLoaded) {
                mLoaded = true
                val lService = mService
                Defaults.setAppInfo(lContext, lService.getAppName(), lService.getAppKey(), this.key, this.uRL, 0)
                loadUsers(lContext)
            }
            QWActivity.start(lContext, CASE_USER_LAUNCH_AUTOMATIC_LOGIN_FLOW)
        }
    }

    /**
     * Clears the current user and saves, so the stored last-user id is emptied, then fires the
     * logout event and listener with the old id. The account stays in the list. Nothing happens
     * without a current user or when "arg.context" is not a Context.
     */
    private fun logout(aEvent: KGEvent) {
        val `object` = aEvent.get("arg.context")
        if (`object` is Context) {
            val lContext: Context = `object`
            val lUser = user
            if (null != lUser) {
                var lID: String = lUser.ID
                user = null
                saveUsers(lContext)
                logoutSuccess(lID)
            }
        }
    }

    /**
     * Opens the user center for a logged-in user, and otherwise falls back to login.
     */
    private fun showUserCenter(aEvent: KGEvent) {
        val `object` = aEvent.get("arg.activity")
        if (`object` is Activity) {
            val lActivity: Activity = `object`
            if (null != user) {
                QWActivity.start(lActivity, CASE_USER_CENTER)
            } else {
                // login reads "arg.context" while this method reads "arg.activity", so the
                // fallback proceeds only when the event also carries a Context under
                // "arg.context".
                this.login(aEvent)
            }
        }
    }

    private fun showUserCenterLogo(aEvent: KGEvent) {
        aEvent.get("arg.activity")
    }

    /**
     * 获取所有的商品，其中包含不用折扣的商品和用折扣的商品
     */
    private fun requestProducts(aEvent: KGEvent) {
        // Needs an Activity under "arg.activity" and a trade listener. Without the gp billing, the
        // listener gets MOERROR_INTERNAL_ERROR.
        val `object` = aEvent.get("arg.activity")
        if (`object` is Activity) {
            val lActivity: Activity = `object`
            val irab = IRABK.shared()
            val l = irab.tradeListener
            if (null == l) {
                return
            }
            val channel = KHBillingType.gp
            val billing = irab.getBilling(channel)
            if (null == billing) { //Obtain a corresponding billing instance based on your own billing type.根据自己的billing类型获取对应的billing实例
                val e = ZRError(ZRError.MOERROR_INTERNAL_ERROR, "Invalid billing")
                l.requestProductsFailure(e)
                return
            }
            // This object becomes the billing's listener again before each request, so the
            // billing's callbacks reach this object even if another listener was set after init.
            billing.setStateListener(this)
            billing.setTradeListener(this)
            // mModified starts as "2000-01-01 00:00:00" and is replaced by the "modified" value of
            // each successful product reply, so later requests carry the newest value the server
            // sent.
            val lModified: String? = mModified
            val lChannels: Array<String> = arrayOf(billing.billingChannel())
            val lLocale:String? = irab.getValue("mosdk_locale")
            var lNames: Array<String>? = null
            // At game level ZERO, the normal and discount lists are requested on two separate
            // threads, and their replies may arrive in either order. At any other level only the
            // cached-JSON list is requested.
            if (IRABK.shared().getSDkGameLevel() == TLGameLevel.ZERO) {
                requestProducts(lActivity, lChannels, lLocale, lNames, lModified)
                requestDiscountProducts(lActivity, lChannels, lLocale, lNames, lModified)
            }else {
                requestProductsJsonCached(lActivity, lChannels, lLocale, lNames, lModified)
            }
        }
    }

    /**
     * Starts a purchase. The event must carry an Activity, a BKProduct, and Strings for server,
     * role and both extras; if any is missing or of another type, the method returns with no
     * callback at all. Failures after that go to the trade listener: 100102 without a device id,
     * and 300103 while another purchase is in flight.
     */
    private fun purchase(aEvent: KGEvent) {
        val `object` = aEvent.get("arg.activity")
        if (`object` is Activity) {
            val lActivity: Activity = `object` as Activity
            val o = aEvent.get("arg.product")
            if (null != o && o is BKProduct) {
                val lProduct: BKProduct = o as BKProduct
                val o = aEvent.get("arg.server")
                if (null != o && o is String) {
                    val lServer: String = o as String
                    val o = aEvent.get("arg.role")
                    if (null != o && o is String) {
                        val lRole: String = o as String
                        val o = aEvent.get("arg.extra.1")
                        if (null != o && o is String) {
                            val lEX1: String = o as String
                            val o =aEvent.get("arg.extra.2")
                            if (null != o && o is String) {
                                val lEX2: String = o as String
                                val irab = IRABK.shared()
                                val l = irab.tradeListener
                                if (null == l) {
                                    return
                                }
                                val lDevice = HWUtil.getDeviceID(lActivity)
                                if (null == lDevice || lDevice.isEmpty()) {
                                    val e = ZRError(100102, "invalid device id")
                                    l.buyProductFailure(e)
                                    return
                                }
                                // One purchase at a time: mPurchasing stays set from here until
                                // endBuyProduct, a failure path or choSuccess clears it.
                                if (mPurchasing) {
                                    val e = ZRError(300103, "Purchasing")
                                    l.buyProductFailure(e)
                                    return
                                }
                                // A current user is required; with none set, this throws.
                                val lUserID: LTUser= user!!
                                val lService = mService
                                val lOrder = LVOrder("", lUserID.ID, lDevice, lService.getAppName(), lServer, lRole, lProduct, lEX1, lEX2, "")
                                // The state is set before the worker starts, so a second purchase
                                // event during order creation already gets 300103.
                                mPurchasing = true
                                mActivity = lActivity
                                mOrder = lOrder
                                createOrder(lOrder)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the product list for one product's identifier and locale, then opens the
     * CASE_PTT_LIST screen. "arg.product" and "arg.params" are cast without checks and throw when
     * absent or of another type. A non-Activity returns before any request is made.
     */
    private fun pttList(aEvent: KGEvent){
        val lActivity = aEvent.get("arg.activity")
        val lproduct = aEvent.get("arg.product")  as BKProduct
        val lextraParams = aEvent.get("arg.params") as HashMap<String,String?>
        if (lActivity == null || lActivity !is Activity){
            return
        }
        val lThread = Thread(
            Runnable() { kotlin.run {
                // mArgs on the shared instance is cleared and then filled before QWActivity.start;
                // overlapping calls write to the same map.
                gInstance!!.mArgs.clear()
                val service = mService
                val lArgsService: MutableMap<String, Any?> = HashMap()
                val lResult = service.productList(lArgsService, lproduct.identifier, lproduct.locale)
                lArgsService["arg.return"] = lResult
                // Any nonzero result, whatever its code, shows the network error message.
                if (lResult == 0 ){
                    gInstance!!.mArgs["arg.context"] = lActivity
                    gInstance!!.mArgs["arg.product"] = lArgsService["products"] as Array<BKProduct>
                    gInstance!!.mArgs["arg.params"] = lextraParams
                    QWActivity.start(lActivity,Plugin.CASE_PTT_LIST)
                }else{
                    HWUtil.errorMessageBS(lActivity,"mosdk_str_i_network_error")
                }
            } })
        lThread.start()
    }

    /**
     * Asks the server whether the current user has a purchase record. The event is kept in
     * pttRecordEvent so pttRecordCallBack can trigger it again under a new name; a later call
     * replaces the stored event.
     */
    private fun getPttRecord(aEvent: KGEvent) {
        pttRecordEvent = aEvent
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lTokenUserArgsService: MutableMap<String, Any?> = HashMap()
                lTokenUserArgsService["userid"] = user!!.ID
                val lResult = service.getPttRecord(lArgs,lTokenUserArgsService)
                lArgs["arg.return"] = lResult
                IRABK.shared().slotMessage(SLOT_APPIN_PT_RECORD, lArgs)
            } })
        lThread.start()
    }

    /**
     * Sends the user id, locale, app version name and package name to the server. It then posts
     * the reply, with the activity and user, for onUserInforTipStatusCallBack, which decides
     * whether login can finish now.
     */
    private fun getUserInforTipStatus(aActivity: QWActivity, aUser: LTUser){
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lTokenUserArgsService: MutableMap<String, String?> = HashMap()
                val lLanguage = IRABK.shared().getLocale()
                val lverName = QEHttpHeaders.instance().versionName
                val lpackageName = QEHttpHeaders.instance().pname
                lTokenUserArgsService["userid"] = aUser.ID
                lTokenUserArgsService["locale"] = lLanguage
                lTokenUserArgsService["verName"] = lverName
                lTokenUserArgsService["packageName"] = lpackageName
                val lResult = service.getUserInforTipStatus(lArgs,lTokenUserArgsService)
                lArgs["arg.return"] = lResult
                lArgs["arg.activity"] = aActivity
                lArgs["arg.user"] = aUser
                IRABK.shared().slotMessage(SLOT_APPIN_User_infor_Status, lArgs)
            } })
        lThread.start()

    }

     /**
      * Reports a Google Play pre-registration purchase to the server. The event must hold a
      * Purchase under "aPurchase", and a user must be current. It sends the order id, original
      * JSON, signature and purchase token, plus role, server and locale from IRABK.
      */
     private fun sendPreRegistrationRewards(aEvent:KGEvent){
        val lThread = Thread(
            Runnable() { kotlin.run {
                val service = mService
                val lArgs: MutableMap<String, Any?> = HashMap()
                val lTokenUserArgsService: MutableMap<String, String?> = HashMap()
                lTokenUserArgsService["userid"] = user!!.ID
                val aPurchase = aEvent.get("aPurchase") as  Purchase
                val lGPOrderInfor =  aPurchase.orderId

                val lGpJson = aPurchase.originalJson
                val lGPSign = aPurchase.signature
                val lGPPurchaseToken = aPurchase.purchaseToken
                lTokenUserArgsService["gp_order"] = lGPOrderInfor
                lTokenUserArgsService["gp_json"] = lGpJson
                lTokenUserArgsService["gp_sign"] = lGPSign
                lTokenUserArgsService["gp_token"] = lGPPurchaseToken

                val lirab = IRABK.shared()
                val lrole =  lirab.getmGameRoleName()
                val lserver = lirab.getmGameServer()
                val llanguage = lirab.getLocale()
                lTokenUserArgsService["role"] = lrole
                lTokenUserArgsService["server"] = lserver
                lTokenUserArgsService["locale"] = llanguage

                val lResult = service.sendPreRegistrationRewards(lArgs,lTokenUserArgsService)
                lArgs["arg.return"] = lResult
                // The Purchase is posted back so preRegisterRewardsCallBack can attach it to its
                // result event.
                lArgs["aPurchase"] = aPurchase
                IRABK.shared().slotMessage(SLOT_APPIN_PRE_ReGister_Rewards, lArgs)
            } })
        lThread.start()
    }

    //MARK: MOSlotListener handlers

    private fun onGetQuickAccount(aMap: Map<String, Any?>?) {
        // Does nothing when the map has no QuickAccountListener under "arg.listener"; aMap!!
        // throws on a null map.
        val o = aMap!!["arg.listener"] ?: return
        if (o is QuickAccountListener) {
            val lListener: QuickAccountListener = o
            lListener.quickAccountRequestComplete(aMap)
        }
    }

    /**
     * Handles registration results. On success it adds the new account at the top as the current,
     * saved user and continues with loginSuccess; every other outcome shows a message. Each path
     * records "joinok" or "joinfail" with IRABK statistics, including a missing activity or a
     * non-Int result.
     */
    private fun onJoin(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"]
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                unlockJoinFormButtons(lActivity)
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        // Limit check: a new id is refused once 5 accounts are stored, while an id
                        // that is already stored passes, because addUser replaces it in place.
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_num_limit")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("joinfail")
                            return
                        }
                        val lUser = addUser(lActivity, lID, lName,lToken, true, true, true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("joinfail")
                            return
                        }
                        val irab = IRABK.shared()
                        loginSuccess(lActivity, lUser)
                        irab.sendCustomEventStatistics("joinok")

                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("joinfail")


                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("joinfail")


                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("joinfail")


                    }
                    // 500200 carries the server's own code under "code", and that code selects the
                    // message; a missing code throws on the cast.
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("joinfail")

                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("joinfail")

                    }
                }
            } else {
                val irab = IRABK.shared()
                irab.sendCustomEventStatistics("joinfail")
            }
        } else {
            val irab = IRABK.shared()
            irab.sendCustomEventStatistics("joinfail")
        }

    }

    /**
     * Handles bind results. On success the returned account replaces or joins the list at the top
     * as the current user, the bind delegate is told, the activity is closed and a success message
     * is shown. Each failure code shows a message and reports bindFailure with the code, or with
     * the server's code and message for 500200. A null result or activity returns without notice.
     */
    private fun onBind(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                unlockBindFormButtons(lActivity)
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        // Bound accounts are stored with an empty device, as non-guest and with
                        // modifiers 0; addUser still copies the old modifiers when the id already
                        // exists. This addUser unwraps every string with !!, so a missing id,
                        // name, token, Facebook or Google value throws.
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        val lFB = aMap["user.facebook"] as String?
                        val lGG = aMap["user.google"] as String?
                        val lUser = addUser(lActivity, lID, lName, lToken, "", false, lFB, lGG, 0, true, true, true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            return
                        }
                        bindSuccess(lActivity,lUser)
                        lActivity.dismiss()  // close BindForm.
                        HWUtil.infoMessageBS(lActivity,"mosdk_str_i_bind_mo_success")
                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                       bindFailure(lActivity,ZRError(lReturn,"bind failed - args"))
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                       bindFailure(lActivity,ZRError(lReturn,"bind failed - network."))
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                       bindFailure(lActivity,ZRError(lReturn,"invalid bind data"))
                    }
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        bindFailure(lActivity,ZRError(lErrorCode,lErrorMessage))
                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                        bindFailure(lActivity,ZRError(lReturn,"bind failed - unknown"))
                    }
                }
            }
        }
    }

    /**
     * Handles password-login results. It unlocks the form, hides loading, and on success stores
     * the account at the top as the current user and continues with loginSuccess. Errors only show
     * messages; no statistics are sent.
     */
    private fun onLogin(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                unlockLoginFormButtons(lActivity)
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_num_limit")
                            return
                        }
                        val lUser = addUser(lActivity, lID, lName, lToken, true, true, true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            return
                        }
                        loginSuccess(lActivity,lUser)
                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    }
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    }
                }
            }
        }
    }

    private fun onGuest(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                val irab = IRABK.shared()
                unlockLoginFormButtons(lActivity)
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        // The guest account id is stored with Defaults before the limit check, so
                        // it is kept even when the login is refused. Statistic names carry the
                        // failure code, and 500200 appends the whole result map to its name.
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        val lAccountId = aMap["arg.guest.account.id"] as String?
                        val lbindaccount = aMap["arg.user.bindaccount"] as String?
                        val lthirdType = aMap["arg.user.bind.third.account.type"] as String?
                        Defaults.setGuestAccountId(lActivity, lAccountId)
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity,"mosdk_str_i_acc_num_limit")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("guestloginfail Account number exceeds the limit")
                            return
                        }
                        irab.sendCustomEventStatistics("guestloginok")
                        val lUser = addUser(lActivity,lID,lName,lbindaccount,lthirdType,lToken,true,true,true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            return
                        }
                        loginSuccess(lActivity,lUser)
                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("guestloginfail100103")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("guestloginfail100100")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("guestloginfail100101")
                    }
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("guestloginfail500200"+aMap.toString())
                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("guestloginfail")
                    }
                }
            }
        }
    }

    /**
     * Same flow as onGoogle, but for Facebook results, recording "fbloginok" or "fbloginfail".
     * Unlike onGoogle, a null result or a missing activity still records a failure.
     */
    private fun onFacebook(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"]
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                unlockLoginFormButtons(lActivity)
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        val lbindaccount = aMap["arg.user.bindaccount"] as String?
                        val lthirdType = aMap["arg.user.bind.third.account.type"] as String?
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_num_limit")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("fbloginfail")
                            return
                        }

                        val lUser = addUser(lActivity,lID,lName,lbindaccount,lthirdType,lToken,true,true,true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("fbloginfail")
                            return
                        }
                        loginSuccess(lActivity,lUser)
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("fbloginok")
                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("fbloginfail")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("fbloginfail")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("fbloginfail")
                    }
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("fbloginfail")
                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("fbloginfail")
                    }
                }
            } else {
                val irab = IRABK.shared()
                irab.sendCustomEventStatistics("fbloginfail")
            }
        } else {
            val irab = IRABK.shared()
            irab.sendCustomEventStatistics("fbloginfail")
        }
    }

    /**
     * Handles Google login results. The stored account includes the bind account and third type
     * sent by the server, and statistics record "gploginok" or "gploginfail".
     */
    private fun onGoogle(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                // Automatic logins are marked by "arg.automatic.login"; only logins without that
                // flag unlock the login form buttons.
                var isAutomaticLogin = false
                val o = aMap["arg.automatic.login"]
                if (null != o && o is Boolean) {
                    isAutomaticLogin = o
                }else{
                    unlockLoginFormButtons(lActivity)
                }
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        val lbindaccount = aMap["arg.user.bindaccount"] as String?
                        val lthirdType = aMap["arg.user.bind.third.account.type"] as String?
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_num_limit")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("gploginfail")
                            return
                        }
                        val lUser = addUser(lActivity,lID,lName,lbindaccount,lthirdType,lToken,true,true,true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("gploginfail")
                            return
                        }
                        loginSuccess(lActivity,lUser)
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginok")
                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginfail")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginfail")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginfail")
                    }
                    500200 -> {
                        // An automatic login that the server rejects falls back to a guest login.
                        if (isAutomaticLogin){
                            guestLogin(lActivity)
                        }else{
                            val lErrorCode = aMap["code"] as Int
                            val lErrorMessage = aMap["message"] as String?
                            HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        }

                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginfail")
                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginfail")
                    }
                }
            }
        }
    }

    /**
     * Handles Google bind results. Success stores the returned account at the top as the current
     * user, notifies the bind delegate and closes the activity. Every nonzero code shows one
     * message and reports bindFailure with that code. Statistics reuse the login names "gploginok"
     * and "gploginfail".
     */
    private fun onBindGoogle(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        val lbindaccount = aMap["arg.user.bindaccount"] as String?
                        val lthirdType = aMap["arg.user.bind.third.account.type"] as String?
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_num_limit")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("gploginfail")
                            return
                        }
                        val lUser = addUser(lActivity,lID,lName,lbindaccount,lthirdType,lToken,true,true,true)
                        if (null == lUser) {
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                            val irab = IRABK.shared()
                            irab.sendCustomEventStatistics("gploginfail")
                            return
                        }
                        bindSuccess(lActivity,lUser)
                        lActivity.dismiss()
                        HWUtil.infoMessageBS(lActivity,"mosdk_platform_str_account_bind_style_account_bind_google_success_message")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginok")
                    }else->{
                        HWUtil.errorMessageBS(lActivity, "mosdk_platform_str_account_bind_style_account_unnable_to_bind_google_message")
                        val irab = IRABK.shared()
                        irab.sendCustomEventStatistics("gploginfail")
                        bindFailure(lActivity,ZRError(lReturn,"bind goolge failed - unknown"))
                    }
                }
            }
        }
    }

    /**
     * Handles token re-login results. On success the account is stored with its bind account and
     * third type, and login continues with loginSuccess.
     */
    private fun onToken(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is QWActivity) {
                val lActivity: QWActivity = o
                unlockLoginFormButtons(lActivity)
                QWActivity.hideLoading()
                when (lReturn) {
                    0 -> {  //token登录接口成功
                        val lID = aMap["user.id"] as String?
                        val lName = aMap["user.name"] as String?
                        val lToken = aMap["user.token"] as String?
                        if (!hasUser(lID) && (getUsersCount() >= getUsersLimit())){
                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_num_limit")
                            return
                        }
                        val lbindaccount = aMap["arg.user.bindaccount"] as String?
                        val lthirdType = aMap["arg.user.bind.third.account.type"] as String?
                        val lUser = addUser(lActivity,lID,lName,lbindaccount,lthirdType,lToken,true,true,true)//  把第三方账号也保存进去
                        if (null == lUser) {
                                HWUtil.errorMessageBS(lActivity, "mosdk_str_i_internal_error")
                                return
                        }
                        loginSuccess(lActivity,lUser)
                    }
                    ZRError.MOERROR_ARGS_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    }
                    // Token rejected: the stored user named by "svc.user" decides the fallback. An
                    // unknown user shows the server code. A guest logs in as guest again. A quick
                    // account restarts Facebook auth when it is Facebook-bound, else Google auth
                    // when it is a Google account, else nothing. Any other account reopens
                    // ChangeUserForm with its name filled in and shows "mosdk_str_i_acc_repeat".
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        val lID = aMap["svc.user"] as String?
                        val lUser = getUser(lID)
                        if (null == lUser) {
                            HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                            return
                        }
                        if (lUser.isGuestAccount()) {
                          guestLogin(lActivity)
                        } else if (lUser.isQuickAccount()) {
                            if (lUser.isFacebookBound()) {
                                // authLogin does nothing unless initAuths has initialised that
                                // auth.
                                authLogin(lActivity, "auth.facebook")
                            } else if (lUser.isGoogleAccount()) {
                                authLogin(lActivity, "auth.google")
                            }
                        } else {
                            val lArgs: MutableMap<String, Any?> = HashMap()
                            lArgs.put("arg.user.name", lUser.name)
                            lActivity.state(ChangeUserForm::class.java, lArgs as HashMap<String, Any>)

                            HWUtil.errorMessageBS(lActivity, "mosdk_str_i_acc_repeat")
                        }
                    }
                    else -> {
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    }
                }
            }
        }
    }

    /**
     * Each unlock helper re-enables the buttons of the form the activity currently holds, and does
     * nothing when that form is null.
     */
    fun unlockLoginFormButtons(aActivity: QWActivity) {
        val lLoginForm:ChangeUserForm? = aActivity.logingForm
        if (null != lLoginForm) {
            lLoginForm.setAllBtnSendersEnable()
        }
    }
    fun unlockBindFormButtons(aActivity: QWActivity) {
        val lBindForm:BindFrom? = aActivity.bindForm
        if (null != lBindForm) {
            lBindForm.setAllBtnSendersEnable()
        }
    }
    fun unlockJoinFormButtons(aActivity:QWActivity){
        val lJoinForm:RegisterForm? = aActivity.joinForm
        if (null != lJoinForm) {
            lJoinForm.setAllBtnSendersEnable()
        }
    }
    /**
     * Handles product-list replies from both requestProducts and requestProductsJsonCached.
     */
    private fun onRequestProducts(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is Activity) {
                val lActivity: Activity = o
                when (lReturn) {
                    0 -> {
                        // On success, mProducts and sProducts are replaced by the reply, with a
                        // null list becoming empty, and the list then goes to the gp billing
                        // through rpSuccess. Each failure goes to rpFailure with a text such as
                        // "RP: failed - 42|msg" for a 500200 reply with code 42 and message msg. A
                        // missing activity returns with no callback.
                        val lProducts = mProducts
                        val lModified = aMap["modified"] as String?
                        lProducts.clear()
                        var lResultProducts: Array<BKProduct>? = aMap["products"] as Array<BKProduct>?
                        if (null == lResultProducts) {
                            lResultProducts = arrayOf()
                        }
                        for (lProduct in lResultProducts) {
                            lProducts.addElement(lProduct)
                        }
                        // sProducts is the fallback that requestProductsSuccess and
                        // requestProductsFailure use when the billing returns an empty list or
                        // fails.
                        sProducts = lResultProducts
                        // Takes the reply's "modified" value, or null when the reply has none, for
                        // the next request.
                        mModified = lModified

                        rpSuccess(lActivity, lResultProducts)

                    }

                    ZRError.MOERROR_ARGS_ERROR -> {
                        rpFailure("RP: failed - args.")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        rpFailure("RP: failed - network.")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        rpFailure("RP: failed - data")
                    }
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        var lMessage: String = "" + lErrorCode + "|" + lErrorMessage
                        lMessage = "RP: failed - " + lMessage
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        rpFailure(lMessage)
                    }
                    else -> {
                        rpFailure("RP: failed - unknown.")
                    }
                }
            }
        } else {
            rpFailure("RP: failed - return.")
        }
    }

    /**
     * Handles discount replies. A successful non-null list is sent out as an event, and a null
     * list does nothing. Failures use the same rpFailure as the product list, so the trade
     * listener gets the same kind of error for both requests.
     */
    private fun onRequestDiscountProducts(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val o = aMap["arg.activity"] ?: return
            if (o is Activity) {
                val lActivity: Activity = o
                when (lReturn) {
                    0 -> {
                        val lDiscountProducts = aMap["products"] as Array<DLProductInfor>?
                        if (null != lDiscountProducts) {
                            rpDiscountInforSuccess(lActivity,lDiscountProducts)
                        }
                    }

                    ZRError.MOERROR_ARGS_ERROR -> {
                        rpFailure("RP: failed - args.")
                    }
                    ZRError.MOERROR_NETWORK_ERROR -> {
                        rpFailure("RP: failed - network.")
                    }
                    ZRError.MOERROR_DATA_ERROR -> {
                        rpFailure("RP: failed - data")
                    }
                    500200 -> {
                        val lErrorCode = aMap["code"] as Int
                        val lErrorMessage = aMap["message"] as String?
                        var lMessage: String = "" + lErrorCode + "|" + lErrorMessage
                        lMessage = "RP: failed - " + lMessage
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                        rpFailure(lMessage)
                    }
                    else -> {
                        rpFailure("RP: failed - unknown.")
                    }
                }
            }
        } else {
            rpFailure("RP: failed - return.")
        }
    }

    /**
     * Handles order creation. The activity comes from mActivity, and without it the purchase fails
     * with "CO: failed - activity". Success continues to coSuccess. The literal codes 100103,
     * 100100 and 100101 each pick a message, and every failure goes through coFailure, which ends
     * the purchase.
     */
    private fun onCreateOrder(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val lActivity =mActivity
            if (null == lActivity) {
                coFailure("CO: failed - activity")
                return
            }
            when (lReturn) {
                0 -> { coSuccess() }
                100103 -> {
                    HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    coFailure("CO: failed - args.")
                }
                100100 -> {
                    HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    coFailure("CO: failed - network.")
                }
                100101 -> {
                    HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    coFailure("CO: failed - data")
                }
                500200 -> {
                    val lErrorCode = aMap["code"] as Int
                    val lErrorMessage = aMap["message"] as String?
                    var lMessage: String = "" + lErrorCode + "|" + lErrorMessage
                    lMessage = "CO: failed - " + lMessage
                    HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                    coFailure(lMessage)
                }
                else -> {
                    HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    coFailure("CO: failed - unknown.")
                }
            }
        } else {
            coFailure("CO: failed - return")
        }
    }

    /**
     * Handles the purchase-record reply by triggering the stored event again. Error codes only
     * show messages, and only while mActivity is set by a purchase in flight. A non-Int result
     * goes to choFailure, which also clears any purchase state.
     */
    private fun pttRecordCallBack(aMap: Map<String, Any?>? ){
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val lActivity =mActivity
            when (lReturn) {
                0 -> {
                    val hasRecord = aMap["hasRecord"] as Int
                    if (hasRecord == 0){
                        // hasRecord 0 renames the event to the name that eventTriggered routes to
                        // purchase. The same KGEvent object is reused, so its original arguments,
                        // such as activity and product, are still there when purchase reads them.
                        pttRecordEvent!!.setmName("event.platform.purcharse")
                    }else{
                        // Any other hasRecord value renames the event and stores false for this
                        // user in Defaults; the "hasRecord" cast throws when the value is absent.
                        pttRecordEvent!!.setmName("event.platform.wyzf.start")
                        val lActivity = pttRecordEvent!!.get("arg.activity") as Activity
                        val appContext = lActivity.getApplicationContext()
                        Defaults.setShoudGetPtRecordFromServerOfficalServer(appContext,false,user!!.ID)
                    }
                    IRABK.shared().trigger(pttRecordEvent)
                }
                100103 -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    }
                }
                100100 -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    }
                }
                100101 -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    }
                }
                500200 -> {
                    val lErrorCode = aMap["code"] as Int
                    val lErrorMessage = aMap["message"] as String?
                    var lMessage: String = "" + lErrorCode + "|" + lErrorMessage
                    if (lActivity != null){
                        HWUtil.errorMessage(lActivity, lMessage)
                    }
                }
                else -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    }
                }
            }
        } else {
            choFailure("CHO: failed - return")
        }
    }

    /**
     * Finishes login, or holds it back, after the info-tip check. Error codes only show messages
     * and never finish the login.
     */
    private fun onUserInforTipStatusCallBack(aMap: Map<String, Any?>?){
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val lActivity =aMap["arg.activity"] as QWActivity?
            when (lReturn) {
                // Status true asks IRABK to show update tips, and login finishes at once if that
                // reports false (nothing shown). Status false finishes at once. The "status" cast
                // throws when the value is absent.
                0 -> {
                    val status = aMap["status"] as Boolean
                    val lUser = aMap["arg.user"] as LTUser?
                    if (status){
                        val irab = IRABK.shared()
                        val lShow = irab.showUpdatelTips(lActivity,lUser)
                        if (!lShow){
                            sendLoginSuccessInforToOutside(lActivity,lUser)
                        }
                    }else{
                        sendLoginSuccessInforToOutside(lActivity,lUser)
                    }
                }
                ZRError.MOERROR_ARGS_ERROR -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    }
                }
                ZRError.MOERROR_NETWORK_ERROR -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    }
                }
                ZRError.MOERROR_DATA_ERROR -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    }
                }
                500200 -> {
                    val lErrorCode = aMap["code"] as Int
                    val lErrorMessage = aMap["message"] as String?
                    var lMessage: String = "" + lErrorCode + "|" + lErrorMessage
                    if (lActivity != null){
                        HWUtil.errorMessage(lActivity, lMessage)
                    }
                }
                else -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    }
                }
            }
        } else {
            choFailure("CHO: failed - return")
        }
    }

    /**
     * Builds the result event under the failure name with the Purchase attached, and renames it to
     * the success name only for code 0. Every Int result, success or failure, triggers the event.
     * Error messages use mActivity, so they appear only while a purchase is in flight. A null
     * result returns without any event.
     */
    private fun preRegisterRewardsCallBack(aMap: Map<String, Any?>?){
        val o = aMap!!["arg.return"] ?: return
        if (o is Int) {
            val lReturn: Int = o
            val lActivity =this.mActivity
            val lPurchase = aMap["aPurchase"] as Purchase?
            val lEvent = KGEvent(this ,  "mosdk_evetnt_send_google_pre_registration_rewards_failed" )
            lEvent.put("aPurchase",lPurchase)
            when (lReturn) {
                0 -> {
                    lEvent.setmName("mosdk_evetnt_send_google_pre_registration_rewards_success")
                }
                ZRError.MOERROR_ARGS_ERROR -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    }
                }
                ZRError.MOERROR_NETWORK_ERROR -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    }
                }
                ZRError.MOERROR_DATA_ERROR -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    }
                }
                500200 -> {
                    val lErrorCode = aMap["code"] as Int
                    val lErrorMessage = aMap["message"] as String?
                }
                else -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    }
                }
            }
            IRABK.shared().trigger(lEvent)
        }
    }

    /**
     * Handles the server's order completion. 0 goes to choSuccess. Any other code shows a message
     * when mActivity is set and goes to choFailure, which reports 300105 and consumes.
     */
    private fun onCompleteOrder(aMap: Map<String, Any?>?) {
        val o = aMap!!["arg.return"]
        if (o is Int) {
            val lReturn: Int = o
            val lActivity =mActivity
            when (lReturn) {
                0 -> { choSuccess() }
                100103 -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_args_error")
                    }
                    choFailure("CHO: failed - args.")
                }
                100100 -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_network_error")
                    }
                    choFailure("CHO: failed - network.")

                }
                100101 -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_data_error")
                    }
                    choFailure("CHO: failed - data")
                }
                500200 -> {
                    val lErrorCode = aMap["code"] as Int
                    val lErrorMessage = aMap["message"] as String?
                    var lMessage: String = "" + lErrorCode + "|" + lErrorMessage
                    lMessage = "CHO: failed - " + lMessage
                    if (lActivity != null){
                        HWUtil.errorMessageBSWithCode(lActivity, lErrorCode)
                    }
                    choFailure(lMessage)
                }
                else -> {
                    if (lActivity != null){
                        HWUtil.errorMessageBS(lActivity, "mosdk_str_i_unknown_error")
                    }
                    choFailure("CHO: failed - unknown.")

                }
            }
        } else {
            choFailure("CHO: failed - return")
        }
    }

    //MARK: Billing callback

    private fun rpFailure(aMessage: String) {
        // Reports product-request failures as MOERROR_REQUEST_PRODUCTS_FAIL with the given text;
        // does nothing without a trade listener.
        val l = IRABK.shared().tradeListener
        if (null == l) {
            return
        }
        val e = ZRError(ZRError.MOERROR_REQUEST_PRODUCTS_FAIL, aMessage)
        l.requestProductsFailure(e)
    }

    /**
     * Publishes the discount info as "event.platform.get.discountinfor.success" under
     * "arg.discount.infor".
     */
    private fun rpDiscountInforSuccess(aActivity: Activity,aProducts: Array<DLProductInfor>){
        val irab = IRABK.shared()
        val e = KGEvent(this, "event.platform.get.discountinfor.success")
        e.put("arg.discount.infor", aProducts)
        irab.trigger(e)
    }

    /**
     * Passes the server's products to the gp billing's requestProducts; requestProducts set this
     * object as that billing's listener.
     */
    private fun rpSuccess(aActivity: Activity, aProducts: Array<BKProduct>) {
        val channel = KHBillingType.gp
        val billing = IRABK.shared().getBilling(channel)
        if (null == billing) { //Obtain a corresponding billing instance based on your own billing type.根据自己的billing类型获取对应的billing实例
            rpFailure("Morlia.rpSuccess: invalid billing")
            return
        }
        billing.requestProducts(aActivity, aProducts);
    }

    /**
     * Ends the purchase after order creation failed. The state is cleared first, so a new purchase
     * is allowed even without a listener, and then the listener gets 300104.
     */
    private fun coFailure(aMessage: String) {
        mPurchasing = false
        mActivity = null
        mOrder = null
        val l = IRABK.shared().tradeListener
        if (null == l) {
            return
        }
        val e = ZRError(300104, aMessage)
        l.buyProductFailure(e)
    }

    /**
     * The order is created: the gp billing is asked to start the store purchase with mActivity and
     * mOrder. mPurchasing stays set, and the flow continues in this object's billing callbacks.
     */
    private fun coSuccess() {
        val irab = IRABK.shared()
        val l = irab.tradeListener
        if (null == l) {
            return
        }
        val lActivity = mActivity
        val lOrder = mOrder
        if (null == lOrder) {
            val e = ZRError(100102, "MOOrder is null")
            l.buyProductFailure(e)
            return
        }
        val channel = KHBillingType.gp
        val billing = irab.getBilling(channel)
        if (null == billing) { //Obtain a corresponding billing instance based on your own billing type.根据自己的billing类型获取对应的billing实例
            val e = ZRError(100102, "Invalid billing")
            l.buyProductFailure(e)
            return
        }
        billing.purchase(lActivity, lOrder)
    }

    /**
     * Ends the purchase after completion failed: it clears the state, reports 300105 and asks the
     * gp billing to consume, as buyProductFailure does.
     */
    private fun choFailure(aMessage: String) {
        mPurchasing = false
        mActivity = null
        mOrder = null
        val irab = IRABK.shared()
        val e = ZRError(300105, aMessage)
        val l = irab.tradeListener
        l?.buyProductFailure(e)
        val channel = KHBillingType.gp
        val billing = IRABK.shared().getBilling(channel)
        billing?.consume()
    }

    /**
     * Purchase finished. The listener gets buyProductSuccess carrying only the product,
     * "event.platform.billing.end" is fired with channel, order id, product and activity, then the
     * gp billing consumes and the state is cleared. Without an activity, an order or a listener,
     * it returns before any of this.
     */
    private fun choSuccess() {
        val irab = IRABK.shared()
        val l = irab.tradeListener
        val channel = KHBillingType.gp
        val billing = irab.getBilling(channel)
        val lActivity = mActivity
        if (null == lActivity) {
            return
        }
        val lOrder = mOrder
        if (null == lOrder) {
            return
        }
        val lID = lOrder.iD
        val lProduct: BKProduct? = lOrder.product
        if (null == l) {
            return
        }
        val a = HashMap<String, Any?>()
        a["arg.product"] = lProduct
        l.buyProductSuccess(a)
        val e =KGEvent(this, "event.platform.billing.end")
        // The channel is null in the event when no gp billing exists; in that case the listener
        // then gets consumeFailure 100102 instead of a consume.
        e.put("arg.channel", if (null != billing) billing.billingChannel() else null)
        e.put("arg.order", lID)
        e.put("arg.product", lProduct)
        e.put("arg.context", lActivity)
        irab.trigger(e)
        if (null == billing) { //Obtain a corresponding billing instance based on your own billing type.根据自己的billing类型获取对应的billing实例
            val e = ZRError(100102, "Invalid billing")
            l.consumeFailure(e)
            return
        }
        billing.consume()
        mPurchasing = false
        mActivity = null
        mOrder = null
    }

    /**
     * Forwards to IRABK's bind delegate when one is set.
     */
    fun bindSuccess(aActivity:QWActivity?,aUser: LTUser?){
        val irab = IRABK.shared()
        val l = irab.bindDelegate
        l?.bindSuccess(aUser)
    }

    fun bindFailure(aActivity:QWActivity?,aError:ZRError?){
        val irab = IRABK.shared()
        val l = irab.bindDelegate
        l?.bindFailure(aError)
    }

    /**
     * Last shared step of every successful login handler. When "mosdk_check_user_infor_enable" is
     * "Y", the server check decides through onUserInforTipStatusCallBack whether login finishes
     * now. Otherwise an announcement may be shown first: if showAnnouncement returns false, login
     * finishes at once; if it returns true, finishing waits for the click listener passed to it.
     */
    fun loginSuccess(aActivity:QWActivity,aUser: LTUser){
        val isCheckEnable = IRABK.shared().getValue("mosdk_check_user_infor_enable")
        if ("Y" == isCheckEnable){
            getUserInforTipStatus(aActivity,aUser)
        }else{
            val lListener = View.OnClickListener { sendLoginSuccessInforToOutside(aActivity,aUser) }
            if (!IRABK.shared().showAnnouncement(aActivity, lListener)) {
                sendLoginSuccessInforToOutside(aActivity,aUser)
            }
        }

    }

    fun welcomeBack(aUser: LTUser?){

    }

    /**
     * Finishes login for outside listeners. After the guest-risk step below, it fires
     * "event.platform.billing.userHasLogged" with the user and activity. A null user stops it
     * before anything is sent.
     */
    fun sendLoginSuccessInforToOutside(aActivity:QWActivity?,aUser: LTUser?){
        if (aUser == null){
            return
        }
        val lModifiers = aUser.getModifiers()
        val lGuest = aUser.isGuestAccount()
        // Bit USER_M_GUEST_RISKS_SHOWED marks that the guest-risk warning was shown for this
        // stored user. It is set and saved before the warning, so each guest account sees the
        // warning once. Example: modifiers 0 becomes 1 and the warning shows; on the next login 1
        // and 1 is nonzero, so no warning.
        if (lGuest && (lModifiers and USER_M_GUEST_RISKS_SHOWED) == 0){
            aUser.setModifiers(lModifiers or USER_M_GUEST_RISKS_SHOWED)
            val lContext = aActivity
            // A null activity throws here, but only for a guest whose bit is not yet set.
            saveUsers(lContext!!)
            HWUtil.warningMessageBS(lContext,"mosdk_str_i_guest_risks")
        }
        welcomeBack(aUser)
        val irab = IRABK.shared()
        val e =KGEvent(this, "event.platform.billing.userHasLogged")
        e.put("arg.user", aUser)
        e.put("arg.activity", aActivity)
        irab.trigger(e)
    }

    /**
     * Fires "event.platform.billing.logouted" with the id, then tells IRABK's logout listener;
     * null or empty ids do nothing.
     */
    private fun logoutSuccess(aUser: String?) {
        if (null == aUser || aUser.isEmpty()) {

            return
        }
        val irab = IRABK.shared()
        val e = KGEvent(this, "event.platform.billing.logouted")
        e.put("arg.user.id", aUser)
        irab.trigger(e)

        val l = irab.logoutListener
        if (null != l) {
            l.logoutSuccess(aUser)
        }
    }


    /**
     * Orders users by account kind: guests first, then quick accounts not bound to Facebook, then
     * Facebook-bound quick accounts, then all other accounts; users of the same kind compare as 0.
     * When mTop is set, the identity checks against mResult run before the kind checks.
     */
    inner class MOComparator: Comparator<LTUser> {

        //MARK: Custom.

        var mResult: LTUser? = null
        var mTop = false

        //MARK: Override

        override fun compare(aUser1: LTUser, aUser2: LTUser): Int {
            if (mTop) {
                if (aUser1 === mResult) {
                    return 0
                }
                if (aUser2 === mResult) {
                    return -1
                }
            }

            if (aUser1.isGuestAccount()) {
                if (aUser2.isGuestAccount()) {
                    return 0
                }
                return -1
            }
            if (aUser1.isQuickAccount()) {
                if (aUser2.isGuestAccount()) {
                    return 1
                }
                if (aUser2.isQuickAccount()) {
                    if (aUser1.isFacebookBound()) {
                        if (aUser2.isFacebookBound()) {
                            return 0
                        }
                        return 1
                    }
                    if (aUser2.isFacebookBound()) {
                        return -1
                    }
                    return 0
                }
                return -1
            }
            if (aUser2.isGuestAccount() || aUser2.isQuickAccount()) {
                return 1
            }

            return 0
        }
    }

    //MARK: Globals.

    private val mService: Service

    /**
     * Set by the first pluginInit that passes its checks, and never cleared.
     */
    private var mInited = false

    /**
     * Accounts in storage order, with index 0 at the top. saveUsers writes them in this order and
     * loadUsers rebuilds the list.
     */
    private val mUsers: Vector<LTUser> = Vector()
    /**
     * Current user. Assigning it directly changes nothing in storage; the last-user id is saved
     * only by saveUsers.
     */
    var user: LTUser? = null

    private val mComparator: MOComparator = MOComparator()
    /**
     * Sent with each product request and replaced by the reply's "modified" value.
     */
    private var mModified: String? = "2000-01-01 00:00:00"

    //MARK: Globals billing.
    private var sProducts: Array<BKProduct>? = null
    /**
     * Vector copy of the last successful product list; sProducts holds the same products as an
     * array for the fallback paths.
     */
    private val mProducts: Vector<BKProduct> = Vector()

    /**
     * Guards the one-time user load done by the first login or automatic-login event.
     */
    private var mLoaded = false

    /**
     * Purchase in flight. Set in purchase, read by the order callbacks for messages and billing,
     * and cleared by buyProductFailure, coFailure, choFailure and choSuccess.
     */
    private var mActivity: Activity? = null
    private var mOrder: LVOrder? = null

    /**
     * True from completeOrder until slotHandled has run onCompleteOrder.
     */
    var mIsCompletingOrder = false

    /**
     * Set in purchase and cleared by endBuyProduct, the failure paths and choSuccess;
     * startBuyProduct fires its event only while it is set.
     */
    private var mPurchasing = false

    /**
     * Filled by pttList's worker through the shared instance before QWActivity.start.
     */
    private val mArgs: HashMap<String, Any?> = HashMap()
    /**
     * Event from the latest getPttRecord call, triggered again by pttRecordCallBack.
     */
    private var pttRecordEvent:KGEvent? = null

    //MARK: Life cycle.

    init {
        // Runs at construction and publishes this object as gInstance before anything else.
        gInstance = this
        val lService = Service()
        val irab = IRABK.shared()
        val lHost = irab.getmRequestHost()
        val lPort = irab.getmRequestPort()
        // The Service gets IRABK's request host and port, passed as the same pair twice. A null
        // host throws at the !!, so IRABK must hold the host before a Plugin is created.
        lService.set(lHost!!, lPort, lHost, lPort)
        mService = lService
    }
}
