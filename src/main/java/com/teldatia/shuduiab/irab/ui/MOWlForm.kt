/*
 * Hosts a web page in a form with back and close buttons and a title that follows the page title,
 * and forwards back, close and message events to a Listener taken from the argument map. Setup
 * runs only when arg.listener is a Listener and arg.url is a String; the listener's onCreate fires
 * after the views are wired and before the first load. The @JavascriptInterface methods let a page
 * with this object registered load URLs, run script, step back in history, show a toast, set the
 * title and toggle the buttons.
 */
package com.teldatia.shuduiab.irab.ui

import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

/** The web-loader form. */
class MOWlForm(aActivity: QWActivity?, aArgs: HashMap<String, Any?>) :
    QYForm(aActivity!!), YQConstants {
    /**
     * onBack and onClose come from the buttons, the back key and page script; onMessage carries a
     * string from the page.
     */
    interface Listener {
        fun onCreate(aForm: MOWlForm)
        fun onBack(aForm: MOWlForm)
        fun onClose(aForm: MOWlForm)
        fun onMessage(aForm: MOWlForm, aMessage: String?)
        fun onDestroy(aForm: MOWlForm)
    }

    // MARK: -
    // Members
    private var mListener: Listener? = null
    private var mBack: ImageButton? = null
    private var mClose: ImageButton? = null
    private var mTV: TextView? = null
    private var mWlView: WebView? = null

    init {
        val context = context
        setContentView(R.layout.mosdk_platform_wl)
        // If arg.listener is not a Listener or arg.url is not a String, only the layout is set:
        // the view fields stay null and the listener never hears of creation.
        val listener = aArgs.get("arg.listener")
        if (listener is Listener) {
            mListener = listener
            val url = aArgs.get("arg.url")
            if (url is String) {

                // 1. Operators
                mBack = (findViewById<ImageButton>(R.id.mosdk_id_back)).apply {
                    setImageDrawable(DLImageTool.drawableNamed(context, "game_sdk_arrow_back"))
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            onBack()
                        }
                    })
                }

                mClose = (findViewById<ImageButton>(R.id.mosdk_id_close).apply {
                    setImageDrawable(DLImageTool.drawableNamed(context, "mosdk_platform_close"))
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            onClose()
                        }
                    })
                })


                // 2. Title
                val tvTitle = findViewById<TextView>(R.id.mosdk_tb_title)
                mTV = tvTitle
                // 3. WebView
                val wv = findViewById<WebView>(R.id.mosdk_wv_wl)
                mWlView = wv
                val wvPCC = object :WebChromeClient() {
                    override fun onReceivedTitle(aView: WebView, aTitle: String) {
                        super.onReceivedTitle(aView, aTitle)
                        tvTitle.setText(aTitle)
                    }
                }

                wv.setWebChromeClient(wvPCC)
                wv.setWebViewClient(object: WebViewClient() {
                    // Every link opens inside this WebView; returning true keeps the platform from
                    // handing it elsewhere.
                    override fun shouldOverrideUrlLoading(aView: WebView, aURL: String):
                            Boolean {
                        aView.loadUrl(aURL)
                        return true
                    }
                })

                val settings = wv.getSettings()
                // JavaScript is enabled so loaded pages can run script, including statements
                // passed to javascript.
                settings.setJavaScriptEnabled(true)


                mListener!!.onCreate(this)

                // Finally loading
                if (url.isNotEmpty()) {
                    load(url)
                }
            }
        }
    }

    /**
     * The back key goes to the listener's onBack rather than to WebView history; stepping back
     * within the page needs goBack.
     */
    override fun onKeyDown(aKeyCode: Int, aEvent: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == aKeyCode) {
            onBack()
            return true
        }

        return super.onKeyDown(aKeyCode, aEvent)
    }

    override fun onBackPressed() {
        onBack()
    }

    @JavascriptInterface
    fun load(aURL: String?) {
        if (aURL.isNullOrEmpty()) { return }
        mWlView?.loadUrl(aURL)
    }

    @JavascriptInterface
    fun javascript(aStmt: String?) {
        // The statement runs as a javascript: URL in the current page; a null statement becomes
        // the text null.
        mWlView?.loadUrl("javascript:$aStmt")
    }

    @JavascriptInterface
    fun canGoBack(): Boolean? {
        // Null when no WebView was set up, otherwise whether history has an earlier page.
        return mWlView?.canGoBack()
    }

    @JavascriptInterface
    fun goBack() : Boolean {
        val canGoBack = mWlView?.canGoBack()
        if (null == canGoBack) { return false }
        if (canGoBack) { mWlView!!.goBack(); return true }
        return false
    }

    @JavascriptInterface
    fun showToast(aText: String?) {
        Toast.makeText(activity, aText, Toast.LENGTH_LONG).show()
    }

    @JavascriptInterface
    fun onBack() {
        val listener = mListener
        if (null != listener) {
            listener.onBack(this)
        }
    }
    @JavascriptInterface
    fun onClose() {
        val listener = mListener
        if (null != listener) {
            listener.onClose(this)
        }
    }

    @JavascriptInterface
    fun onMessage(aMessage: String?) {
        val listener = mListener
        if (null != listener) {
            listener.onMessage(this, aMessage)
        }
    }

    @JavascriptInterface
    fun showBackButton(aFlag: Boolean) {
        // INVISIBLE keeps the button's space in the layout; the !! throws if setup was skipped.
        mBack!!.visibility = if (aFlag) View.VISIBLE else View.INVISIBLE
    }

    @JavascriptInterface
    fun showCloseButton(aFlag: Boolean) {
        mClose!!.visibility = if (aFlag) View.VISIBLE else View.INVISIBLE
    }

    @JavascriptInterface
    fun setTitle(aTitle: String?) {
        var title = aTitle
        // A null title clears the text.
        if (null == aTitle) { title = "" }
        mTV!!.text = title
    }
}
