/*
 * Shows an ad while a KHProgress runs, mirroring its max, progress and description on a progress
 * bar and title. It tells a Listener of completion only once the progress has finished and a
 * minimum display time taken from the ad's duration has passed. The init block reads the listener,
 * progress and ad info from the argument map, wires the views, and starts a 100 ms timer whose
 * SLOT_TIMER messages come back through slotHandled into onTimer. It then shows the ad image from
 * a cached file, or starts a download whose callback is requested. onStop stops the timer, the
 * slot and the progress callbacks.
 */
package com.teldatia.shuduiab.irab.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KHProgress
import com.teldatia.shuduiab.irab.KHTransfer
import com.teldatia.shuduiab.irab.MOSlotListener
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.sc.MOAdInfo

import java.io.File
import java.util.Timer
import java.util.TimerTask

/** The form that presents progress */
class MOProgressForm(
    aActivity: QWActivity?,
    args: HashMap<String, Any?>,
    private var ivIcon: ImageView,
    private var adButton: ImageButton,
    private var rl: RelativeLayout,
    private var adTitle: TextView,
    private var progressBar: ProgressBar,
    private var progress: KHProgress?,
    private var info: MOAdInfo?,
    private var timerTask: TimerTask
) :
    QYForm(aActivity!!), YQConstants, MOSlotListener, KHTransfer.StateListener, KHProgress.Listener {

    /**
     * Slot id under which timer ticks are posted through IRABK and routed back by slotHandled.
     */
    companion object {
        private const val SLOT_TIMER = "slot.progress.timer"
    }

    /**
     * Callbacks to the host: clicked when the ad button is pressed, complete when progress and
     * display time are both done; each is sent only when info and a listener are set.
     */
    interface Listener {
        fun clicked(form: MOProgressForm?, info: MOAdInfo?)
        fun complete(form: MOProgressForm?, info: MOAdInfo?)

    }

    private var thread: Thread? = null
    private var listener: Listener? = null
    /**
     * Set from the progress at init and by complete(progress); onTimer reports completion only
     * when this is true.
     */
    private var isComplete = false
    /**
     * Remaining display time in milliseconds, lowered by 100 on each tick; while above zero it
     * holds back completion.
     */
    private var seconds = 0

    /**
     * Resetting seconds to zero means a later complete(progress) reports at once instead of
     * waiting.
     */
    fun clearTimer() {
        timer?.cancel()
        timer = null
        seconds = 0
    }

    // MARK: - Events
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        thread?.let { if (it.isAlive) it.interrupt() }
        clearTimer()
        // Detaching the progress listener and unregistering the slot stop further changed,
        // complete and tick callbacks from reaching a stopped form.
        progress?.listener = null
        IRABK.shared().slotUnregister(SLOT_TIMER)
        super.onStop()
    }
    override fun slotHandled(aId: String?, aArgs: Map<String, Any?>?) {
        when(aId) {
            SLOT_TIMER -> onTimer()
        }
    }
    private var timer: Timer? = null

    /**
     * Example: duration 250 gives seconds 250; ticks leave 150, 50, then -50, so the third tick,
     * about 300 ms in, stops the timer and reports completion if progress already finished;
     * otherwise complete(progress) reports it later because seconds is then zero.
     */
    fun onTimer() {
        seconds -= 100
        if (seconds > 0) {
            return
        }
        clearTimer()
        if (!isComplete) {
            return
        }
        complete()
    }

    private fun complete() {
        val info = info ?: return
        val listener = listener ?: return
        listener.complete(this, info)
    }
    /**
     * Download callback for the ad image; when a digest is given and differs from the ad's, the
     * file is deleted instead of shown, while a null digest is accepted.
     */
    override fun requested(context: Context?, url: String?, file: File?, digest: String?) {
        if (null == file) {
            return
        }
        val adDigest = info!!.digest
        if (null != digest && digest != adDigest) {
            file.delete()
            return
        }
        setImage(file)
    }

    override fun changed(progress: KHProgress?) {
        // progress must be non-null here; the !! throws otherwise.
        progressBar.max = progress!!.max
        progressBar.progress = progress.progress
        adTitle.text = progress.desc
    }

    /**
     * The title bar and progress bar are hidden at once, but the listener's complete is deferred
     * while display time remains, and onTimer sends it then.
     */
    override fun complete(progress: KHProgress?) {
        isComplete = true
        rl.visibility = View.INVISIBLE
        progressBar.visibility = View.INVISIBLE
        if (seconds > 0) { return }
        info ?: return
        complete()
    }

    // MARK: - Helper
    fun setImage(file: File?) {
        if (null == file) { return }
        // A file that does not decode leaves the animated placeholder icon visible and the button
        // image unchanged.
        val bm = BitmapFactory.decodeFile(file.absolutePath)
        if (null != bm) {
            adButton.setImageBitmap(bm)
            ivIcon.visibility = View.INVISIBLE
        }
    }


    init {
        val context = context
        setContentView(R.layout.mosdk_platform_progress)
        val listener = args["arg.listener"] as Listener?
        if (null != listener) { this@MOProgressForm.listener = listener }
        // When arg.progress is missing nothing below runs: the views passed to the constructor
        // stay in use and no timer, slot or download is started.
        val progress = args["arg.progress"] as KHProgress?
        if (null != progress) {
            this@MOProgressForm.progress = progress
            isComplete = progress.isComplete
            val info = args["arg.info"] as MOAdInfo?
            if (null != info) { this@MOProgressForm.info = info }

            // Controller
            val draw = findViewById<ImageView>(R.id.mosdk_id_img)
            this.ivIcon = draw
            (draw.background as AnimationDrawable).start()

            val ib = findViewById<ImageButton>(R.id.mosdk_id_ad)
            // arg.info must be present at this point, as the !! throws when it is absent.
            ib.setBackgroundColor(info!!.backgroundColor)
            ib.contentDescription = info.desc
            ib.setOnClickListener(object:View.OnClickListener {
                override fun onClick(v: View?) {
                    onAdPressed()
                }
            })
            this.adButton = ib
            this.adTitle = findViewById<TextView>(R.id.mosdk_tv_title)
            this.progressBar = findViewById<ProgressBar>(R.id.mosdk_progress_bar)
            this.rl = findViewById<RelativeLayout>(R.id.mosdk_title_bar)

            // Registering before the first changed call keeps the bar current from the initial
            // state onward.
            progress.listener = this@MOProgressForm
            changed(progress)

            val irabk = IRABK.shared()

            irabk.slotRegister(SLOT_TIMER, this@MOProgressForm)
            // The task only posts a slot message; slotHandled turns it into onTimer.
            this.timerTask = object: TimerTask() {
                override fun run() {
                    irabk.slotMessage(SLOT_TIMER, null)
                }
            }

            val duration = info.duration
            if (0 < duration) {
                // Durations under 100 are raised to 100 so at least one tick passes; for example
                // 40 becomes 100 and ends on the first tick.
                seconds = if (100>duration) 100 else duration
                timer = Timer(true)
                // Daemon timer that first fires after 100 ms and then every 100 ms.
                timer!!.schedule(this.timerTask, 100, 100)
            } else if (isComplete) {
                // With no display time, an already finished progress is reported straight away.
                complete()
            }

            // A cached file keyed by the ad digest is shown without a download; otherwise
            // info.image is fetched with this form as callback, ending in requested.
            val file = KHTransfer.getFile(context, 63, "", info.digest)
            if (null != file && file.exists() && !file.isDirectory) {
                setImage(file)
            } else {
                irabk.transfer.dld(context, info.image, 127, this@MOProgressForm)
            }

            info.apply {
                // Built but never run
                val resize = {
                    val window = window!!
                    val p = window.attributes
                    p.width = info.width
                    p.height = info.height
                    window.attributes = p
                }
            }
            // The title bar shows the progress until complete(progress) hides it.
            if (isComplete) this.rl.visibility = View.INVISIBLE
        }
    }

    fun onAdPressed() {
        val info = info ?: return
        val listener = listener ?: return
        listener.clicked(this@MOProgressForm, info)
    }
}
