/*
 * Hosts a stack of QYForm dialogs inside one activity and relays its lifecycle to globally
 * registered StateListener objects. state(...) builds the next form by reflection from a class
 * stored under "arg.class", either pushing the visible form onto mStack or dismissing it; back()
 * pops a pushed form again, while clear() and hideForm() tear forms down. Lifecycle callbacks go
 * to the static gListeners vector in registration order, and onActivityResult and onNewIntent stop
 * at the first listener that returns true. The companion also keeps one shared loading dialog and
 * a static reference to the live activity, set in onCreate and cleared in onDestroy.
 */
package com.teldatia.shuduiab.irab.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ptkj.ui.BindFrom
import com.teldatia.shuduiab.irab.ptkj.ui.ChangeUserForm
import com.teldatia.shuduiab.irab.ptkj.ui.RegisterForm
import java.util.Vector

class QWActivity : FragmentActivity(), YQConstants {
    /**
     * Set from the intent's CASE_NAME extra only when that extra is non-empty, so it stays null
     * otherwise; dismiss() resets it to an empty string.
     */
    private var case_: String? = null
    /**
     * Holds forms hidden by state(..., true); the last element is the most recent one and is what
     * back() restores. It is created in onCreate, so the methods that unwrap it with !! need
     * onCreate to have run.
     */
    private var mStack: Vector<QYForm>? = null
    /**
     * The form currently shown, set by state() and back(); a form leaves mStack when back() makes
     * it current.
     */
    var form: QYForm? = null
        private set
    fun getCase(): String? { return case_ }

    // 在表单栈中查找登录表单
    val logingForm: ChangeUserForm?
        get() {
            val stack = mStack
            if (stack != null && !stack.isEmpty()) {
                val count = stack.size
                // Scans from index 0, the earliest pushed form, and looks only at the stack, so
                // the current form is not found even if it is a ChangeUserForm.
                for (i in 0 until count) {
                    val form = stack[i] as? ChangeUserForm
                    if (form != null) {
                        return form
                    }
                }
            }
            return null
        }

    // 在表单栈中查找绑定表单
    val bindForm: BindFrom?
        get() {
            val stack = mStack
            if (stack != null && !stack.isEmpty()) {
                val count = stack.size
                // Same bottom-up scan of the stack only; the current form is not considered.
                for (i in 0 until count) {
                    val form = stack[i] as? BindFrom
                    if (form != null) {
                        return form
                    }
                }
            }
            return null
        }

    // 在表单栈中查找注册表单
    val joinForm: RegisterForm?
        get() {
            val stack = mStack
            if (stack != null && !stack.isEmpty()) {
                val count = stack.size
                for (i in 0 until count) {
                    val form = stack[i] as? RegisterForm
                    if (form != null) {
                        return form
                    }
                }
            }
            return null
        }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        IRABK.shared()
        // The layout is looked up by resource name at runtime through HWUtil rather than through
        // R.
        setContentView(HWUtil.getLayoutIdentifier(this, "mosdk_platform_activity"))
        mStack = Vector()
        // Publishes this instance through the companion's activity field until onDestroy clears
        // it.
        activity = this
        val caseName = intent.getStringExtra(CASE_NAME)
        // Listeners receive onCreate only when a non-empty case name arrives, and their Boolean
        // results are ignored.
        if (caseName != null && !caseName.isEmpty()) {
            case_ = caseName
            var index = 0
            val count = gListeners.size
            while (index < count) {
                val listener = gListeners.elementAt(index)
                listener?.onCreate(this, bundle)
                index += 1
            }
        }
    }

    override fun onDestroy() {
        // Forms are dismissed before listeners are told, and the static reference is dropped only
        // after every listener has run.
        hideForm()
        var index = 0
        val count = gListeners.size
        while (index < count) {
            val listener = gListeners.elementAt(index)
            listener?.onDestroy(this)
            index += 1
        }
        activity = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        var index = 0
        val count = gListeners.size
        while (index < count) {
            val listener = gListeners.elementAt(index)
            listener?.onPause(this)
            index += 1
        }
    }

    override fun onResume() {
        super.onResume()
        var index = 0
        val count = gListeners.size
        while (index < count) {
            val listener = gListeners.elementAt(index)
            listener?.onResume(this)
            index += 1
        }
    }

    override fun onConfigurationChanged(aConfig: Configuration) {
        super.onConfigurationChanged(aConfig)
        var index = 0
        val count = gListeners.size
        while (index < count) {
            val listener = gListeners.elementAt(index)
            listener?.onConfigurationChanged(this, aConfig)
            index += 1
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(IRABK.shared().attachBaseContext(newBase))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, aData: Intent?) {
        var index = 0
        val count = gListeners.size
        while (index < count) {
            val listener = gListeners.elementAt(index)
            // The first listener that returns true consumes the result and super is skipped; a
            // null listener counts as false.
            if (listener?.onActivityResult(this, requestCode, resultCode, aData) ?: false) {
                return
            }
            index += 1
        }
        super.onActivityResult(requestCode, resultCode, aData)
    }

    override fun onNewIntent(aIntent: Intent) {
        var index = 0
        val count = gListeners.size
        while (index < count) {
            // As with results, the first listener returning true handles the intent and
            // super.onNewIntent is skipped.
            if (gListeners.elementAt(index).onNewIntent(this, aIntent)) {
                return
            }
            index += 1
        }

        super.onNewIntent(aIntent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Swallows the initial back press so it does not close the activity; repeats of a held
        // key, with repeatCount above 0, still reach super.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.repeatCount == 0) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * These overloads store the class under "arg.class" and delegate to state(HashMap, Boolean);
     * the ones taking a map write into the caller's map and do nothing if it is null.
     */
    fun state(claz: Class<*>) {
        val arg = HashMap<String, Any>()
        arg["arg.class"] = claz
        state(arg, false)
    }

    fun state(claz: Class<*>, pushForm: Boolean) {
        val arg = HashMap<String, Any>()
        arg["arg.class"] = claz
        state(arg, pushForm)
    }

    fun state(claz: Class<*>, aArgs: HashMap<String, Any>?) {
        aArgs ?: return
        aArgs["arg.class"] = claz
        state(aArgs, false)
    }

    fun state(claz: Class<*>, aArgs: HashMap<String, Any>?, pushForm: Boolean) {
        aArgs ?: return
        aArgs["arg.class"] = claz
        state(aArgs, pushForm)
    }

    /**
     * Returns false without touching the current form when the map is null, "arg.class" is missing
     * or not a Class, or the class is not a QYForm subtype.
     */
    fun state(aArgs: HashMap<String, Any>?, pushForm: Boolean): Boolean {
        aArgs ?: return false
        val clazObj = aArgs["arg.class"]
        if (clazObj == null || !(clazObj is Class<*>)) {
            return false
        }
        if (!QYForm::class.java.isAssignableFrom(clazObj)) {
            return false
        }
        // A visible current form is hidden and pushed when pushForm is true and dismissed
        // otherwise; a form that is not showing is just dropped. For example, state(X::class.java,
        // true) while form A is shown leaves mStack ending with A and makes the new X current.
        val oldForm = form
        if (oldForm != null && oldForm.isShowing()) {
            if (pushForm) {
                oldForm.hide()
                mStack!!.addElement(oldForm)
            } else {
                oldForm.dismiss()
            }
        }
        form = null
        try {
            // The form class needs a public constructor taking QWActivity and the map's runtime
            // class, which is HashMap for a plain map. Any failure in lookup, construction or
            // show() is printed and yields false, and since the old form was already hidden or
            // dismissed, form stays null.
            val con = clazObj.getConstructor(QWActivity::class.java, aArgs.javaClass)
            val newForm: Any = con.newInstance(this, aArgs)
            form = newForm as QYForm
            form?.show()
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    fun canBack(): Boolean {
        // True when at least one pushed form is waiting; requires onCreate to have run.
        return !mStack!!.isEmpty()
    }

    fun back() {
        // Valid only after `onCreate`. With a non-empty stack the current form, if any, is
        // dismissed and the top of the stack becomes current again.
        val stack = mStack!!
        if (!stack.isEmpty()) {
            form?.dismiss()
            // For a stack [A, B], B at index 1 is removed and shown, leaving [A].
            val i = stack.size - 1
            val newForm = stack.elementAt(i)
            stack.removeElementAt(i)
            form = newForm
            newForm.show()
        }
    }

    fun clear() {
        val stack = mStack
        // Unlike hideForm, this dismisses every stacked form, showing or not, and empties the
        // stack, so back() has nothing left to restore.
        form?.let {
            it.dismiss()
            form = null
        }
        var index = 0
        val count = stack!!.size
        while (index < count) {
            stack.elementAt(index)?.dismiss()
            index += 1
        }
        stack.clear()
    }

    fun hideForm() {
        // Dismisses the current form and any showing stacked forms but leaves them on mStack; also
        // runs from onDestroy.
        val oldForm = form
        form = null
        if (oldForm != null && oldForm.isShowing()) {
            oldForm.dismiss()
        }
        val stack = mStack
        val count = stack!!.size
        if (count == 0) {
            return
        }
        var i = 0
        while (i < count) {
            val element = stack.elementAt(i)
            if (element != null && element.isShowing()) {
                element.dismiss()
            }
            i += 1
        }
    }

    fun showLoading(aTitle: String?) {
        showLoading(this, aTitle)
    }

    fun dismiss() {
        hideForm()
        // Clearing case_ before finish() makes getCase() return an empty string, not null, during
        // teardown.
        case_ = ""
        finish()
    }

    /**
     * Listener callbacks are delivered in registration order; only the results of onActivityResult
     * and onNewIntent decide anything.
     */
    interface StateListener {
        fun onCreate(aActivity: QWActivity?, bundle: Bundle?): Boolean
        fun onDestroy(aActivity: QWActivity?)
        fun onPause(aActivity: QWActivity?)
        fun onResume(aActivity: QWActivity?)
        fun onConfigurationChanged(aActivity: QWActivity?, aConfig: Configuration?)
        fun onActivityResult(aActivity: QWActivity?, requestCode: Int, resultCode: Int, aData: Intent?): Boolean
        fun onNewIntent(aActivity: QWActivity?, aIntent: Intent?): Boolean
    }

    companion object {
        const val CASE_NAME = "case"
        const val CASE_PARAMS = "case.params"
        /**
         * Static, so one loading dialog and one listener list are shared by every QWActivity
         * instance and by callers without an activity.
         */
        private var gDialog: Dialog? = null
        private var gListeners = Vector<StateListener>()
        var activity: QWActivity? = null

        @JvmStatic
        fun addListener(aListener: StateListener?) {
            aListener ?: return
            // Duplicates are not checked, so a listener added twice is called twice;
            // removeListener removes one occurrence per call.
            gListeners.addElement(aListener)
        }

        @JvmStatic
        fun removeListener(aListener: StateListener?) {
            aListener ?: return
            gListeners.removeElement(aListener)
        }

        fun start(aContext: Context, aCase: String?) {
            val i = Intent(aContext, QWActivity::class.java)
            i.putExtra(CASE_NAME, aCase)
            aContext.startActivity(i)
        }

        fun start(aContext: Context, aCase: String?, aParams: Bundle?) {
            val i = Intent(aContext, QWActivity::class.java)
            i.putExtra(CASE_NAME, aCase)
            i.putExtra(CASE_PARAMS, aParams)
            aContext.startActivity(i)
        }

        @JvmStatic
        fun showLoading(aContext: Context?, aTitle: String?) {
            aContext ?: return
            val sTitle = aTitle ?: ""
            // Any previous loading dialog is dismissed first, so gDialog tracks at most one
            // dialog.
            hideLoading()

            val builder = Dialog(aContext, HWUtil.getStyleIdentifier(aContext, "mosdk_loading_dialog"))

            val window = builder.getWindow()!!
            // A fresh LayoutParams replaces the window's attributes entirely, centring the dialog
            // with zero offsets.
            val wlp = WindowManager.LayoutParams()
            wlp.x = 0 //x轴
            wlp.y = 0 //y轴
            wlp.gravity = Gravity.CENTER

            window.attributes = wlp

            val layout = HWUtil.getLayoutIdentifier(aContext, "mosdk_platform_loading")

            val view = LayoutInflater.from(aContext).inflate(layout, null)

            builder.setCanceledOnTouchOutside(false)
            builder.setContentView(view)

            val image = view.findViewById<ImageView>(R.id.mosdk_id_loading_img)
            val text = view.findViewById<TextView>(R.id.mosdk_id_loading_text)
            // An empty or null title keeps whatever text the layout defines; otherwise the title
            // is passed through HWUtil.getLocalizedString before display.
            if (sTitle.length != 0) {
                text.text = HWUtil.getLocalizedString(aContext, sTitle)
            }

            // The image's background in the layout must be an AnimationDrawable, or this cast
            // throws.
            val animationDrawable = image.background as AnimationDrawable
            animationDrawable.start()
            gDialog = builder
            gDialog?.show()
        }

        @JvmStatic
        fun hideLoading() {
            val dlg = gDialog ?: return
            if (dlg.isShowing()) {
                try {
                    // NullPointerException and IllegalArgumentException from dismiss are printed
                    // and ignored, so gDialog is still cleared below.
                    dlg.dismiss()
                } catch (ex: NullPointerException) {
                    ex.printStackTrace()
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
            }
            gDialog = null
        }

        fun isLoading(): Boolean {
            // Reports whether a dialog reference is held, not whether it is on screen.
            return gDialog != null
        }
    }
}
