/*
 * Shows a dialog with a JavaScript-enabled WebView that loads an address read from the IRABK
 * shared store. The WebView's margins are set in dp by screen orientation, then turned into pixels
 * by multiplying by density and rounding up. The close button re-enables the float window through
 * IRABK and then dismisses the dialog.
 */
package com.teldatia.shuduiab.irab.floatwindow

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import kotlin.math.ceil

/**
 * Keeps the host Activity to read its resources, load the close-button drawable and pass it back
 * to IRABK.
 */
class SVActivity(private val activity: Activity) :
    Dialog(activity, R.style.mosdk_style_update_tipDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_sv_activity_layout)
        val close_button = findViewById<View>(R.id.id_mosdk_fw_sv_close_button) as Button
        close_button.background = DLImageTool.drawableNamed(activity, "mosdk_fw_close_sv_bg")
        close_button.setOnClickListener(View.OnClickListener {
            // Re-enables the float window first, then closes the dialog.
            IRABK.shared().enableFloatWindowToShow(activity)
            dismiss()
        })
        // Web view margins: left, top, right, bottom
        val val_arr = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
        if (activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            val density = activity.getResources().getDisplayMetrics().density
            val_arr[0] = 0.0f
            val_arr[1] = 0.0f
            val_arr[2] = 0.0f
            // Landscape sets only a bottom margin, for example density 2.75 gives ceil(68.75) = 69
            // px.
            val_arr[3] = ceil((25.0 * density).toDouble()).toFloat()
        } else if (activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            val density = activity.getResources().getDisplayMetrics().density
            // Portrait uses 25 dp at the sides and 150 dp at the top and bottom, so density 2.0
            // gives 50 and 300 px; any other orientation keeps all four margins at zero.
            val_arr[0] = ceil((25.0 * density).toDouble()).toFloat()
            val_arr[1] = ceil((150.0 * density).toDouble()).toFloat()
            val_arr[2] = ceil((25.0 * density).toDouble()).toFloat()
            val_arr[3] = ceil((150.0 * density).toDouble()).toFloat()
        }
        val webView = findViewById<View>(R.id.id_mosdk_fw_sv_lview) as WebView
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        // Built from the current params so the size set in the layout stays and only the margins
        // change.
        val params = RelativeLayout.LayoutParams(
            webView
                .getLayoutParams()
        )
        params.setMargins(
            val_arr[0].toInt(),
            val_arr[1].toInt(), val_arr[2].toInt(), val_arr[3].toInt()
        )
        webView.setLayoutParams(params)
        // A plain WebViewClient keeps page navigation inside this WebView.
        webView.setWebViewClient(WebViewClient())
        var url = IRABK.shared().getValue("mosdk_fw_sv_wv_url")
        // With no value stored under this key, a fixed fallback address is loaded.
        if (url == null) {
            url = "https://www.baidu.com"
        }
        webView.loadUrl(url)
    }
}
