/*
 * A ListView adapter over the plugin's stored users. It keeps no copy of its own, so every count
 * and item is read from Plugin on each call. getView fills a cell with a reformatted name, an icon
 * chosen by account kind, and a delete button tagged with its row position. Tapping the name
 * reports selectItem. Tapping delete runs onClick, which removes and saves the user, refreshes the
 * list, then reports deletedItem.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.ptkj.Plugin
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

internal class DLUsersAdapter(
    private val listView: ListView,
    private val listener: UsersAdapterListener?,
    context: Context
) : BaseAdapter(), View.OnClickListener {
    /**
     * Kept for saveUsers in onClick, while getView uses the parent's context instead.
     */
    private val context: Context = context

    interface UsersAdapterListener {
        fun selectItem(item: Int, selectUser: LTUser?)
        fun deletedItem(item: Int, deletedUser: LTUser?)
    }

    override fun getCount(): Int {
        val plugin = Plugin.instance()!!
        return plugin.getUsersCount()
    }

    /**
     * aPosition must be below getUsersCount, because a null user throws.
     */
    override fun getItem(aPosition: Int): Any? {
        val plugin = Plugin.instance()!!
        val u = plugin.getUserAt(aPosition)
        return u!!
    }

    override fun getItemId(aPosition: Int): Long {
        val plugin = Plugin.instance()!!
        val u: LTUser? = plugin.getUserAt(aPosition)
        // The row id is the user's ID.
        return u!!.ID.toLong()
    }

    override fun getView(aPosition: Int, aConvertView: View?, aParent: ViewGroup): View {
        val context: Context = aParent.getContext()

        var convertView = aConvertView
        // Recycled cells are reused, so every listener and tag below is set again on each bind.
        if (convertView == null) {

            val inflater = LayoutInflater.from(context)
            convertView = inflater.inflate(
                R.layout.mosdk_login_form_logged_users_listview_cell_layout,
                null
            )
        }
        val u = this.getItem(aPosition) as LTUser
        val textView = convertView!!.findViewById<View>(R.id.mosdk_login_form_logged_users_listview_cell_textview) as TextView

        // 显示名格式为 "名称[ID]"，转换为 "名称id:JKID"
        val nameParts = HWUtil.getDisplayName(context, u).split("[")
        // The display name must contain "[". For example, "Tom[42]" splits into "Tom" and "42]",
        // and the closing bracket is dropped, giving "Tomid:JK42".
        val idPart = nameParts[1]
        textView.text = nameParts[0] + "id:JK" + idPart.substring(0, idPart.length - 1)
        textView.setOnClickListener{
            listener?.selectItem(aPosition, u)
        }

        val tip = convertView.findViewById<View>(R.id.mosdk_login_form_logged_users_listview_cell_tip_image) as ImageView

        // Guest and plain accounts get the avatar. Quick accounts get the Facebook tip if bound,
        // otherwise the Google tip if Google.
        if (u.isGuestAccount()) {
            val drawable = DLImageTool.bitmapNamed(context, "mosdk_login_form_logged_user_avatar")
            tip.setImageBitmap(drawable)
        } else if (u.isQuickAccount()) {
            if (u.isFacebookBound()) {
                val drawable = DLImageTool.bitmapNamed(
                    context,
                    "mosdk_login_form_facebook_tip"
                )
                tip.setImageBitmap(drawable)
            } else if (u.isGoogleAccount()) {
                val drawable = DLImageTool.bitmapNamed(
                    context,
                    "mosdk_login_form_google_tip"
                )
                tip.setImageBitmap(drawable)
            }
        } else {
            val drawable = DLImageTool.bitmapNamed(context, "mosdk_login_form_logged_user_avatar")
            tip.setImageBitmap(drawable)
        }

        val button: ImageButton = convertView.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user)
        button.setBackground(DLImageTool.drawableNamed(context, "mosdk_login_form_delete_logged_user"))
        // The position tag lets the single shared onClick know which row was tapped.
        button.setTag(aPosition)
        button.setOnClickListener(this)

        return convertView
    }

    override fun onClick(v: View) {
        // The tag is read back through its string form, so it must hold an integer.
        val index = v.getTag().toString().toInt()

        val u = this.getItem(index) as LTUser

        val plugin = Plugin.instance()!!

        // The user is removed by ID and then saved, so the deletion persists. notifyDataSetChanged
        // then re-reads the shortened list from the plugin.
        plugin.removeUser(u.ID)


        plugin.saveUsers(context)
        this.notifyDataSetChanged()

        // The index is the position before removal, and the rows after it have already shifted up
        // by one.
        listener?.deletedItem(index, u)
    }
}
