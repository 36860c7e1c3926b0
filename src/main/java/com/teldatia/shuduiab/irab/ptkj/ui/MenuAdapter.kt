/*
 * Turns a list of MenuCellType entries into RecyclerView rows of three kinds: a user header,
 * content rows with an icon and a localized label, and a close row. getItemViewType maps each
 * entry to a view-type code, getCell inflates the matching layout and holder, and onBindViewHolder
 * fills that holder from the shared context and user. The list, context and user are fixed at
 * construction, so a new list needs a new adapter. Every bound row passes its clicks and position
 * to the listener; the adapter itself takes no action on a click.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

class MenuAdapter(context: Context, listData : List<MenuCellType>, aUser: LTUser, private var adapterListener: MenuAdapterListener ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs both getItemCount and the per-position type lookups, so list indexes are adapter
     * positions.
     */
    private var mData = listData
    private var mContext = context
    // user
    private var mUser = aUser
    /**
     * Returns 0 (userInfor ordinal) for UserInfor, 2 (itemContent ordinal 1 plus 1) for ClosePage
     * and 1 for every other entry, which gives three codes from a two-entry enum.
     */
    override fun getItemViewType(position: Int): Int {
        val type  = mData[position]
        return when (type) {
            MenuCellType.UserInfor -> MenuAdapterCellType.userInfor.ordinal
            MenuCellType.ClosePage -> MenuAdapterCellType.itemContent.ordinal + 1
            else -> MenuAdapterCellType.itemContent.ordinal
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return getCell(parent, viewType)
    }

    /**
     * Must use the same arithmetic as getItemViewType: code 0 inflates the header, code 2 inflates
     * the close row, and any other code falls through to the content layout.
     */
    private fun getCell(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        var cellView : RecyclerView.ViewHolder
        if (viewType == MenuAdapterCellType.userInfor.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.haiwan_menu_header_cell_layout, parent, false)
            cellView = MenuHeaderCell(view)
        } else if (viewType == MenuAdapterCellType.itemContent.ordinal + 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.haiwan_menu_close_cell_layout, parent, false)
            cellView = MenuCloseCell(view)
        } else {
            cellView = MenuCotentCell(LayoutInflater.from(parent.context).inflate(R.layout.haiwan_menu_content_cell_layout, parent, false))
        }
        return cellView
    }
    /**
     * The listener captures the position given at bind time, so a click reports that row's index
     * in mData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.setOnClickListener{ adapterListener.onItemClick(it, position)}
        if (holder is MenuHeaderCell) {
            holder.mAvatarImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_v2_user_avatar_big"))
            // The display name must contain "[" or indexing acInfo[1] throws; for a value like
            // "Ann[123]" the split gives "Ann" and "123]", and dropping the last character leaves
            // "123".
            var acInfo = HWUtil.getDisplayName(mContext, mUser).split("[")
            var utidInfo = acInfo[1].toString().substring(0, acInfo[1].toString().length - 1)
            // With that example the header reads "Welcome, Ann" on one line and "id:JK123" on the
            // next.
            holder.mAccountTextView.text = "Welcome, ".plus(acInfo[0].toString()).plus("\n").plus("id:JK".plus(utidInfo))
            // The user's ID is passed to the localized string as its argument.
            holder.mUserIdTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_user_id", mUser.ID)
        } else if (holder is MenuCotentCell) {
            val type = mData[position]
            // Stores which entry this row shows, so code holding the holder can read it back.
            holder.mCellType = type
            // Each case sets an icon by asset name and a localized label; ChangeByPhone and
            // ChangeByEmail reuse the bind icons. UserInfor and ClosePage map to other view types,
            // so they never reach this branch.
            when (type) {
                MenuCellType.ModifyPassword -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_find_pw"))
                holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_modify_pw_text")}
                MenuCellType.BindByPhone -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_bind_phone"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_bind_phone_text")}
                MenuCellType.BindByEmail -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_bind_email"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_bind_email_text")}
                MenuCellType.ChangeByPhone -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_bind_phone"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_bind_email_text_change")}
                MenuCellType.ChangeByEmail -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_bind_email"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_bind_email_text_phone_change")}
                MenuCellType.CustomService -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_connect_us"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_custom_service_text")}
                MenuCellType.Faqs -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_faq"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_faqs_text")}
                MenuCellType.UserActivity -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_activity"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_menu_cell_activity_text")}
                MenuCellType.ChangeUser -> {holder.mLeftImageView.setImageBitmap(DLImageTool.bitmapNamed(mContext, "dl_user_center_cange_account_tip"))
                    holder.mContentTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_platform_str_account_manager_sw_account_btn_title")}
                else -> {}
            }
        } else if (holder is MenuCloseCell) {
            holder.mCloseTextView.text = HWUtil.getLocalizedString(mContext, "mosdk_ui_v2_close_text")
        }
    }
    /**
     * The header and close entries count as ordinary rows, so the total is simply the list size.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Holds the avatar, greeting and ID views for the UserInfor row.
     */
    class MenuHeaderCell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mAvatarImageView: ImageView
        var mAccountTextView: TextView
        var mUserIdTextView: TextView
        init {
            mAvatarImageView = itemView.findViewById(R.id.haiwan_cell_avatar_imageview)
            mAccountTextView = itemView.findViewById(R.id.haiwan_cell_user_account_textview)
            mUserIdTextView = itemView.findViewById(R.id.haiwan_cell_user_id_textview)
            // Setting the color first gives the view a background drawable; alpha 153 of 255 then
            // makes that black about 60 percent opaque.
            itemView.setBackgroundColor(Color.rgb(0, 0, 0))
            itemView.background.alpha = 153
        }
    }
    /**
     * Holder shared by all content entries; mCellType is lateinit, so reading it before
     * onBindViewHolder sets it throws.
     */
    class MenuCotentCell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mLeftImageView: ImageView = itemView.findViewById(R.id.haiwan_cell_left_imageview)
        var mContentTextView: TextView = itemView.findViewById(R.id.haiwan_cell_content_textview)
        var mRightImageView: ImageView = itemView.findViewById(R.id.haiwan_cell_right_imageview)
        lateinit var mCellType: MenuCellType
    }
    /**
     * Holds only the label of the ClosePage row, which onBindViewHolder fills with the localized
     * close text.
     */
    class MenuCloseCell(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        var mCloseTextView: TextView

        init {
            mCloseTextView = itemView.findViewById(R.id.hawan_menu_cell_close_textview)
        }
    }
}
