/*
 * Shows a full-screen WebView that loads a configured page as the small game a controlled login is
 * sent to. Orientation and URL come from IRABK config, and the back key is swallowed so the player
 * cannot leave with it.
 */
package com.teldatia.shuduiab.irab.gamecore.smallGame

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants

class SmallGameActivity : Activity(), YQConstants {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)//隐藏标题
        // 设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)//FLAG_FULLSCREEN  隐藏状态栏
        val game = IRABK.shared()
        // Falls back to unspecified orientation when the config has no value.
        val screenModifier = game.getInt("mosdk_app_screen_modifiers", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setRequestedOrientation(screenModifier)
        setContentView(R.layout.mosdk_game_controll_small_game_activity)

        val webView:WebView = findViewById<WebView>(R.id.mosdk_g_csg_lview)

        // 设置Web视图
        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(WebViewClient())

        val url = game.getValue("mosdk_game_control_small_game_url")
        // With no URL configured the WebView stays blank.
        url?.let {
            webView.loadUrl(it)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes back presses; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
