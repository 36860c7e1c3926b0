/*
 * Shows an announcement dialog whose header title, item titles and item contents come from IRABK
 * configuration. Item titles are one comma-separated value, and the content for index i comes from
 * key mosdk_announcement_content_i. Placeholders stand in when keys are missing. The first content
 * is shown at start, and DLAnnouncementListViewAdapter swaps the content TextView when another
 * title is tapped. getContentString turns each stored string into bold text and links.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

import kotlin.jvm.JvmStatic

/**
 * 公告对话框
 *
 */
class DLAnnouncementDialog : Dialog {
    private var activity: Activity
    private var closeActionClickListener: View.OnClickListener? = null

    constructor(activity: Activity) : super(activity, R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
    }

    constructor(activity: Activity, closeActionListener: View.OnClickListener?) : super(activity, R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
        closeActionClickListener = closeActionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_announcement_tip_layout)
        val closeButton = findViewById<Button>(R.id.mosdk_id_announcement_form_header_close_button)
        closeButton.background = DLImageTool.drawableNamed(context,
                "mosdk_common_activity_close_actvity_btn_bg")
        // The dialog is dismissed first, and the click is then passed to the optional listener.
        closeButton.setOnClickListener { v ->
            dismiss()
            if (closeActionClickListener != null) {
                closeActionClickListener!!.onClick(v)
            }
        }
        val ib = IRABK.shared()
        val ann_title = ib.getValue("mosdk_announcement_title")
        val annTITLETV = findViewById<TextView>(R.id.mosdk_id_announcement_form_headr_title_textview)
        annTITLETV.text = ann_title
        // With the default "a,b,c,d" there are four titles, and the contents are read for indices
        // 0 to 3.
        val items = ib.getValue("mosdk_announcement_items") ?: "a,b,c,d"
        val titles = items.split(",").toTypedArray()
        val count = titles.size
        val contents = Array(count) { "" }
        for (i in titles.indices) {
            contents[i] = ib.getValue("mosdk_announcement_content_$i") ?: "公告内容 $i"
        }
        // content textview
        val contentTV = findViewById<TextView>(R.id.mosdk_id_announcement_content_texview)
        // Makes the <a> links produced by getContentString tappable.
        contentTV.movementMethod = LinkMovementMethod.getInstance()
        if (count > 0) {
            contentTV.text = getContentString(contents[0])
        }
        // list view
        val listView = findViewById<ListView>(R.id.mosdk_id_announcement_content_items_listview)
        listView.adapter = DLAnnouncementListViewAdapter(activity, listView, contentTV, titles.asList(), contents.asList())
        val titleTv = findViewById<TextView>(R.id.mosdk_id_announcement_form_headr_title_textview)
        // Raises the header title above its sibling views in its parent's drawing order.
        titleTv.bringToFront()
    }

    companion object {
        /**
         * 按分隔符拆分，链接转超链接，其余加粗，转Html
         *
         * @param originString
         * @return
         */
        @JvmStatic
        fun getContentString(originString: String?): Spanned? {
            if (originString == null || originString.isEmpty()) return null
            val sbt = StringBuilder()
            // Kotlin's split(String) matches literally, so pieces are separated by the four
            // characters =\+=, not a regex.
            val split = originString.split("=\\+=")
            for (s in split) {
                if (s.startsWith("http") || s.startsWith("www")) {
                    sbt.append("<a href=")
                    sbt.append(s)
                    sbt.append(">")
                    sbt.append(s)
                    sbt.append("</a>")
                } else {
                    sbt.append("<b>")
                    sbt.append(s)
                    sbt.append("</b>")
                }
            }
            val s = sbt.toString()
            return if (s.isNotEmpty()) Html.fromHtml(s) else null
        }
    }
}
