/*
 * A form that shows a web page in a WebView. The page title goes into the header, with back and
 * close buttons around it. Setup runs only when "arg.url" is a String and "arg.closable" is a
 * Boolean. The closable flag decides whether the close button shows and whether onClose may
 * dismiss. The methods marked @JavascriptInterface act on the same WebView and buttons: loading
 * URLs, running statements, moving back in history, showing toasts and toggling button visibility.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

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
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap

class WlForm(
  aActivity: QWActivity,
  aArgs: HashMap<String, Any?>
) : QYForm(aActivity), YQConstants
{
    private lateinit var mBack: ImageButton
    private lateinit var mClose: ImageButton
    private lateinit var mTV: TextView
    private lateinit var mWlView: WebView

    // Copied from "arg.closable"; onClose does nothing while it is false.
    private var mCanClose: Boolean = false

    init
    {
          setContentView(R.layout.mosdk_form_wl)

          var lAO: Any?
          var lAS: String

          var lCL: Boolean
          var lBA: Boolean

          var lBV: Int
          var lCV: Int

          lAO = aArgs["arg.url"]

          // Both arguments must have the right types; otherwise no view is bound and nothing
          // loads.
          if(lAO is String)
          {
            lAS = lAO

            lAO = aArgs["arg.closable"]

            if(lAO is Boolean)
            {
              lCL = lAO

              mCanClose = lCL

              lBA = aActivity.canBack()
              lBV = if(lBA) View.VISIBLE
                    else       View.INVISIBLE

              mBack = findViewById<ImageButton>(R.id.mosdk_id_back)
              mBack.setImageDrawable(DLImageTool.drawableNamed(context, "game_sdk_arrow_back"))
              mBack.visibility = lBV
              mBack.setOnClickListener { onBack() }

              mClose = findViewById<ImageButton>(R.id.mosdk_id_close)
              mClose.setImageDrawable(DLImageTool.drawableNamed(context, "mosdk_platform_close"))
              lCV = if(lCL) View.VISIBLE
                    else       View.INVISIBLE
              mClose.visibility = lCV
              mClose.setOnClickListener { onClose() }

              mTV = findViewById(R.id.mosdk_tv_title)
              mWlView = findViewById<WebView>(R.id.wvWeb)

              // Each title the page reports replaces the header text.
              mWlView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle (aView: WebView, aTitle: String) {
                  super.onReceivedTitle(aView, aTitle)

                  mTV.text = aTitle
                }
              }

              // Every link is loaded in this same WebView, and returning true stops the default
              // handling.
              mWlView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(aView: WebView, aURL: String): Boolean {
                  aView.loadUrl(aURL)

                  return true
                }
              }

              val lWS = mWlView.settings

              lWS.javaScriptEnabled = true

              // An empty URL skips the first load; load itself also ignores null or empty input.
              if(lAS.length != 0) load(lAS)
            }
          }
    }

    // The back key first steps back through web history and consumes the event. Only with no
    // history does it fall through to the default handling.
    override fun onKeyDown(aKeyCode: Int, aEvent: KeyEvent) : Boolean
    {
          if (KeyEvent.KEYCODE_BACK == aKeyCode)
          {
            if (goBack()) return true
          }

          return super.onKeyDown(aKeyCode, aEvent)
    }

    // Only steps back in web history; when there is none, nothing happens.
    override fun onBackPressed ()
    {
        goBack()
    }

    @JavascriptInterface fun load (aURL: String?)
    {
          var lURL: String
          lURL = aURL ?: return
          if(lURL.length == 0) return

          mWlView.loadUrl(lURL)
    }

    // The "javascript:" prefix makes loadUrl run the statement in the current page.
    @JavascriptInterface fun javascript (aStmt: String?)
    {
          mWlView.loadUrl("javascript:" + aStmt)
    }

    @JavascriptInterface fun canGoBack ()
          = mWlView.canGoBack()

    // Returns true only when a history step was taken.
    @JavascriptInterface fun goBack ()
          = if(mWlView.canGoBack()) { mWlView.goBack();true } else false

    @JavascriptInterface fun showToast (aText: String?)
    {
          Toast.makeText(activity, aText, Toast.LENGTH_LONG).show()
    }

    @JavascriptInterface fun onBack ()
    {
          // Mirrors the header back button and does nothing when the activity cannot go back.
          if(! activity.canBack()) return

          activity.back()
    }

    @JavascriptInterface fun onClose ()
    {
          if(! mCanClose) return

          activity.dismiss()
    }

    @JavascriptInterface fun showBackButton (aFlag: Boolean)
    {
          val lV: Int

          // INVISIBLE keeps the button's space in the header.
          lV = if(aFlag) View.VISIBLE
               else   View.INVISIBLE

          mBack.visibility = lV
    }

    @JavascriptInterface fun showCloseButton (aFlag: Boolean)
    {
          val lV: Int

          lV = if(aFlag) View.VISIBLE
          else View.INVISIBLE

          mClose.visibility = lV
    }

    @JavascriptInterface fun setTitle (aTitle: String?)
    {
          var lTitle: String
          // A null title clears the header text.
          lTitle = aTitle ?: ""
          mTV.text = lTitle;
    }
}
