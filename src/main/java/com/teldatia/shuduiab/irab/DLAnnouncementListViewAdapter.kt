package com.teldatia.shuduiab.irab

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

/**
 * listview adapter
 *
 */
class DLAnnouncementListViewAdapter(private var context: Context?, private val listView: ListView, private val textView: TextView?, private val titles: List<String>?, private val contents: List<String>?) : BaseAdapter(), View.OnClickListener {
    private var selectButton: Button? = null
    private var lastSelectButton: Button? = null
    private val buttons: MutableList<Button> = ArrayList()
    private var selectIndex = 0

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return titles!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Binds into convertView, or into a new row (a button announcement_content_button_id) when
     * there is none. The position is stored as a tag for onClick, and the selected row (row 0 at
     * first) is highlighted.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (context == null) {
            context = parent.context
        }
        val row = convertView ?: Button(context).apply { id = R.id.announcement_content_button_id }
        val title = titles!![position]
        val button = row.findViewById<Button>(R.id.announcement_content_button_id)
        button.text = title
        button.background = DLImageTool.drawableNamed(context!!,
                "mosdk_announcement_form_content_normal_item_bg")
        button.setTag(R.id.mosdk_announcement_content_listview_cell_button_id, position)
        button.setOnClickListener(this)
        if (position == selectIndex) {
            lastSelectButton = button
            button.background = DLImageTool.drawableNamed(context!!,
                    "mosdk_announcement_form_content_selected_item_bg")
        }
        // Keeps at most one entry per position; position holds the row last bound there.
        while (buttons.size <= position) buttons.add(button)
        buttons[position] = button
        return row
    }

    /**
     * Without a text view, taps do nothing. Empty content leaves the text unchanged but still
     * moves the highlight.
     */
    override fun onClick(v: View) {
        if (textView == null) return
        if (v.id == R.id.announcement_content_button_id) {
            val tag = v.getTag(R.id.mosdk_announcement_content_listview_cell_button_id).toString()
            val index = tag.toInt()
            val content = contents?.get(index)
            val string = DLAnnouncementDialog.getContentString(content)
            if (string != null) {
                textView.setText(string)
            }
            userSelectItem(index)
        }
    }

    /**
     * Walks the list's rows on screen and highlights the one bound at index; rows bound later
     * take the highlight in getView.
     */
    private fun userSelectItem(index: Int) {
        selectIndex = index
        for (i in 0 until listView.childCount) {
            val childView = listView.getChildAt(i)
            val button = childView.findViewById<Button>(R.id.announcement_content_button_id)
            if (button.getTag(R.id.mosdk_announcement_content_listview_cell_button_id) != index) {
                button.background = DLImageTool.drawableNamed(context!!,
                        "mosdk_announcement_form_content_normal_item_bg")
            } else {
                button.background = DLImageTool.drawableNamed(context!!,
                        "mosdk_announcement_form_content_selected_item_bg")
            }
        }
    }

}
