/*
 * Runs the startup flow of this SDK. When the host's main activity is created, it starts a
 * settings sync unless app meta-data defers it, and it shows a loading screen. It then waits for
 * the sync result, which arrives through the SLOT_SYNC slot, or for the 5-second timer. The sync
 * result configures the shared IRABK instance, selects a game-flow branch from the init result
 * code, and can show tips or update prompts. An ad callback can open a progress form hosted in a
 * QWActivity, and that form reports back through clicked or complete. Every path ends in
 * complete(), which reports init success or failure to IRABK.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import com.teldatia.shuduiab.irab.ptkj.DLPhoneCodePicker
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.ptkj.Rsa.RSAUtilForHaiwan
import com.teldatia.shuduiab.irab.sc.MOAdInfo
import com.teldatia.shuduiab.irab.sc.MOClient
import com.teldatia.shuduiab.irab.ui.MOProgressForm
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.WFAlterBgActivity

import java.util.HashMap

/**
 * The flags below are shared by the sync slot callback, the timer, the ad callback and the
 * progress form. Nothing resets isCreated, syncReturned or completed, so one instance runs the
 * startup flow at most once.
 */
class NHPlatformALC : YQConstants, MOSlotListener, Application.ActivityLifecycleCallbacks, QWActivity.StateListener, MOProgressForm.Listener, KHTransfer.AdListener {
    /**
     * This is the activity given to startSyncRequest. Later steps use it for string resources,
     * link redirects and starting the update activity.
     */
    private var activity: Activity? = null
    /**
     * This flag makes startSyncRequest return early on every call after the first.
     */
    private var isCreated = false
    private val progress = KHProgress()
    /**
     * Whichever comes first sets this flag: syncReturn or the timeout. Once it is set, slotHandled
     * ignores late results and the timer does nothing.
     */
    private var syncReturned = false
    private var mainActivity: Activity? = null
    /**
     * complete() reads this flag to choose between initSuccess and initFailure.
     */
    private var syncSuccess = false
    private var adReturned = false
    private var adVisible = false
    private var adInfo: MOAdInfo? = null
    private var completed = false
    /**
     * The platform's application must be non-null here, because it is force-unwrapped. Call init
     * before the main activity is created, or the lifecycle callback that starts the sync is
     * missed.
     */
    fun init(platform: IRABK) {
        val application = platform.application
        platform.slotRegister(SLOT_SYNC, this)
        application!!.registerActivityLifecycleCallbacks(this)
        QWActivity.addListener(this)
    }

    /**
     * When the application is null, nothing is unregistered.
     */
    fun destroy(platform: IRABK) {
        val application = platform.application
        if (application != null) {
            QWActivity.removeListener(this)
            application.unregisterActivityLifecycleCallbacks(this)
            platform.slotUnregister(SLOT_SYNC)
        }
    }

    fun getMainActivity(): Activity? {
        return mainActivity
    }

    /**
     * Only an activity whose class name matches the configured main activity name starts the flow.
     * mainActivityCreated runs before the field is assigned, so getMainActivity still returns the
     * previous value during that call.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val irabk = IRABK.shared()
        if (activity.javaClass.name == irabk.mainActivityName) {
            mainActivityCreated(activity)
            mainActivity = activity
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    /**
     * Any slot id other than SLOT_SYNC is ignored.
     */
    override fun slotHandled(id: String?, args: Map<String?, Any?>?) {
        when (id) {
            SLOT_SYNC -> if (!syncReturned) {
                syncReturn(args)
            }
            else -> {
            }
        }
    }

    /**
     * This handles QWActivity launches, keyed by their "case" extra. For CASE_PROGRESS it shows
     * MOProgressForm with this object as listener, plus the shared progress and the current ad
     * info. adInfo must already be set, which adInfo() does before it starts this case. A missing,
     * empty or unknown case returns false.
     */
    override fun onCreate(activity: QWActivity?, savedInstanceState: Bundle?): Boolean {
        val flag = activity!!.intent.getStringExtra("case") ?: return false
        if (0 == flag.length) return false
        when (flag) {
            CASE_PROGRESS -> {
                val args: MutableMap<String, Any?> = HashMap()
                args["arg.listener"] = this
                args["arg.progress"] = progress
                args["arg.info"] = adInfo!!
                activity.state(MOProgressForm::class.java, args as HashMap<String, Any>)
                return true
            }
            else -> {
            }
        }
        return false
    }

    override fun onConfigurationChanged(activity: QWActivity?, aConfig: Configuration?) {}
    override fun onActivityResult(activity: QWActivity?, aRequestCode: Int, aResultCode: Int, aData: Intent?): Boolean {
        return false
    }

    override fun onResume(activity: QWActivity?) {}
    override fun onPause(activity: QWActivity?) {}
    override fun onDestroy(activity: QWActivity?) {}
    override fun onNewIntent(activity: QWActivity?, aIntent: Intent?): Boolean {
        return false
    }

    /**
     * This closes the form's host activity and opens the ad link, but it does not call complete().
     */
    override fun clicked(form: MOProgressForm?, info: MOAdInfo?) {
        form!!.activity.dismiss()
        redirect(info)
    }

    /**
     * The link is opened only when the ad is marked as a redirect. After that, init is reported.
     */
    override fun complete(form: MOProgressForm?, info: MOAdInfo?) {
        form!!.activity.dismiss()
        if (info!!.isRedirect) redirect(info)
        complete()
    }

    /**
     * If the package lookup throws, the stack trace is printed and the flag stays false, so the
     * sync still starts here.
     */
    private fun mainActivityCreated(activity: Activity) {
        var customInitState = false
        try {
            // When this meta-data flag is true, the sync is not started here and startSyncRequest
            // must be called by other code. An app without meta-data starts it here.
            val ai = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData
            customInitState = bundle?.getBoolean("com.mosdk.custom.ApplicationInit.state") ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (!customInitState) {
            startSyncRequest(activity)
        }
    }

    /**
     * The activity must be non-null. If no init listener is set and the activity implements
     * QKInitCallBack, the activity becomes the delegate. The progress is cleared before sync adds
     * its step.
     */
    fun startSyncRequest(activity: Activity?) {
        val irabk = IRABK.shared()
        irabk.transfer
        if (isCreated) {
            return
        }
        isCreated = true
        if (irabk.initListener == null && activity is QKInitCallBack) {
            irabk.setInitDelegate(activity)
        }
        progress.clear()
        // isAuthorize is true when MOClient finds no stored AAS JSON for this activity. In
        // syncReturn it gates the first-run statistics event and the failure dialog.
        irabk.isAuthorize = !MOClient.hasAASJSON(activity!!)
        this.activity = activity
        sync(activity)
        QWActivity.showLoading(activity, "mosdk_message_for_syns_loading")
    }

    /**
     * This adds one step to the progress maximum. The single incrementProgress on success, failure
     * or timeout then fills it.
     */
    private fun sync(activity: Activity) {
        val irabk = IRABK.shared()
        progress.incrementMax(1)
        progress.setDesc("Sync the settings")
        val task = SyncTask(activity, irabk)
        task.start()
        // Treat the sync as failed if no result has arrived after 5 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            if (!syncReturned) {
                syncReturned = true
                progress.setDesc("Sync failed!")
                progress.incrementProgress(1)
                syncSuccess = false
                complete()
            }
        }, 5000)
    }

    /**
     * args must be non-null. It carries the MOClient under "arg.return" and an activity under
     * "arg.activity". A null client counts as failure, and success also requires
     * irabk.ApplicationInit to return true.
     */
    private fun syncReturn(args: Map<String?, Any?>?) {
        val irabk = IRABK.shared()
        val aasClient = args!!["arg.return"] as MOClient?
        irabk.aasClient = aasClient
        var succeed = if (aasClient != null) aasClient.isRequestSuccessfully() else false
        syncReturned = true
        val activity = args["arg.activity"] as Activity?
        if (succeed) {
            // ApplicationInit can fail after a successful request. In that case the progress is
            // not advanced, but the game-flow branch below still runs.
            succeed = irabk.ApplicationInit(aasClient!!, progress)
            if (succeed) {
                progress.setDesc("Sync complete.")
                progress.incrementProgress(1)
            }
            val initResult = aasClient.getInitResult()
            // Result 0 calls gameFlowIsWithoutControl, result 1 calls gameFlowIsUnderControl, and
            // any other value calls gameFlowHasError. Each gets the activity taken from args.
            when (initResult) {
                0 -> {
                    IRABK.shared().gameFlowIsWithoutControl(activity)
                }
                1 -> {
                    IRABK.shared().gameFlowIsUnderControl(activity)
                }
                else -> {
                    IRABK.shared().gameFlowHasError(activity)
                }
            }
            if (irabk.isAuthorize) {
                irabk.sendCustomEventStatistics("first chushihua")
            }
            // This uses the activity stored by startSyncRequest, not the one from args.
            DLPhoneCodePicker.shared().loadPhoneCodes(this.activity!!.applicationContext)
        } else {
            progress.setDesc("Sync failed!")
            progress.incrementProgress(1)
            if (irabk.isAuthorize) {
                // The failure dialog is shown only when isAuthorize is true, and its button only
                // closes it.
                val message = this.activity!!.resources.getString(R.string.mosdk_message_for_syns_failed)
                val btn = this.activity!!.resources.getString(R.string.mosdk_title_for_syns_failed_alter_ok_btn)
                AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(btn) { dialog, which -> }
                    .create()
                    .show()
            }
        }
        // syncSuccess must be set before complete() so the right result is reported. The update
        // tips are still checked after the report.
        syncSuccess = succeed
        complete()
        if (showUpdateTips(aasClient, activity)) {
        }
    }

    /**
     * This shows the announcement dialog only when the client value "mosdk_announcement_enable" is
     * exactly "Y". Touches outside the dialog do not cancel it. It returns true only when the
     * dialog was shown.
     */
    fun showAnnouncement(client: MOClient?, activity: Activity?, closeActionListener: View.OnClickListener?): Boolean {
        if (client == null) return false
        if (activity == null) return false
        val showAnnouncement = client.getValue("mosdk_announcement_enable") == "Y"
        if (showAnnouncement) {
            val dialog = DLAnnouncementDialog(activity, closeActionListener)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            return true
        }
        return false
    }

    /**
     * For the "tips" and "update" types, on API 24 and above it starts WFAlterBgActivity in a new
     * task, passing the type as the "altertype" extra. That intent is built from the application
     * context of the stored activity field, not from ac. Below API 24 it shows a dialog built from
     * client values. The dialog's positive button opens the link only when the link is non-empty.
     * The method returns true for those two types, and false for any other type or when client or
     * ac is null.
     */
    fun showUpdateTips(client: MOClient?, ac: Activity?): Boolean {
        if (client == null) return false
        if (ac == null) return false
        val mosdk_tip_logic_type = client.getValue("mosdk_tip_logic_type")
        if ("tips" == mosdk_tip_logic_type) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val context = activity!!.applicationContext
                val wapIntent = Intent(context, WFAlterBgActivity::class.java)
                wapIntent.putExtra("altertype", "tips")
                wapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(wapIntent)
            } else {
                val mosdk_tip_logic_title = client.getValue("mosdk_tip_logic_title")
                val mosdk_tip_logic_content = client.getValue("mosdk_tip_logic_content")
                val mosdk_tip_logic_ok_btn_title = client.getValue("mosdk_tip_logic_ok_btn_title")
                val mosdk_tip_logic_cancle_btn_title = client.getValue("mosdk_tip_logic_cancle_btn_title")
                val mosdk_tip_logic_link = client.getValue("mosdk_tip_logic_link")
                AlertDialog.Builder(ac).setTitle(mosdk_tip_logic_title).setMessage(mosdk_tip_logic_content)
                    .setPositiveButton(mosdk_tip_logic_ok_btn_title) { dialog, which ->
                        if (mosdk_tip_logic_link != null && 0 != mosdk_tip_logic_link.length) {
                            HWUtil.openURL(ac, mosdk_tip_logic_link)
                        }
                    }.setNegativeButton(mosdk_tip_logic_cancle_btn_title) { dialog, which -> }.create().show()
            }
            return true
        } else if ("update" == mosdk_tip_logic_type) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val context = activity!!.applicationContext
                val intent = Intent(context, WFAlterBgActivity::class.java)
                intent.putExtra("altertype", "update")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                val mosdk_tip_logic_title = client.getValue("mosdk_tip_logic_title")
                val mosdk_tip_logic_content = client.getValue("mosdk_tip_logic_content")
                val mosdk_tip_logic_ok_btn_title = client.getValue("mosdk_tip_logic_ok_btn_title")
                val mosdk_tip_logic_cancle_btn_title = client.getValue("mosdk_tip_logic_cancle_btn_title")
                val mosdk_tip_logic_link = client.getValue("mosdk_tip_logic_link")
                AlertDialog.Builder(ac).setTitle(mosdk_tip_logic_title).setMessage(mosdk_tip_logic_content)
                    .setPositiveButton(mosdk_tip_logic_ok_btn_title) { dialog, which ->
                        if (mosdk_tip_logic_link != null && 0 != mosdk_tip_logic_link.length) {
                            HWUtil.openURL(ac, mosdk_tip_logic_link)
                        }
                    }.setNegativeButton(mosdk_tip_logic_cancle_btn_title) { dialog, which -> }.create().show()
            }
            return true
        }
        return false
    }

    /**
     * This variant handles the "tipsl" and "updatel" types, and always uses a dialog. For "tipsl",
     * the negative button fetches Plugin from IRABK and passes aUser to
     * sendLoginSuccessInforToOutside, so declining continues the login. For "updatel", the
     * negative button only closes the dialog.
     */
    fun showUpdatelTips(client: MOClient?, aActivity: QWActivity?, aUser: LTUser?): Boolean {
        if (client == null) return false
        if (aActivity == null) return false
        val mosdk_tip_logic_type = client.getValue("mosdk_tip_logic_type")
        if ("tipsl" == mosdk_tip_logic_type) {
            val mosdk_tip_logic_title = client.getValue("mosdk_tip_logic_title")
            val mosdk_tip_logic_content = client.getValue("mosdk_tip_logic_content")
            val mosdk_tip_logic_ok_btn_title = client.getValue("mosdk_tip_logic_ok_btn_title")
            val mosdk_tip_logic_cancle_btn_title = client.getValue("mosdk_tip_logic_cancle_btn_title")
            val mosdk_tip_logic_link = client.getValue("mosdk_tip_logic_link")
            AlertDialog.Builder(aActivity).setTitle(mosdk_tip_logic_title).setMessage(mosdk_tip_logic_content)
                .setPositiveButton(mosdk_tip_logic_ok_btn_title) { dialog, which ->
                    if (mosdk_tip_logic_link != null && 0 != mosdk_tip_logic_link.length) {
                        HWUtil.openURL(aActivity, mosdk_tip_logic_link)
                    }
                }.setNegativeButton(mosdk_tip_logic_cancle_btn_title) { dialog, which ->
                    val plugin = IRABK.shared().getPlugin(Plugin::class.java.name) as Plugin?
                    plugin!!.sendLoginSuccessInforToOutside(aActivity, aUser)
                }.create().show()
            return true
        } else if ("updatel" == mosdk_tip_logic_type) {
            val mosdk_tip_logic_title = client.getValue("mosdk_tip_logic_title")
            val mosdk_tip_logic_content = client.getValue("mosdk_tip_logic_content")
            val mosdk_tip_logic_ok_btn_title = client.getValue("mosdk_tip_logic_ok_btn_title")
            val mosdk_tip_logic_cancle_btn_title = client.getValue("mosdk_tip_logic_cancle_btn_title")
            val mosdk_tip_logic_link = client.getValue("mosdk_tip_logic_link")
            AlertDialog.Builder(aActivity).setTitle(mosdk_tip_logic_title).setMessage(mosdk_tip_logic_content)
                .setPositiveButton(mosdk_tip_logic_ok_btn_title) { dialog, which ->
                    if (mosdk_tip_logic_link != null && 0 != mosdk_tip_logic_link.length) {
                        HWUtil.openURL(aActivity, mosdk_tip_logic_link)
                    }
                }.setNegativeButton(mosdk_tip_logic_cancle_btn_title) { dialog, which -> }.create().show()
            return true
        }
        return false
    }

    /**
     * This records the ad and hides the loading screen. The ad's duration must be non-null. If the
     * duration is 3, for example, the progress form opens under CASE_PROGRESS and the method
     * returns without completing, so the form's callbacks finish the flow. If the duration is 0
     * and the ad is a redirect, the link opens first. With a null info or no form, init completes
     * here only if the sync has returned; otherwise syncReturn or the timer completes it.
     */
    override fun adInfo(activity: Activity?, info: MOAdInfo?) {
        adInfo = info
        adReturned = true
        adVisible = false
        QWActivity.hideLoading()
        if (info != null) {
            val duration = info.duration!!
            if (duration > 0) {
                adVisible = true
                if (activity != null) {
                    QWActivity.start(activity, CASE_PROGRESS)
                }
                return
            } else if (info.isRedirect) redirect(info)
        }
        if (!syncReturned) return
        complete()
    }

    /**
     * May run more than once, from syncReturn, the timeout, adInfo and the progress form; only the
     * first call reports.
     */
    private fun complete() {
        if (completed) return
        completed = true
        QWActivity.hideLoading()
        val irabk = IRABK.shared()
        // On failure, the error reported is the last progress description, for example "Sync
        // failed!" set by the timer or by the failure branch.
        var error: String? = null
        if (syncSuccess) {
            irabk.initSuccess()
        } else {
            error = progress.desc
            irabk.initFailure(error)
        }
    }

    /**
     * This does nothing when no activity was stored or the link is null or empty. info itself must
     * be non-null.
     */
    private fun redirect(info: MOAdInfo?) {
        val activity = activity ?: return
        val url = info!!.link
        if (null == url || 0 == url.length) return
        HWUtil.openURL(activity, url)
    }

    fun checkUpgrade() {}
    /**
     * This forwards the context to RSAUtilForHaiwan.SetUpAesSecret.
     */
    fun loadRsaFile(aContext: Context) {
        RSAUtilForHaiwan.SetUpAesSecret(aContext)
    }

    /**
     * init registers SLOT_SYNC and slotHandled matches it. adInfo passes CASE_PROGRESS to
     * QWActivity.start, and onCreate matches it in the "case" extra.
     */
    companion object {
        private const val SLOT_SYNC = "slot.alc.sync"
        private const val CASE_PROGRESS = "case.progress"
    }
}
