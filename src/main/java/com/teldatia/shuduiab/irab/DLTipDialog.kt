/*
 * Modal tip dialog that fills a title, a content text and one button from constructor values, and
 * opens a link when the button is tapped. Only the five-argument constructor sets those values and
 * the custom style; the other two constructors leave them null.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

class DLTipDialog : Dialog {
	private var activity: Activity
	private var title: String? = null
	private var content: String? = null
	private var okBTN_title: String? = null
	private var ok_link: String? = null

	/**
	 * The Activity is kept because HWUtil.openURL needs it when the button is clicked.
	 */
	constructor(context: Activity, title: String?, content: String?, okBTN_title: String?, ok_link: String?) : super(context, R.style.mosdk_style_update_tipDialog) {
		this.activity = context
		this.title = title
		this.content = content
		this.okBTN_title = okBTN_title
		this.ok_link = ok_link
	}

	constructor(context: Activity) : super(context) {
		this.activity = context
	}

	constructor(context: Activity, theme: Int) : super(context, theme) {
		this.activity = context
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.mosdk_u_tip_form_layout)
		// Together with the empty onBackPressed, this stops outside touches and the back key from
		// closing the dialog.
		setCanceledOnTouchOutside(false)
		var tv: TextView

		tv = findViewById(R.id.id_mosdk_u_tip_title_textView)
		// With the shorter constructors these fields are null, so the views show empty text.
		tv.text = title

		tv = findViewById(R.id.id_mosdk_u_tip_content_textView)
		tv.text = content

		var btn: Button

		btn = findViewById(R.id.id_mosdk_u_tip_ok_button)
		btn.text = okBTN_title
		// The click only calls openURL; nothing here dismisses the dialog.
		btn.setOnClickListener {
			HWUtil.openURL(activity, ok_link)
		}

	}

	override fun show() {
		super.show()
	}

	override fun onBackPressed() {
		// back press is ignored so the dialog cannot be dismissed
	}

}
