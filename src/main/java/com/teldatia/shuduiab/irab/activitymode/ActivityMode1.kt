/*
 * Shows a dialog form for one configured activity, with a content image, a reward button, a
 * description panel that can be toggled, and a close button. Every text and URL comes from
 * IRABK.shared().getValue under the mosdk_fw_ca_* keys. Tapping the reward button starts an
 * ActivityRewardHttp request and then, without waiting for the reply, opens the activity URL in
 * HNWLoaderActivity. The desIsAppeared flag is shared by the show and close description buttons so
 * that their toggling stays consistent. Every exit path goes through close(), which re-enables the
 * float window before the form is dismissed.
 */
package com.teldatia.shuduiab.irab.activitymode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.teldatia.shuduiab.irab.HNWLoaderActivity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KBImageLoader
import com.teldatia.shuduiab.irab.KHBaseHttpInterface
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.util.HashMap

/**
 * aArgs is read only at construction, and only the ARG_AUSER and ARG_AGAMEUSER entries are used.
 */
class ActivityMode1(private val mActivity: QWActivity, aArgs: HashMap<String, Any>) : QYForm(mActivity, HWUtil.getStyleIdentifier(mActivity,"CustomDialog")), YQConstants {
    /**
     * These are configuration keys that are passed to IRABK.shared().getValue, not the display
     * text itself.
     */
    private val mosdk_fw_ca_title = "mosdk_fw_ca_title"
    private val mosdk_fw_ca_content_image_url = "mosdk_fw_ca_content_image_url"
    private val mosdk_fw_ca_rewardBtn_title = "mosdk_fw_ca_rewardBtn_title"
    private val mosdk_fw_ca_activity_description_btn_title = "mosdk_fw_ca_activity_description_btn_title"
    private val mosdk_fw_ca_activity_description = "mosdk_fw_ca_activity_description"
    private val mosdk_fw_ca_activity_url = "mosdk_fw_ca_activity_url"
    private val mosdk_fw_ca_activity_id = "mosdk_fw_ca_activity_id"
    private val mosdk_fw_ca_activity_success_tip = "mosdk_fw_ca_activity_success_tip"
    private val mosdk_fw_ca_activity_fail_tip = "mosdk_fw_ca_activity_fail_tip"

    private val mContext: Context = context
    /**
     * A missing key gives null, but a value of any other type makes the cast throw
     * ClassCastException during construction.
     */
    var mUser = aArgs[ARG_AUSER] as LTUser?
    var mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?

    private var desIsAppeared : Boolean = false

    companion object {
        const val TAG = "SnsView"
        const val ARG_ASHARE: String = "arg.sns.share"
        const val ARG_AUSER: String = "arg.sns.user"
        const val ARG_AGAMEUSER: String = "arg.sns.gameuser"
        const val AD_NAME: String = "fbshare"
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each view looked up below must exist in this layout, because casting a null lookup
        // result with "as" throws.
        this.setContentView(R.layout.mosdk_common_activity_mode1_layout)

        val closeActivityBtn = findViewById(R.id.id_mosdk_activity_close_activity_btn) as Button
        closeActivityBtn.setBackground(DLImageTool.drawableNamed(context, "mosdk_common_activity_close_actvity_btn_bg"))
        closeActivityBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                close()
            }
        })

        val platform = IRABK.shared()
        val title = platform.getValue(mosdk_fw_ca_rewardBtn_title)
        val gotoactivityBtn = findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn) as Button
        gotoactivityBtn.setText(title)
        gotoactivityBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val moAppId = platform.getValue("mosdk_morlia_app_id")
                val activityId = platform.getValue(mosdk_fw_ca_activity_id)
                val packagename = mActivity.packageName
                // Both this !! and the mGameUser!! below throw inside the click handler if no user
                // is logged in or no game user was passed in aArgs.
                val user = platform.getUser()!!
                val userid = user.ID

                val ugameuser = mGameUser!!
                val gameroleId = ugameuser.roleId
                val gameuser = mGameUser!!
                val gameserver = gameuser.serverId
                val http = ActivityRewardHttp(mActivity)
                // The listener does nothing, so the reward response has no visible effect in this
                // dialog.
                http.setEventListener(object : KHBaseHttpInterface {
                    override fun onRequestFinish(aRet: Int, aObj: Any?) {

                    }

                    override fun onRequestError(errorcode: ZRError) {

                    }
                })
                // With no app ID configured, no request is sent, but the activity page still
                // opens.
                if (moAppId != null) {
                    http.request(moAppId, activityId, packagename, userid, gameroleId, gameserver)
                }
                val url = platform.getValue(mosdk_fw_ca_activity_url)
                // This runs right after the request is issued, so the page opens whether the
                // request succeeds or fails.
                open(url)
            }
        })

        val descriptionView = findViewById(R.id.id_mosdk_activity_mode1_decription_view) as RelativeLayout
        platform.getValue(mosdk_fw_ca_activity_description_btn_title)
        val description_content = platform.getValue(mosdk_fw_ca_activity_description)
        val description_content_textview = findViewById(R.id.id_mosdk_activity_mode1_description_content_textview) as TextView
        description_content_textview.setText(description_content)
        // The flag is reset on each create, so the first tap on the show button makes the panel
        // visible.
        desIsAppeared = false
        val showDescriptionBtn = findViewById(R.id.id_mosdk_activity_mode1_show_description_btn) as Button
        showDescriptionBtn.setBackground(DLImageTool.drawableNamed(context, "mosdk_common_activity_show_actvity_des_btn_bg"))
        showDescriptionBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                if (desIsAppeared) {
                    descriptionView.visibility = View.GONE
                } else {
                    descriptionView.visibility = View.VISIBLE
                }
                // The flag is flipped after the visibility change so that it matches the state
                // just applied: false becomes VISIBLE and true, then GONE and false.
                desIsAppeared = !desIsAppeared
            }
        })

        val closeDescriptionBtn = findViewById(R.id.id_mosdk_activity_mode1_close_descripyion_btn) as Button
        closeDescriptionBtn.setBackground(DLImageTool.drawableNamed(context, "mosdk_common_activity_close_actvity_des_btn_bg"))
        closeDescriptionBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                descriptionView.visibility = View.GONE
                // The flag is cleared here so that the next tap on the show button shows the panel
                // instead of hiding an already hidden one.
                desIsAppeared = false
            }
        })

        var contentImageView = findViewById(R.id.id_mosdk_activity_mode1_content_image_view) as ImageView
        val kbimagetool = KBImageLoader(activity)
        kbimagetool.eventListener = object : KBImageLoader.imageLoaderEventListener {
            override fun imageLoaderComplete(status: Int, imageBitmap: Bitmap?) {
                // Only status 0 sets the bitmap; any other status leaves the ImageView as it is.
                if (status == 0) contentImageView.setImageBitmap(imageBitmap)
            }
        }
        var imageURL = platform.getValue(mosdk_fw_ca_content_image_url)

        // fall back to a default image when no URL is configured
        imageURL = if (imageURL == null || imageURL.length == 0) {
            "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
        } else {
            imageURL
        }
        kbimagetool.loadImage(imageURL)
    }


    /**
     * This must be set before getIndex is called, or the !! there throws.
     */
    var tableTypes:Array<String>? = null
    /**
     * The tableType argument is ignored; the same configured title is returned for every table
     * type.
     */
    private fun getTitle(tableType: String):String? {
        val platform = IRABK.shared()
        return platform.getValue(mosdk_fw_ca_title)
    }

    /**
     * Returns the index of the first equal entry, or 0 when none matches. For example, with
     * ["a","b"], "b" gives 1 while "c" gives 0, the same result as a match on "a".
     */
    private fun getIndex(type: String): Int {
        var idx = 0
        for (i in tableTypes!!.indices) {
            val table = tableTypes!![i]
            if (table.equals(type)) {
                idx = i
                break
            }
        }
        return idx
    }



    /**
     * The URL travels to HNWLoaderActivity under the "urlforload" extra, and a null uString is
     * stored as null.
     */
    private fun open(uString: String?) {
        val msgIntent = Intent(mActivity.applicationContext, HNWLoaderActivity::class.java)
        val b = Bundle()
        b.putString("urlforload", uString)
        msgIntent.putExtras(b)
        mActivity.startActivity(msgIntent)
    }

    override fun show() {
        super.show()
    }

    /**
     * Back is routed through close() so that the float window is re-enabled exactly as it is with
     * the close button.
     */
    override fun onBackPressed() {
        close()
        return
    }

    fun close() {
        // The float window is re-enabled before the dialog is dismissed.
        IRABK.shared().enableFloatWindowToShow(mActivity)
        this.activity.dismiss()
    }

}
