/*
 * Acts as the central singleton of an Android game SDK: through IRABK.shared() a host app sets the
 * locale, loads plugins and asks for login, purchase, share, help, float-window and statistics
 * actions. Most requests become a KGEvent with a name and arguments, which trigger hands to
 * registered KGEventListeners in order until one of them returns true. Query methods such as
 * getUser read their answer back from the same event object after dispatch. Startup has two steps:
 * ApplicationInit(app) records the Application and its early plugins, and ApplicationInit(client,
 * progress), which needs that Application, sets the locale and then loads and initialises the
 * configured plugins. Configuration strings come from aasClient, and slot messages reach their
 * listeners later through an Android Handler.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Message
import android.view.View

import com.teldatia.shuduiab.irab.gamecore.Plugin
import com.teldatia.shuduiab.irab.gamecore.ZRGameCoreListener
import com.teldatia.shuduiab.irab.ptkj.Defaults
import com.teldatia.shuduiab.irab.sc.MOClient
import com.teldatia.shuduiab.irab.ui.QWActivity

import java.util.Locale
import java.util.Vector

/**
 * The constructor is private, so the only instance is the one held by the companion object and
 * returned by shared().
 */
class IRABK private constructor() : YQConstants {
    private val mIgnorePlugin = setOf("helpshft")
    /**
     * Holds the class name of the launch activity's component, taken from the launch intent in
     * ApplicationInit(app); it stays empty until that call passes all of its checks.
     */
    var mainActivityName: String = ""
        private set
    @JvmField
    var aasClient: MOClient? = null
    var application: Application? = null
        private set
    var googleServerSetupListener: RJGoogleStatusListener? = null
        private set
    var loginListener: QYLoginCallBack? = null
        private set
    var logoutListener: TBLogoutCallBack? = null
        private set
    var tradeListener: QZTradeDelegate? = null
        private set
    var shareListener: MKShareDelegate? = null
        private set
    var initListener: QKInitCallBack? = null
        private set
    private var mGameControlListener: ZRGameCoreListener? = null
    @JvmField
    var isSdkLogEnable = false
    @JvmField
    var isAuthorize = false
    var bindDelegate: NHWAccountBindDelegate? = null
    /**
     * Codes accepted by getLocaleWithMoLanguageCode. getSystemLanguage produces only these, apart
     * from the packaged default.
     */
    val locales: Array<String> = arrayOf(
        "en",
        "zh-Hans",
        "zh-Hant",
        "th-TH",
        "de-DE",
        "fr-CA",
        "ko-KR",
        "ja-JP"
    )

    fun setShareDelegate(shareListener: MKShareDelegate?) {
        this.shareListener = shareListener
    }

    private var mLocale: String = ""
    /**
     * Returns null only for null or empty input. Any other code that is not matched falls through
     * to English, so "ja" or "es-ES" gives Locale.ENGLISH, and "th-TH" gives a language-only Thai
     * locale with no country.
     */
    fun getLocaleWithMoLanguageCode(aValue: String?): Locale? {
        if (aValue.isNullOrEmpty()) {
            return null
        }
        when (aValue) {
            "zh-Hans" -> return Locale.SIMPLIFIED_CHINESE
            "zh-Hant" -> return Locale.TRADITIONAL_CHINESE
            "en" -> return Locale.ENGLISH
            "de-DE" -> return Locale.GERMAN
            "fr-CA" -> return Locale.FRENCH
            "ja-JP" -> return Locale.JAPAN
            "ko-KR" -> return Locale.KOREA
            "th-TH" -> return Locale("th")
        }
        return Locale.ENGLISH
    }

    /**
     * On API 24 and above the first entry of the user's LocaleList is used, and on older devices
     * the JVM default locale. The packaged "mosdk_default_locale" string is returned when no
     * locale is found and for languages not listed below.
     */
    private fun getSystemLanguage(aContext: Context): String {
        var locale: Locale? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault()[0]
        } else {
            locale = Locale.getDefault()
        }
        if (locale == null) {
            return HWUtil.getLocalizedString(aContext, "mosdk_default_locale")
        }

        // This start value is what Chinese with an unlisted or empty country keeps; for example
        // zh_MY and plain zh both become "zh-Hant".
        var languageCode: String = "zh-Hant"
        val language = locale.language
        val country = locale.country
        if ("zh" == language) {
            when (country) {
                "CN" -> languageCode = "zh-Hans"
                "TW", "HK", "MO", "SG" -> languageCode = "zh-Hant"
            }
        } else if (Locale.ENGLISH.language == language) {
            languageCode = "en"
        } else if (Locale("ko").language == language) {
            languageCode = "ko-KR"
        } else if (Locale("de").language == language) {
            languageCode = "de-DE"
        } else if (Locale("fr").language == language) {
            languageCode = "fr-CA"
        } else if (Locale("th").language == language) {
            languageCode = "th-TH"
        } else {
            // Japanese and every other unlisted language land here, so a ja_JP device gets the
            // packaged default rather than "ja-JP".
            languageCode = HWUtil.getLocalizedString(aContext, "mosdk_default_locale")
        }
        // An empty packaged default becomes "en" on this path, whereas the null-locale return
        // above passes the resource through unchanged.
        return languageCode.ifEmpty { "en" }
    }

    /**
     * newConfig is not read. The system language is detected again and applied, so a device
     * language change replaces whatever setLocale applied before.
     */
    fun onConfigurationChanged(newConfig: Configuration?, context: Context) {
        setLocale(getSystemLanguage(context))
    }

    /**
     * Reads the remotely configured "mosdk_locale" value through aasClient, not the code stored by
     * setLocale, and falls back to "en" when the client or the value is missing.
     */
    fun getLocale(): String {
        return getValue("mosdk_locale") ?: "en"
    }

    /**
     * Does nothing until ApplicationInit(app) has stored the Application, even though the code was
     * valid.
     */
    fun setLocale(aValue: String?) {
        if (aValue.isNullOrEmpty()) {
            return
        }
        val locale = getLocaleWithMoLanguageCode(aValue) ?: return
        val application = application
        if (application != null) {
            var currLanguage: String
            var currCountry: String
            val currLocale = Locale.getDefault()
            currLanguage = currLocale.language
            currCountry = currLocale.country
            // Locale.setDefault changes the default for the whole process. On API 24 and above it
            // is the only change made here, and the Application's resources keep their
            // configuration.
            Locale.setDefault(locale)
            mLocale = aValue
            // Only below API 24 is the Application's resource configuration rewritten in place,
            // using setLocale from API 17 and the public locale field before that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val resources = application.resources
                val configuration = resources.configuration
                val dm = resources.displayMetrics
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(locale)
                } else {
                    configuration.locale = locale
                }
                resources.updateConfiguration(configuration, dm)
            }
        }
    }


    /**
     * A language saved earlier by Defaults wins over detection. For example, a saved "ko-KR" is
     * returned on a German device, and an empty saved value gives the detected code.
     */
    fun getSetUpLanguage(aContext: Context): String {

        val savedLanguageName = Defaults.getSDkSetUpLanguage(aContext)
        return savedLanguageName.ifEmpty { getSystemLanguage(aContext) }
    }

    /**
     * Each failure is reported through initFailure to initListener, so setInitDelegate must be
     * called first or the error is lost. The checks run in order: application, its context, launch
     * intent, component, class name.
     */
    fun ApplicationInit(app: Application?): Unit {

        if (null == app) {
            initFailure("Invalid application")
            return
        }
        val applicationContext = app.applicationContext ?: run {
            initFailure("Invalid application context")
            return
        }
        val packageManager = app.packageManager
        val intent = packageManager.getLaunchIntentForPackage(app.packageName)
        if (null == intent) {
            initFailure("Failed to get the launch intent")
            return
        }

        val componentName = intent.component
        if (null == componentName) {
            initFailure("Failed to get the intent component name")
            return
        }

        val className = componentName.className
        if (className.isNullOrEmpty()) {
            initFailure("Invalid main activity name")
            return
        }
        // Both fields are written only after every check has passed, so after a failure
        // application stays null, setLocale does nothing and ApplicationInit(client, progress)
        // cannot run.
        mainActivityName = className
        this.application = app

        // transfer and alCallbacks are initialised before the RSA file is loaded and before any
        // plugin starts, and applicationDestroy tears them down in the reverse order.
        transfer.init(this)

        alCallbacks.init(this)

        alCallbacks.loadRsaFile(applicationContext)

        val headers = QEHttpHeaders.instance()
        headers.pname = app.packageName
        // An exception from getPackageInfo is swallowed; the headers then keep whatever version
        // fields they already held.
        var info: PackageInfo? = null
        try {
            info = packageManager.getPackageInfo(app.packageName, 0)
        } catch (e: Exception) {
        }
        if (info != null) {
            headers.versionCode = info.versionCode.toString()
            headers.versionName = info.versionName
        }
        // gamecore and resourceloader are created and initialised here, before remote
        // configuration exists. When loadPlugin returns false, because the class could not be
        // created or the id is already registered, pluginInit is skipped.
        if (loadPlugin("gamecore")) {
            val obj = getPlugin("com.teldatia.shuduiab.irab.gamecore.Plugin")
            obj!!.pluginInit(applicationContext)
        }
        if (loadPlugin("resourceloader")) {
            val obj = getPlugin("com.teldatia.shuduiab.irab.resourceloader.Plugin")
            obj!!.pluginInit(applicationContext)
        }

        // Host and port come from packaged resources of the app, not from aasClient, and are
        // exposed through getmRequestHost and getmRequestPort.
        mMorliaHost = HWUtil.getLocalizedString(app.applicationContext, "mosdk_morlia_host")
        mMorliaPort = HWUtil.getInteger(app.applicationContext, "mosdk_morlia_port")
    }

    fun ApplicationInit(app: Application?, googleServerSetupListener: RJGoogleStatusListener?): Unit {
        // The listener is stored before initialisation starts, so it is already in place while
        // ApplicationInit(app) runs.
        this.googleServerSetupListener = googleServerSetupListener
        ApplicationInit(app)
    }

    private fun loadImage(): Unit {
    }


    fun getStatusInforFromServer(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.get.server.status")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun applicationShouldGoToServer0(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.should.goto.server0")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun gameFlowIsUnderControl(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.game.flow.under.control")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun gameFlowIsWithoutControl(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.game.flow.without.control")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun startSyncRequest(aActivity: Activity?): Unit {
        alCallbacks.startSyncRequest(aActivity)
    }

    /**
     * Tears down in the reverse order of ApplicationInit(app): alCallbacks first, then transfer.
     */
    fun applicationDestroy(): Unit {
        alCallbacks.destroy(this)
        transfer.destroy(this)
    }

    //    获取sdk的版本号
    fun getVersion(): String {
        return "1.0.20021"
    }

    /**
     * Builds a Context for the detected system language and does not depend on ApplicationInit, so
     * it can run from an Application's attachBaseContext. When HWAppLanguageUtils returns null,
     * the original base is used.
     */
    fun attachBaseContext(base: Context): Context {
        getLocaleWithMoLanguageCode(getSystemLanguage(base))?.run {
            return HWAppLanguageUtils.attachBaseContext(base, this) ?: base
        }
        return base
    }

    private val mEventListeners: Vector<KGEventListener> = Vector()
    /**
     * The same listener may be added more than once, and each copy is offered the event until some
     * listener returns true.
     */
    fun addListener(aListener: KGEventListener?): Unit {
        if (null == aListener) {
            return
        }
        mEventListeners.addElement(aListener)
    }

    fun removeListener(aListener: KGEventListener?): Unit {
        if (null == aListener) {
            return
        }
        mEventListeners.removeElement(aListener)
    }

    /**
     * The listener count is read once before the loop, and listeners are asked in the order they
     * were added. The first one that returns true consumes the event, so listeners later in the
     * list never see it.
     */
    fun trigger(aEvent: KGEvent?): Unit {
        if (null == aEvent) {
            return
        }
        val lis = mEventListeners
        val cnt = lis.size
        for (i in 0 until cnt) {
            if (lis[i].eventTriggered(aEvent)) {
                break
            }
        }
    }

    private val mSlotHandler = SlotHandler()
    private val mSlots = HashMap<String, Slot>()
    private val mSlotsByIndex = HashMap<Int, Slot>()
    /**
     * Index numbers start at 1000 and grow by one for each new id. They are never handed out again
     * after an unregister, and they travel as Message.what to find the slot again.
     */
    private var mSlotIndex: Int = 1000
    /**
     * Registering an id that already exists keeps its index and only replaces the listener. A null
     * listener or an empty id returns false and changes nothing.
     */
    fun slotRegister(aId: String?, aListener: MOSlotListener?): Boolean {
        if (aId.isNullOrEmpty() || null == aListener) {
            return false
        }
        val slots = mSlots
        var slot: Slot
        if (slots.containsKey(aId)) {
            slot = slots[aId]!!
            slot.mListener = aListener
        } else {
            val index = mSlotIndex++
            slot = Slot()
            slot.mIndex = index
            slot.mId = aId
            slot.mListener = aListener
            slots[aId] = slot
            mSlotsByIndex[index] = slot
        }
        return true
    }

    /**
     * The slot is removed from both maps, which keeps the id lookup and the index lookup in step.
     */
    fun slotUnregister(aId: String?): Unit {
        if (aId.isNullOrEmpty()) {
            return
        }
        val slots = mSlots
        val slotsByIndex = mSlotsByIndex
        val slot: Slot
        if (slots.containsKey(aId)) {
            slot = slots[aId] ?: return
        } else {
            return
        }
        slots.remove(slot.mId)
        slotsByIndex.remove(slot.mIndex)
    }

    /**
     * Returns true as soon as the message is queued. slotHandled runs later on the Handler's
     * looper thread with aArgs, or not at all if the id is unregistered first.
     */
    fun slotMessage(aId: String?, aArgs: Map<String, Any?>?): Boolean {
        if (aId.isNullOrEmpty()) {
            return false
        }
        val slots = mSlots
        val slot: Slot
        if (slots.containsKey(aId)) {
            slot = slots[aId]!!
        } else {
            return false
        }
        val msg: Message = Message.obtain(mSlotHandler)
        msg.what = slot.mIndex
        msg.obj = aArgs
        msg.sendToTarget()
        return true
    }

    fun slotExists(aId: String?): Boolean {
        return if (aId.isNullOrEmpty()) {
            false
        } else {
            mSlots.containsKey(aId)
        }
    }

    private inner class Slot {
        var mId: String? = null
        var mIndex: Int = 0
        var mListener: MOSlotListener? = null
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds it. That
     * thread is the one that first initialises IRABK through shared(), and Android throws if that
     * thread has no Looper.
     */
    private class SlotHandler : Handler() {
        override fun handleMessage(aMsg: Message) {
            val slotsByIndex = IRABK.shared().mSlotsByIndex
            // A slot unregistered after its message was posted is no longer in mSlotsByIndex, so that
            // message is silently dropped.
            val slot = slotsByIndex[aMsg.what]
            if (null != slot) {
                // msg.obj is cast back to the map passed to slotMessage, so the listener receives
                // the same map instance.
                slot.mListener!!.slotHandled(slot.mId, aMsg.obj as Map<String, Any>?)
            }
            super.handleMessage(aMsg)
        }
    }

    /**
     * Returns null for a null or empty name, and also when aasClient is not set.
     */
    fun getValue(name: String?): String? {
        if (!name.isNullOrEmpty()) {
            aasClient?.run {
                return getValue(name)
            }
        }
        return null
    }

    /**
     * Falls back to 30 when the value is missing or empty. A value that is not numeric makes
     * Integer.parseInt throw NumberFormatException.
     */
    fun phoneCheckCodeCountTime(): Int {
        val str = IRABK.shared().getValue("mosdk_phone_check_code_count_down")
        if (str.isNullOrEmpty()) {
            return 30
        } else {
            return Integer.parseInt(str)
        }
    }

    /**
     * Only exact spellings count as true: "yes" and "Y" give true, while "True" or "1" give false.
     * A missing or empty value returns aDef.
     */
    fun getBoolean(name: String?, aDef: Boolean): Boolean {
        val v = getValue(name)
        if (v.isNullOrEmpty()) {
            return aDef
        }
        return when (v) {
            "Y", "y", "YES", "yes", "TRUE", "true" -> true
            else -> false
        }
    }

    /**
     * An empty or missing value gives aDef, and any other value goes to HWUtil.intValue with aDef
     * passed along.
     */
    fun getInt(name: String?, aDef: Int): Int {
        val v = getValue(name)
        return when {
            v.isNullOrEmpty() -> aDef
            else -> HWUtil.intValue(v, aDef)
        }
    }

    private val mPlugins: HashMap<String, LMPlugin> = HashMap()
    /**
     * The first plugin registered under an id wins, and a later one with the same pluginId returns
     * false. loadPlugins turns that false into a load failure.
     */
    private fun addPlugin(aPlugin: LMPlugin): Boolean {
        val plugins = mPlugins
        val id = aPlugin.pluginId()
        if (plugins.containsKey(id)) {
            return false
        }
        plugins[id!!] = aPlugin
        return true
    }

    fun removePlugin(aPlugin: LMPlugin?): Unit {
        if (null == aPlugin) {
            return
        }
        removePlugin(aPlugin.pluginId())
    }

    /**
     * Removing an id that is not registered, or an empty id, changes nothing.
     */
    fun removePlugin(aId: String?): Unit {
        if (aId.isNullOrEmpty()) {
            return
        }
        mPlugins.remove(aId)
    }

    fun getPlugin(aId: String): LMPlugin? {
        return mPlugins[aId]
    }

    fun hasPlugin(aId: String): Boolean {
        return mPlugins.containsKey(aId)
    }

    fun getPluginsCount(): Int {
        return mPlugins.size
    }

    fun getPluginIds(): Array<String> {
        val plugins = mPlugins
        return plugins.keys.toTypedArray()
    }

    private val mAuths: HashMap<String, KHAuth> = HashMap()
    /**
     * Unlike addPlugin, a second auth with the same authId silently replaces the first one.
     */
    fun addAuth(aAuth: KHAuth?): Boolean {
        if (null == aAuth) {
            return false
        }
        val auths = mAuths
        val id = aAuth.authId()
        auths[id!!] = aAuth
        return true
    }

    fun removeAuth(aAuth: KHAuth?): Unit {
        if (null == aAuth) {
            return
        }
        removeAuth(aAuth.authId())
    }

    fun removeAuth(aId: String?): Unit {
        if (aId.isNullOrEmpty()) {
            return
        }
        mAuths.remove(aId)
    }

    fun getAuth(aId: String?): KHAuth? {
        return if (aId.isNullOrEmpty()) {
            null
        } else {
            mAuths[aId]
        }
    }

    fun hasAuth(aId: String?): Boolean {
        return if (aId.isNullOrEmpty()) {
            false
        } else {
            mAuths.containsKey(aId)
        }
    }

    fun getAuthsCount(): Int {
        return mAuths.size
    }

    fun getAuthIds(): Array<String> {
        val auths = mAuths
        return auths.keys.toTypedArray()
    }

    //    当前生效的结算
    val billings: MutableMap<KHBillingType, KHBilling> = HashMap()
    fun setBillings(type: KHBillingType, a: KHBilling): Unit {
        billings[type] = a
    }

    fun getBilling(type: KHBillingType): KHBilling? {
        return if (billings.containsKey(type)) {
            billings[type]
        } else {
            null
        }
    }

    /**
     * Every registered plugin is told, in the iteration order of HashMap, which is unspecified.
     */
    fun onDestroy(aContext: Context?): Unit {
        val plugins = mPlugins
        for (k in plugins.keys) {
            plugins[k]!!.pluginOnDestroy(aContext)
        }
    }

    /**
     * Iteration stops at the first plugin whose pluginActived returns true, and inactive below
     * works the same way. Because HashMap order is unspecified, which plugins run before the stop
     * can change.
     */
    fun active(aContext: Context?) {
        val plugins = mPlugins
        for (k in plugins.keys) {
            if (plugins[k]!!.pluginActived(aContext)) {
                break
            }
        }
    }

    fun inactive(aContext: Context?) {
        val plugins = mPlugins
        for (k in plugins.keys) {
            if (plugins[k]!!.pluginInactived(aContext)) {
                break
            }
        }
    }

    /**
     * Returns true as soon as one plugin reports that it handled the result; false means no plugin
     * claimed it.
     */
    fun onActivityResult(aActivity: Activity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        for (p in mPlugins.entries) {
            if (p.value.pluginActivityResult(aActivity, aRequestCode, aResultCode, aData)) {
                return true
            }
        }
        return false
    }

    fun onNewIntent(aActivity: Activity?, aIntent: Intent?): Boolean {
        for (p in mPlugins.entries) {
            if (p.value.pluginNewIntent(aActivity, aIntent)) {
                return true
            }
        }

        return false
    }

    fun setInitDelegate(aListener: QKInitCallBack?): Unit {
        initListener = aListener
    }

    fun setLoginDelegate(aListener: QYLoginCallBack?): Unit {
        loginListener = aListener
    }

    fun setLogoutDelegate(aListener: TBLogoutCallBack?): Unit {
        logoutListener = aListener
    }

    fun setTradeDelegate(aListener: QZTradeDelegate?): Unit {
        tradeListener = aListener
    }

    fun setmGameCoreListener(aListener: ZRGameCoreListener?): Unit {
        mGameControlListener = aListener
    }

    fun getmGameControlListener(): ZRGameCoreListener? {
        return mGameControlListener
    }


    /**
     * Nothing happens at all when no login delegate is set, not even an error. A null context is
     * reported through loginFailure instead of being dispatched.
     */
    fun login(aContext: Context?) {
        val listener = loginListener ?: return
        if (null == aContext) {
            listener.loginFailure(ZRError(ZRError.MOERROR_ARGS_ERROR, "Invalid context"))
            return
        }

        val ev = KGEvent(this, "event.platform.login")
        ev.put("arg.context", aContext)
        trigger(ev)
    }

    fun automaticLogin(aContext: Context?) {
        val listener = loginListener ?: return
        if (null == aContext) {
            listener.loginFailure(ZRError(ZRError.MOERROR_ARGS_ERROR, "Invalid context"))
            return
        }

        val ev = KGEvent(this, "event.platform.launch.automatic.login.flow")
        ev.put("arg.context", aContext)
        trigger(ev)
    }

    /**
     * Errors from logout are reported through the login delegate's loginFailure. The logout
     * delegate is not used here.
     */
    fun logout(aContext: Context?) {
        val listener = loginListener ?: return
        if (null == aContext) {
            listener.loginFailure(ZRError(ZRError.MOERROR_ARGS_ERROR, "Invalid context"))
            return
        }

        val ev = KGEvent(this, "event.platform.logout")
        ev.put("arg.context", aContext)
        trigger(ev)
    }

    /**
     * Dispatches a user query event each time it is called, since it goes through getUser.
     */
    fun userHasLogged(): Boolean {
        return null != getUser()
    }

    fun showUserCenterLogo(aActivity: Activity?, aPlace: BOLogoPlace?) {
        val ev = KGEvent(this, "event.platform.uc.logo")
        ev.put("arg.activity", aActivity)
        ev.put("arg.place", aPlace)
        trigger(ev)
    }

    fun presentUserCenter(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.uc")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun openCafeHome(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.event.cafe.open.home")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun closeCafeHome(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.event.cafe.close.home")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun openCafeWidget(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.event.cafe.open.widget")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun closeCafeWidget(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.event.cafe.close.widget")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    /**
     * Relies on some listener storing an LTUser under "arg.user" while the event is being
     * dispatched. If nothing was stored, or the value has another type, the result is null.
     */
    fun getUser(): LTUser? {
        val ev = KGEvent(this, "event.platform.user")
        trigger(ev)
        val result = ev.get("arg.user") ?: return null
        return if (result is LTUser) {
            result
        } else {
            null
        }
    }

    /**
     * Follows the same query pattern as getUser, but only a String stored under
     * "arg.products.infor" is returned.
     */
    fun getProductsInfor(): String? {
        val ev = KGEvent(this, "event.platform.p.infor")
        trigger(ev)
        val result = ev.get("arg.products.infor") ?: return null
        return if (result is String) {
            result
        } else {
            null
        }
    }

    fun getProductsFromStore(aActivity: Activity?) {
        val ev = KGEvent(this, "event.platform.products")
        ev.put("arg.activity", aActivity)
        trigger(ev)
    }

    fun showPtList(aActivity: Activity?, aProduct: BKProduct?, aParams: Map<String, String>?) {
        val ev = KGEvent(this, "event.platform.ptmentlist")
        ev.put("arg.activity", aActivity)
        ev.put("arg.product", aProduct)
        ev.put("arg.params", aParams)
        trigger(ev)
    }

    /**
     * Returns silently when no trade delegate is set. Otherwise a null activity or product is
     * reported with its own error code, and the event chosen below carries the product, quantity,
     * server, role and both extras.
     */
    fun purchaseProduct(aActivity: Activity?, aProduct: BKProduct?, aParams: Map<String, String>?) {
        val listener = tradeListener ?: return
        if (null == aActivity) {
            listener.buyProductFailure(ZRError(100103, "Activity is null"))
            return
        }

        if (null == aProduct) {
            listener.buyProductFailure(ZRError(300100, "MOProduct is null"))
            return
        }

        // Missing keys, or a null params map, leave each of these as an empty string in the event.
        var extra1 = ""
        var extra2 = ""
        var number = ""
        if (null != aParams) {
            extra1 = aParams["extra1"]
                ?: ""
            if (extra1.isEmpty()) extra1 = ""
            extra2 = aParams["extra2"]
                ?: ""
            if (extra2.isEmpty()) extra2 = ""
            number = aParams["number"] ?: ""
            if (number.isEmpty()) number = ""
        }

        val enabledGpPackageTpt = IRABK.shared().getValue("mosdk_gppackage_tpt_enable")
        // The gamecore plugin must be registered at this point. Its policy-control flag takes
        // priority over every configuration value below.
        val plugin = IRABK.shared().getPlugin("com.teldatia.shuduiab.irab.gamecore.Plugin") as Plugin?
        val event: KGEvent
        if (plugin!!.isPolicyControl) {
            event = KGEvent(this, "event.platform.purcharse")
        } else {
            // With no policy control, "mosdk_gppackage_tpt_enable" equal to "Y" goes straight to
            // "event.platform.wyzf.start". Otherwise only a "Y" in
            // "mosdk_platform_should_get_pt_record_from_server" leads to the per-user check, and
            // any other value gives "event.platform.purcharse".
            if (!enabledGpPackageTpt.isNullOrEmpty() && enabledGpPackageTpt == "Y") {
                event = KGEvent(this, "event.platform.wyzf.start")
            } else {
                val shouldGet =
                    IRABK.shared().getValue("mosdk_platform_should_get_pt_record_from_server")
                if (null == shouldGet || shouldGet != "Y") {
                    event = KGEvent(this, "event.platform.purcharse")
                } else {
                    // This path needs the morlia plugin registered with a current user. Defaults
                    // then decides, per user ID, between the record event and
                    // "event.platform.wyzf.start".
                    val plugin = IRABK.shared()
                        .getPlugin("com.teldatia.shuduiab.irab.ptkj.Plugin") as com.teldatia.shuduiab.irab.ptkj.Plugin?
                    val user = plugin!!.getmUser()

                    val userid = user!!.ID
                    val aContext = aActivity.applicationContext
                    if (Defaults.getShoudGetPtRecordFromServerOfficalServer(
                            aContext,
                            userid
                        )
                    ) {
                        event = KGEvent(this, "event.platform.purcharse.record")
                    } else {
                        event = KGEvent(this, "event.platform.wyzf.start")
                    }
                }
            }
        }

        // The event is already built, but it is only sent once submitGameUserInfor has supplied a
        // non-empty server and role name; otherwise error 300407 goes to the delegate.
        val server = mGameServer
        val role = mGameRoleName
        if (server.isNullOrEmpty() || role.isNullOrEmpty()) {
            listener.buyProductFailure(
                ZRError(
                    300407,
                    "伺服id，角色名未设置"
                )
            )
            return
        }
        event.put("arg.activity", aActivity)
        event.put("arg.product", aProduct)
        event.put("arg.product.number", number)
        event.put("arg.server", server)
        event.put("arg.role", role)
        event.put("arg.extra.1", extra1)
        event.put("arg.extra.2", extra2)
        trigger(event)
    }

    // 分享相关
    private val mShares: HashMap<QDShareType, MKShare> = HashMap<QDShareType, MKShare>()
    fun getShare(type: QDShareType): MKShare? {
        return if (mShares.containsKey(type)) mShares[type] else null
    }

    /**
     * Refuses to replace a share that is already set for this type, and refuses null, returning
     * false in both cases.
     */
    fun setShare(type: QDShareType, a: MKShare?): Boolean {
        if (mShares.containsKey(type)) {
            return false
        }
        return if (null == a) {
            false
        } else {
            mShares[type] = a
            true
        }
    }

    private var mGameRoleId: String? = null

    /**
     * A type with no registered share is silently ignored.
     */
    fun share(activity: Activity?, type: QDShareType, info: Bundle?) {
        if (mShares.containsKey(type)) {
            mShares[type]!!.share(activity, info)
        }
    }

    /**
     * The value is a comma-separated list of versionName values compared exactly, with no
     * trimming. For example, "1.2.0,1.3.0" with versionName "1.3.0" turns logging on, but "1.2.0,
     * 1.3.0" does not. A non-empty list with no match leaves the flag as it was.
     */
    private fun setLogStatus(client: MOClient) {
        val logEnable = client.getValue("mosdk_log_enable")
        val versionName = QEHttpHeaders.instance().versionName
        if (logEnable != null && !logEnable.isEmpty()) {
            val logVersions = logEnable.split(",").toTypedArray()
            var i = 0
            val count = logVersions.size
            while (i < count) {
                val logVersion = logVersions[i]
                if (versionName == logVersion) {
                    isSdkLogEnable = true
                    break
                }
                i++
            }
        } else {
            isSdkLogEnable = false
        }
    }

    /**
     * Must follow a successful ApplicationInit(app), because the stored Application is
     * dereferenced. Returns false as soon as a plugin fails to load or to initialise, with the
     * progress description naming that plugin.
     */
    fun ApplicationInit(client: MOClient, progress: KHProgress): Boolean {
        val app = application!!
        val context = app.applicationContext

        progress.incrementMax(1)
        progress.setDesc("set locale")
        val systemLanguage = getSystemLanguage(context)
        // The detected language is saved only when nothing was saved before, so later runs keep
        // the first value.
        var savedLanguageName = Defaults.getSDkSetUpLanguage(context)
        if (savedLanguageName.isNullOrEmpty()) {
            Defaults.setSDkSetUpLanguage(context, systemLanguage)
        }

        // The locale applied here is the detected system language, even when a different setup
        // language was saved earlier.
        setLocale(systemLanguage.ifEmpty { "zh-Hant" })

        progress.incrementProgress(1)

        setLogStatus(client)

        // The configured list is prefixed to four fixed names. For example, "google;facebook"
        // becomes "google;facebook;wyzf;aihelp;floatwindow;hytracker", and no value gives just the
        // four fixed names.
        var addPlugins = client.getValue("mosdk_plugins")
        val plugins: String = StringBuffer().run {
            if (!addPlugins.isNullOrEmpty()) {
                append(addPlugins)
                append(";")
            }
            append("wyzf")
            append(";")
            append("aihelp")
            append(";")
            append("floatwindow")
            append(";")
            append("hytracker")
        }.toString()
        if (plugins.isNotEmpty()) {
            if (!loadPlugins(plugins, progress)) {
                return false
            }
            // The IP status event is sent after every plugin is registered and before any of them
            // is initialised by initPlugins.
            getIpStatus(app.applicationContext)
            if (!initPlugins(context, progress)) {
                return false
            }
        } else {
            progress.setDesc("Invalid plugins")
            return false
        }

        return true
    }

    private fun getIpStatus(aContext: Context) {
        val ev = KGEvent(this, "event.platform.ip.status")
        ev.put("arg.context", aContext)
        trigger(ev)
    }

    /**
     * The context argument is not read. Returns null while aasClient is unset.
     */
    fun getSDKDeviceID(aContext: Context): String? {
        return aasClient?.run {
            mSDKDeviceID
        }
    }

    /**
     * Init result codes 0 to 6 map to ZERO to SIX, and every other code maps to UNDERZERO.
     * aasClient must be set before calling.
     */
    fun getSDkGameLevel(): TLGameLevel {
        var level: TLGameLevel = TLGameLevel.UNDERZERO
        val code = aasClient!!.getInitResult()
        when (code) {
            0 -> level = TLGameLevel.ZERO
            1 -> level = TLGameLevel.ONE
            2 -> level = TLGameLevel.TWO
            3 -> level = TLGameLevel.THREE
            4 -> level = TLGameLevel.FOUR
            5 -> level = TLGameLevel.FIVE
            6 -> level = TLGameLevel.SIX
            else -> level = TLGameLevel.UNDERZERO
        }
        return level
    }

    /**
     * These values are what purchaseProduct checks and sends, and storing them also announces the
     * change together with the current user.
     */
    fun submitGameUserInfor(aGameServer: String?, aGameRoleName: String?, aGameRoleId: String?) {
        mGameServer = aGameServer
        mGameRoleName = aGameRoleName
        mGameRoleId = aGameRoleId
        gameUserInforHasBeenSetUp()
    }

    private var mMorliaHost: String? = null
    private var mMorliaPort = 0
    fun getmRequestPort(): Int {
        return mMorliaPort
    }

    fun getmRequestHost(): String? {
        return mMorliaHost
    }

    private fun gameUserInforHasBeenSetUp() {
        // Building this event also runs a user query through getUser, so two dispatches happen for
        // each call.
        val event = KGEvent(this, "mosdk_evetnt_game_user_infor_has_been_setted_up")
        event.put("arg.context", application?.applicationContext)
        event.put("arg.user", getUser())
        trigger(event)
    }

    private var mGameServer: String? = null
    private var mGameRoleName: String? = null
    fun getmGameServer(): String? {
        return mGameServer
    }

    fun getmGameRoleName(): String? {
        return mGameRoleName
    }

    fun getmGameRoleId(): String? {
        return mGameRoleId
    }

    private val playerInfo = HashMap<String, String>()
    fun submitPlayerInfo(params: MutableMap<String, String>?) {
    }

    /**
     * Returns false while aasClient is unset; otherwise the client's own answer is returned.
     */
    fun isRequestSuccessfully(): Boolean {
        if (aasClient == null) {
            return false
        }
        return aasClient!!.isRequestSuccessfully()
    }

    fun gameFlowHasError(aActivity: Activity?) {}

    fun initSuccess() {
        initListener?.initSuccess(this)
    }

    /**
     * A null message is sent as an empty string with the internal error code.
     */
    fun initFailure(aValue: String?) {
        initListener?.initFailure(ZRError(ZRError.MOERROR_INTERNAL_ERROR, aValue ?: ""))
    }

    /**
     * morlia is always loaded first, even if it is missing from the list, and any later mention of
     * it is skipped. For "google;morlia;wyzf", progress max goes up by 1 and then by 2. An empty
     * segment such as the one in "a;;b" matches no plugin and fails the whole load.
     */
    fun loadPlugins(ids: String, progress: KHProgress): Boolean {
        var idList = ids.split(";").toTypedArray()

        var cnt = idList.count { "morlia" != it }
        progress.incrementMax(1)
        progress.setDesc("Load plugin: " + "morlia")
        if (!loadPlugin("morlia")) {
            progress.setDesc("Invalid plugin: " + "morlia")
            return false
        }
        progress.incrementProgress(1)
        progress.incrementMax(cnt)
        for (s in idList) {
            if ("morlia" == s) {
                continue
            }
            progress.setDesc("Load plugin: $s")
            if (!loadPlugin(s)) {
                progress.setDesc("Invalid plugin: $s")
                return false
            }
            progress.incrementProgress(1)
        }
        progress.setDesc("")

        return true
    }

    // 动态加载控制插件是否参与初始化
    private fun loadPlugin(aId: String): Boolean {
        // Names in mIgnorePlugin report success without creating or registering anything.
        if (mIgnorePlugin.contains(aId)) {
            return true
        }

        // Names that are not in the mapping give an empty id and count as a failure.
        val id = getPluginIdWithPluginName(aId)
        if (id.isEmpty()) {
            return false
        }
        // The plugin object is built from its class name by HWUtil.newInstance. A null result, or
        // an id that is already registered, returns false.
        val obj = HWUtil.newInstance(id, LMPlugin::class.java)
        if (obj != null) {
            return addPlugin(obj as LMPlugin)
        }
        return false
    }

    /**
     * Maps a short plugin name to a fully qualified class name. Null, empty and unknown names all
     * give the empty string.
     */
    private fun getPluginIdWithPluginName(pluginName: String?): String {
        var pluginClassName = ""
        pluginName?.run {
            if (pluginName.isNullOrEmpty()) {
                return pluginClassName
            }
            when (pluginName) {
                "appsflyer" -> pluginClassName = "com.teldatia.shuduiab.irab.appsflyer.Plugin"
                "gamecore" -> pluginClassName = "com.teldatia.shuduiab.irab.gamecore.Plugin"
                "aihelp" -> pluginClassName = "com.teldatia.shuduiab.irab.aihelp.Plugin"
                "google" -> pluginClassName = "com.teldatia.shuduiab.irab.google.Plugin"
                "morlia" -> pluginClassName = "com.teldatia.shuduiab.irab.ptkj.Plugin"
                "floatwindow" -> pluginClassName = "com.teldatia.shuduiab.irab.floatwindow.Plugin"
                "wyzf" -> pluginClassName = "com.teldatia.shuduiab.irab.wyzf.Plugin"
                "hytracker" -> pluginClassName = "com.teldatia.shuduiab.irab.hytracker.Plugin"
                "facebook" -> pluginClassName = "com.teldatia.shuduiab.irab.facebook.Plugin"
                "resourceloader" -> pluginClassName = "com.teldatia.shuduiab.irab.resourceloader.Plugin"
                "onestore" -> pluginClassName = "com.teldatia.shuduiab.irab.onestore.Plugin"
            }
            return pluginClassName
        }
        return pluginClassName
    }

    /**
     * Initialises every registered plugin, including any added by ApplicationInit(app), and stops
     * at the first pluginInit that returns false.
     */
    private fun initPlugins(aContext: Context?, progress: KHProgress): Boolean {
        val plugins = mPlugins
        val ids = plugins.keys
        val it = ids.iterator()
        progress.incrementMax(plugins.size)
        while (it.hasNext()) {
            val id = it.next()
            progress.setDesc("Init plugin: $id")
            val plugin = plugins[id]
            if (!plugin!!.pluginInit(aContext)) {
                progress.setDesc("Init plugin failed: $id")
                return false
            }
            progress.incrementProgress(1)
        }
        progress.setDesc("")
        return true
    }

    fun showAIHelpCenter(activity: Activity?) {
        val ev = KGEvent(this, "event.platform.aihelp.showHelpCenter")
        ev.put("arg_aihelp_activity", activity)
        trigger(ev)
    }

    fun startAIHelpConversation(activity: Activity?) {
        val ev = KGEvent(this, "event.platform.aihelp.startConversation")
        ev.put("arg_aihelp_activity", activity)
        trigger(ev)
    }

    fun presentFloatWindow(activity: Activity?, gameUser: TQGameUser?) {
        // The event is sent only when "mosdk_fw_enable" is exactly "Y"; a missing value or
        // lower-case "y" does nothing.
        if ("Y" != getValue("mosdk_fw_enable")) {
            return
        }
        val ev = KGEvent(this, "event.platform.floatwindow.showfloatwindow")
        ev.put("arg_floatwindow_activity", activity)
        ev.put("arg_floatwindow_gameuser", gameUser)
        trigger(ev)
    }

    fun dismissFloatWindow(activity: Activity?) {
        val ev = KGEvent(this, "EVENT_floatwindow_dismissfloatwindow")
        ev.put("arg_floatwindow_activity", activity)
        trigger(ev)
    }

    fun presentAnnouncement(activity: Activity?) {
        // The activity must not be null; the dialog is shown right away on it.
        DLAnnouncementDialog(activity!!).show()
    }

    fun showUpdatelTips(
        aActivity: QWActivity?,
        aUser: LTUser?
    ): Boolean {
        // Passes the current aasClient, which may be null, to the platform callbacks along with
        // the caller's arguments.
        return alCallbacks.showUpdatelTips(aasClient, aActivity, aUser)
    }

    fun showAnnouncement(
        activity: Activity?,
        closeActionListener: View.OnClickListener?
    ): Boolean {
        return alCallbacks.showAnnouncement(aasClient, activity, closeActionListener)
    }

    private var floatwindowItemCanBeShown = true
    /**
     * True once disableFloatWindowToShow has been called, until enableFloatWindowToShow resets it.
     */
    fun floatWindowExpanded(context: Context?): Boolean {
        return !floatwindowItemCanBeShown
    }

    fun disableFloatWindowToShow(context: Context?) {
        floatwindowItemCanBeShown = false
    }

    fun enableFloatWindowToShow(context: Context?) {
        floatwindowItemCanBeShown = true
    }

    fun sendCustomEventStatistics(eventName: String?) {
        // Requires ApplicationInit(app) to have stored the Application, because its application
        // context is used for the event.
        var applicationContext = application!!.applicationContext ?: return
        val event = KGEvent(this, "event.platform.event.statistics")
        event.put("arg.context", applicationContext)
        event.put("arg.event.statistics.name", eventName)
        trigger(event)
    }

    fun sendCustomEventStatistics(context: Context?, eventName: String?) {
        val applicationContext = context ?: return
        val event = KGEvent(this, "event.platform.event.statistics")
        event.put("arg.context", applicationContext)
        event.put("arg.event.statistics.name", eventName)
        trigger(event)
    }

    fun gameServerSelected(context: Context?) {
        // This call and the ones below differ only in the fixed statistics name sent with the
        // event: "gameserver", "create", "novicetutorial", "before" and "after".
        sendCustomEventStatistics(context, "gameserver")
    }

    fun gameRoleCreated(context: Context?) {
        sendCustomEventStatistics(context, "create")
    }

    fun theNoviceTutorialHasPassed(context: Context?) {
        sendCustomEventStatistics(context, "novicetutorial")
    }

    fun startPrepare(context: Context?) {
        sendCustomEventStatistics(context, "before")
    }

    fun finishPrepare(context: Context?) {
        sendCustomEventStatistics(context, "after")
    }

    /**
     * The single instance is created when the class is first initialised, which also fixes the
     * thread that the slot Handler binds to.
     */
    companion object {
        @JvmStatic
        fun shared(): IRABK {
            return gInstance
        }

        private val gInstance = IRABK()
    }

    /**
     * Initialised by ApplicationInit(app) and destroyed in applicationDestroy, in step with
     * alCallbacks.
     */
    val transfer = KHTransfer()


    /**
     * Handles the RSA file, sync requests, update tips and announcements on behalf of the public
     * methods above.
     */
    private val alCallbacks = NHPlatformALC()

}
