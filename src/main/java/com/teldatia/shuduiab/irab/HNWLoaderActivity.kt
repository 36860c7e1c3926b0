/*
 * Screen that shows a single WebView with JavaScript enabled and loads the URL passed in the
 * "urlforload" extra.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class HNWLoaderActivity : Activity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.mosdk_wl_layout)
		// Throws if the activity is started without any extras.
		val extras = intent.extras!!
		var url = extras.getString("urlforload")

		// A missing or empty URL falls back to a fixed default page.
		if (url == null || url.isEmpty()) url = "https://www.baidu.com"

		val webView = findViewById<WebView>(R.id.mosdk_id_wl_activity)
		val settings = webView.settings
		settings.javaScriptEnabled = true

		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		webView.webViewClient = WebViewClient()
		webView.loadUrl(url)
	}

}
