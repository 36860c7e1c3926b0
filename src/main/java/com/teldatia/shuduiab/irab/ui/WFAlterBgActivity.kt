/*
 * Shows one popup over a background layout, chosen by the "altertype" intent extra: an
 * announcement dialog, a tip alert built from IRABK values, or an update dialog. Only the update
 * case blocks the back key, through mIsBackBlocked, which onKeyDown checks. An unknown or missing
 * type shows just the background.
 */
package com.teldatia.shuduiab.irab.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import com.teldatia.shuduiab.irab.DLAnnouncementDialog
import com.teldatia.shuduiab.irab.DLTipDialog
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R

class WFAlterBgActivity : Activity() {
    /**
     * Stays false except in the update case, so only there does onKeyDown swallow back presses
     * delivered to this activity.
     */
    private var mIsBackBlocked = false

    /**
     * 根据 altertype 展示运营窗口，包括 公告、提示、更新。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_activity_alter_background)

        val alterType = intent.getStringExtra("altertype")
        if ("announcement" == alterType) {
            val dlg = DLAnnouncementDialog(this)
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        } else if ("tips" == alterType) {
            val irabk = IRABK.shared()
            val title = irabk.getValue("mosdk_tip_logic_title")
            val message = irabk.getValue("mosdk_tip_logic_content")
            val ok = irabk.getValue("mosdk_tip_logic_ok_btn_title")
            val cancel = irabk.getValue("mosdk_tip_logic_cancle_btn_title")
            val link = irabk.getValue("mosdk_tip_logic_link")

            val builder = AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(ok) { di, i ->
                        if (link != null && link.length != 0) {
                            HWUtil.openURL(this@WFAlterBgActivity, link)
                        }
                    }
                    .setNegativeButton(cancel) { di, i -> finish() }
            val alert = builder.create()
            alert.setCanceledOnTouchOutside(false)
            alert.show()
        } else if ("update" == alterType) {
            // Set before the update dialog is shown so back presses reaching this activity are
            // swallowed for the rest of its life.
            mIsBackBlocked = true
            val irabk = IRABK.shared()
            val title = irabk.getValue("mosdk_tip_logic_title")
            val message = irabk.getValue("mosdk_tip_logic_content")
            val ok = irabk.getValue("mosdk_tip_logic_ok_btn_title")
            val link = irabk.getValue("mosdk_tip_logic_link")

            // Unlike the tips case, no cancel title is read, and the dialog is built from the
            // title, message, OK title and link.
            val dlg = DLTipDialog(this, title, message, ok, link)
            dlg.show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsBackBlocked) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
