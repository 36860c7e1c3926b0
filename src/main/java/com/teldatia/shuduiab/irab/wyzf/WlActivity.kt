/*
 * Loads a web page full screen by sending a POST to an HTTPS endpoint, with form fields taken from
 * the launching intent's extras and from IRABK configuration. All the work happens once, in
 * onCreate. It sets up the window, reads the extras, builds the URL and the form body, makes a
 * close button that ends the activity, and then loads the page. Nothing is kept in fields.
 */
package com.teldatia.shuduiab.irab.wyzf

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebViewClient
import android.widget.Button
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import android.webkit.WebView

class WlActivity : Activity(), YQConstants {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.mosdk_wyzf_activity_web_view)
        val data = this.intent
        val bundle: Bundle? = data.extras
        val appId: String? = bundle!!.getString("moappid")
        val language: String? = bundle.getString("language")
        val gameRole: String? = bundle.getString("gameRole")
        val gameServer: String? = bundle.getString("gameServer")
        val channel: String? = bundle.getString("channel")
        val productid: String? = bundle.getString("productid")
        // If the "number" extra is missing, it becomes an empty string, so the form gets
        // "productnumber=" with no value.
        val roleNumber: String = (bundle.getString("number"))?:""
        if (null != bundle.getString("arg.extra.1")){
            if(bundle.getString("arg.extra.1")!!.isEmpty()){
            }
        }
        if (null != bundle.getString("arg.extra.2")){
            if(bundle.getString("arg.extra.2")!!.isEmpty()){
            }
        }
        val extras1: String = if (null != bundle.getString("arg.extra.1") && !bundle.getString("arg.extra.1").isNullOrEmpty()) (bundle.getString("arg.extra.1"))!! else ""
        val extras2: String = if (null != bundle.getString("arg.extra.2") && !bundle.getString("arg.extra.2").isNullOrEmpty()) (bundle.getString("arg.extra.2"))!! else ""
        val userId: String? = bundle.getString("userId")
        var host = IRABK.shared().getValue("mosdk_activity_call_back_host")
        // If the configured host is missing or empty, a fixed default host is used.
        if(host.isNullOrEmpty()){
            host = "callback.example"
        }
        val buffer = StringBuffer("https://").append(host).append("/platform/a/c")
        // Form body sent to the page via POST
        val post = StringBuffer("appId=")
            .append(appId)
            .append("&locale=")
            .append(language)
            .append("&roleName=")
            .append(HWUtil.encodeURL(gameRole))
            .append("&serverId=")
            .append(HWUtil.encodeURL(gameServer))
            .append("&channel=")
            .append(channel)
            .append("&productId=")
            .append(productid)
            .append("&productnumber=")
            .append(roleNumber)
            .append("&platform=android")
            .append("&extra1=")
            .append(HWUtil.encodeURL(extras1))
            .append("&extra2=")
            .append(HWUtil.encodeURL(extras2))
            .append("&userId=")
            .append(userId?:"")
        // The suffix is added after the main chain, and null becomes an empty string.
        val gameSuffix = IRABK.shared().getValue("mosdk_morlia_app_suffix")
        post.append("&gameSuffix=").append(gameSuffix?:"")
        // The body goes to postUrl as bytes, and Kotlin's toByteArray encodes them as UTF-8.
        val content = post.toString()
        val webViewUrl = buffer.toString()
        val closeButton = findViewById<View>(R.id.mosdk_pt_id_btn_close) as Button
        closeButton.background = DLImageTool.drawableNamed(this.applicationContext, "mosdk_wyzf_colse_activity_btn_image")
        closeButton.setOnClickListener {
            finish()
        }
        val webView = findViewById<View>(R.id.mosdk_pt_id_wlview) as WebView
        val webSettings = webView.settings
        webSettings.setJavaScriptEnabled(true)
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(WebViewClient())
        webView.postUrl(webViewUrl, content.toByteArray())
    }
}
