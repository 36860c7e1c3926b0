/*
 * Bridges the platform's plugin lifecycle and event bus to the AIHelp support SDK. pluginInit
 * reads an API id, key and domain from IRABK, stores them, starts the SDK at once only at game
 * level ZERO, and registers the plugin as an event listener. Login and game-user-info events push
 * a UserConfig to the SDK. Show requests for chat or FAQ start SDK init on demand when it has not
 * yet succeeded and record the pending screen, which onAIHelpInitialized replays. mActivity,
 * mShouldShowType and mIsinit are shared between eventTriggered and that callback.
 */
package com.teldatia.shuduiab.irab.aihelp

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KGEvent
import com.teldatia.shuduiab.irab.KGEventListener
import com.teldatia.shuduiab.irab.LMPlugin
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.TLGameLevel
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ptkj.Defaults
import com.teldatia.shuduiab.irab.ui.QWActivity
import net.aihelp.config.ApiConfig
import net.aihelp.config.ConversationConfig
import net.aihelp.config.FaqConfig
import net.aihelp.config.UserConfig
import net.aihelp.config.enums.ConversationIntent
import net.aihelp.config.enums.ShowConversationMoment
import net.aihelp.init.AIHelpSupport
import net.aihelp.ui.listener.OnAIHelpInitializedCallback

class Plugin : LMPlugin, YQConstants, KGEventListener, OnAIHelpInitializedCallback {
    private var mActivity: Activity? = null;
    /**
     * Returns false as soon as any of the three values is null or empty, before the lateinit
     * fields are set and before the listener is registered, so no event can later reach AIHelpInit
     * with unset credentials.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        val iInstance = IRABK.shared()
        val apiId = iInstance.getValue("mosdk_aihelp_api_id")
        val apiKey = iInstance.getValue("mosdk_aihelp_api_key")
        val domainName = iInstance.getValue("mosdk_aihelp_domain_name")
        if (apiId == null || apiId.isEmpty()){
            return false
        }

        if (apiKey == null || apiKey.isEmpty()){
            return false
        }

        if (domainName == null || domainName.isEmpty()){
            return false
        }
        mAppId = apiId
        mAppKey = apiKey
        mDomainName = domainName


        // At every other level SDK init waits until the first show request calls AIHelpInit.
        if (IRABK.shared().getSDkGameLevel() == TLGameLevel.ZERO){
            AIHelpInit()
        }

        return init()
    }
    /**
     * Assigned only in pluginInit after validation and read only by AIHelpInit.
     */
    private lateinit var mAppKey : String
    private lateinit var mAppId: String
    private lateinit var mDomainName: String
    /**
     * Written only by onAIHelpInitialized; while false, the show methods start init instead of
     * showing anything.
     */
    private var mIsinit :Boolean = false

    //0.不需要展示，1.需要展示聊天窗口，2.需要展示FAQS 界面
    private var mShouldShowType :Int=0
    /**
     * Both user events assign this before calling updateAihelpUserConfig, which reads it.
     */
    private lateinit var mUser : LTUser
    /**
     * Never reset in this class, so once set, every later login builds its config from the live
     * IRABK server and role name instead of the stored Defaults pair.
     */
    private var mIsGameUserinforSetup: Boolean = false

    /**
     * With the setup flag set, the config takes server and role name from IRABK, even if they are
     * null, but saves them to Defaults only when both are present, keyed by user ID. Without the
     * flag it reads the pair saved for that user ID (first is server, second is name). For
     * example, a login with no fresh game info but a pair saved by an earlier session still sends
     * server and name; with no saved pair only the user ID is sent.
     */
    private fun updateAihelpUserConfig(aContext: Context) {
        val config: UserConfig
        var lUserId = mUser.ID
        if (mIsGameUserinforSetup){
            var serverId = IRABK.shared().getmGameServer()
            var userName = IRABK.shared().getmGameRoleName()
            config = UserConfig.Builder()
                .setUserId(lUserId)
                .setServerId(serverId)
                .setUserName(userName).build()
            if (serverId != null && userName != null){
                Defaults.setGameUserInfor(aContext, serverId, userName, lUserId)
            }
        }else{
            val gameUserinfo = Defaults.getGameUserInfor(aContext, lUserId)
            if (gameUserinfo == null){
                config = UserConfig.Builder()
                    .setUserId(lUserId)
                    .build()
            }else{
                config = UserConfig.Builder()
                    .setUserId(lUserId)
                    .setServerId(gameUserinfo.first)
                    .setUserName(gameUserinfo.second)
                    .build()
            }
        }
        AIHelpSupport.updateUserInfo(config)
    }
    /**
     * Registering is what lets eventTriggered receive platform events.
     */
    private fun init(): Boolean {
        IRABK.shared().addListener(this)
        return true
    }

    private fun AIHelpInit(){

        AIHelpSupport.enableLogging(true)

        // Arguments go in the order application context, key, domain, id; the result arrives
        // through onAIHelpInitialized, which is registered on the next call.
        AIHelpSupport.init(
            IRABK.shared().application as Context,//app instance
            mAppKey,//app key
            mDomainName,//app domain
            mAppId //app id
        )

        AIHelpSupport.setOnAIHelpInitializedCallback(this)
    }

    override fun pluginDestroy() {

    }

    override fun pluginId(): String {
        return "com.teldatia.shuduiab.irab.aihelp.Plugin"
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginName(): String {
        return "aihelp"
    }

    override fun pluginVersion(): String? {
        return null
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
     * Returns true only for the two show events; the login and user-info events return false even
     * though they update the config. Their hard casts require the listed args to have the expected
     * types.
     */
    override fun eventTriggered(aEvent: KGEvent?): Boolean {
        val name = aEvent!!.name
        if (name == null || name.isEmpty()) {
            return false
        }
        var handled: Boolean = false
        when (name) {
            "event.platform.billing.userHasLogged" -> {
                var pActivity = aEvent.get("arg.activity") as QWActivity
                mUser = aEvent.get("arg.user") as LTUser
                val context = pActivity.getApplicationContext()
                updateAihelpUserConfig(context)
            }

            "mosdk_evetnt_game_user_infor_has_been_setted_up"->{
                // The flag is set before the user check, so even an event without a user makes
                // later logins use live server and role values.
                mIsGameUserinforSetup = true
                val context = aEvent.get("arg.context") as Context
                // Before a login there is no user yet; the login event sets the config then.
                mUser = aEvent.get("arg.user") as? LTUser ?: return false
                updateAihelpUserConfig(context)
            }

            "event.platform.aihelp.startConversation" -> {
                // Stored so onAIHelpInitialized can replay the show with this activity after an
                // init that was started on demand.
                mActivity = aEvent.get("arg_aihelp_activity") as Activity
                showConversation(mActivity, 30)
                handled = true
            }
            "event.platform.aihelp.showHelpCenter" -> {
                mActivity = aEvent.get("arg_aihelp_activity") as Activity
                showFAQs(mActivity, 30)
                handled = true
            }
        }
        return handled
    }

    /**
     * The level picks the builder settings: 21 to 49 gives bot support with a human-support
     * button; above 50 gives human support with a welcome message; 0 to 20 and exactly 50 keep the
     * builder defaults. The events pass 30, so they take the bot branch. The SDK is then shown
     * through an ApiConfig for entrance E002.
     */
    fun showConversation(activity: Activity?,level: Int =0){
        if (!mIsinit){
            AIHelpInit()
            // Only the latest request is kept; a showFAQs call before init finishes overwrites
            // this with 2.
            mShouldShowType = 1
            return
        }

        var conversationConfig = ConversationConfig.Builder()
        if (21 <= level && 49 >= level) {
            conversationConfig.setConversationIntent(ConversationIntent.BOT_SUPPORT)
            conversationConfig.setAlwaysShowHumanSupportButtonInBotPage(true)

        }
        else if (level > 50){
            conversationConfig.setConversationIntent(ConversationIntent.HUMAN_SUPPORT) //对话窗口直连人工客服창(상담사러 직접연결)
            conversationConfig.setWelcomeMessage("THIS IS YOUR SPECIAL WELCOME MESSAGE") //对话窗口直显欢迎语（机器人客服主动发话)창[상담사채팅] (자동응답멘트표시)
        }
        var directShowConversationConfig = ApiConfig.Builder()
            .setEntranceId("E002")//FAQ/AskBot ID
            .setWelcomeMessage("welcome!.")//直显欢迎语（机器人客服主动发话)
            .build()
        AIHelpSupport.show(directShowConversationConfig)
        mShouldShowType = 0

    }

    /**
     * Below 20, conversation is offered only after an FAQ is marked unhelpful; 20 to 49 always
     * offers it with a human-support button; 50 and above always offers it with human support and
     * a welcome message. The events pass 30, the middle branch. Entrance E001 is then shown.
     */
    fun showFAQs(activity: Activity?,level: Int =0){

        if (!mIsinit){
            AIHelpInit()
            mShouldShowType = 2
            return
        }

        var faqConfig = FaqConfig.Builder()
        val conversationConfig = ConversationConfig.Builder()
        if (level < 20) {
            faqConfig.setShowConversationMoment(ShowConversationMoment.AFTER_MARKING_UNHELPFUL)
        } else if (level < 50) {
            faqConfig.setShowConversationMoment(ShowConversationMoment.ALWAYS)
            conversationConfig.setAlwaysShowHumanSupportButtonInBotPage(true)
            faqConfig.setConversationConfig(conversationConfig.build())
        } else {
            faqConfig.setShowConversationMoment(ShowConversationMoment.ALWAYS)
            conversationConfig.setConversationIntent(ConversationIntent.HUMAN_SUPPORT)
            conversationConfig.setWelcomeMessage("THIS IS YOUR SPECIAL WELCOME MESSAGE")
            faqConfig.setConversationConfig(conversationConfig.build())
        }
        AIHelpSupport.show(
            "E001"//FAQ/AskBot ID
        )
        mShouldShowType = 0
    }

    /**
     * Replays the pending show at level 30. The show methods reset mShouldShowType to 0, so it
     * happens once. After a failed init nothing is shown, and the next show request starts init
     * again.
     */
    override fun onAIHelpInitialized(isSuccess: Boolean, message: String) {
        AIHelpSupport.enableLogging(true)
        mIsinit= isSuccess
        if (!isSuccess) return
        when(mShouldShowType){
            0 ->{}
            1 ->{
                showConversation(mActivity,30)
            }
            2 ->{
                showFAQs(mActivity, 30)
            }
        }
    }

}
