/*
 * Shows a promotional activity dialog with a title, a remotely loaded image, a close button and a
 * go button. The two constructors fill the same fields. The map-based one reads the title, image,
 * button label, link and activity id from IRABK configuration keys for the requested layout type,
 * while the other takes them as arguments. onCreate builds the views. Tapping go sends a reward
 * request with the app id, package name, current user id, role and server, then opens the link in
 * HNWLoaderActivity without waiting for the reply.
 */
package com.teldatia.shuduiab.irab

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.teldatia.shuduiab.irab.facebook.KMActivityRewardHttp
import com.teldatia.shuduiab.irab.facebook.Share
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

class DLActivityDialog : QYForm {
    /**
     * 活动标题
     */
    private var title: String? = null
    /**
     * 活动图片链接
     */
    private var contentimageUrl: String? = null
    /**
     * 活动按钮名字
     */
    private var goBTN_title: String? = null
    /**
     * 活动跳转链接
     */
    private var ok_link: String? = null
    /**
     * 角色id
     */
    private var gameRole: String? = null
    /**
     * 服务器id
     */
    private var serverID: String? = null
    /**
     * 活动id
     */
    private var activityId: String? = null
    /**
     * 分享
     */
    private var mShare: Share? = null
    /**
     * 当前配置用户
     */
    private var mUser: LTUser? = null
    /**
     * 当前配置区服
     */
    private var mGameUser: TQGameUser? = null

    /**
     * The map must hold a TQGameUser under ARG_AGAMEUSER, or the !! below throws
     * NullPointerException; a value of the wrong type throws ClassCastException at its cast. A
     * missing or unknown layout type leaves the title, image, label, link and activity id null.
     */
    constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>) : super(aActivity, R.style.mosdk_style_update_tipDialog) {
        // 将当前Activity 指定
        activity = aActivity
        mShare = aArgs[ARG_ASHARE] as Share?
        mUser = aArgs[ARG_AUSER] as LTUser?
        mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?
        val zrk = IRABK.shared()
        // 活动排版
        when (aArgs[ARG_Activity_type] as String?) {
            // The model2 and model3 branches read the same five settings and differ only in the
            // key segment.
            Activity_type_model2 -> {
                title = zrk.getValue("mosdk_model_model2_title")
                contentimageUrl = zrk.getValue("mosdk_model_model2_image")
                goBTN_title = zrk.getValue("mosdk_model_model2_buttonword")
                ok_link = zrk.getValue("mosdk_model_model2_link")
                activityId = zrk.getValue("mosdk_model_model2_activityId")

            }
            Activity_type_model3 -> {
                title = zrk.getValue("mosdk_model_model3_title")
                contentimageUrl = zrk.getValue("mosdk_model_model3_image")
                goBTN_title = zrk.getValue("mosdk_model_model3_buttonword")
                ok_link = zrk.getValue("mosdk_model_model3_link")
                activityId = zrk.getValue("mosdk_model_model3_activityId")
            }
        }

        //传过来的当前游戏角色，服务器id
        serverID = mGameUser!!.serverId
        gameRole = mGameUser!!.roleId
    }

    /**
     * Fields come straight from the caller here, so mShare, mUser and mGameUser stay null.
     */
    constructor(activity: QWActivity, title: String?, contentimageUrl: String?, goBTN_title: String?,
                ok_link: String?, gameRole: String, serverid: String, activityId: String?) : super(activity, R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
        this.title = title
        this.contentimageUrl = contentimageUrl
        this.goBTN_title = goBTN_title
        this.ok_link = ok_link
        this.gameRole = gameRole
        serverID = serverid
        this.activityId = activityId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_activity_form_layout)
        // Each decorative image and the close background is applied only when its view exists in
        // the layout, so missing ones are skipped.
        val cusTitleImage = findViewById<ImageView>(R.id.mosdk_activity_two_dot_image_0)
        if (cusTitleImage != null) {
            cusTitleImage.setImageDrawable(DLImageTool.drawableNamed(activity, "mosdk_activity_two_bg_image"))
        }
        val image0 = findViewById<ImageView>(R.id.mosdk_activity_two_dot_image_1)
        if (image0 != null) {
            image0.setImageDrawable(DLImageTool.drawableNamed(activity, "mosdk_activity_two_dot_image"))
        }
        val image1 = findViewById<ImageView>(R.id.mosdk_activity_two_dot_image_2)
        if (image1 != null) {
            image1.setImageDrawable(DLImageTool.drawableNamed(activity, "mosdk_activity_two_dot_image"))
        }
        val closebtnbg = DLImageTool.drawableNamed(activity,
                "mosdk_activity_two_close_btn_bg")
        val closebtn = findViewById<Button>(R.id.mosdk_id_activity_model2_close_btn)
        if (closebtn != null) {
            closebtn.background = closebtnbg
        }
        val titleTV = findViewById<TextView>(R.id.mosdk_id_activity_model2_title)
        // The title, close, content and go views are used without null checks, so the layout must
        // contain all four.
        titleTV.text = title

        val closeButton = findViewById<Button>(R.id.mosdk_id_activity_model2_close_btn)



        // - action

        closeButton.setOnClickListener(View.OnClickListener { this@DLActivityDialog.dismiss() })
        val contentImageView = findViewById<ImageView>(R.id.mosdk_id_activity_model2_content_imageview)
        val loader = KBImageLoader(activity)
        loader.setEventListener(object : KBImageLoader.imageLoaderEventListener {
            override fun imageLoaderComplete(status: Int, bitmap: Bitmap?) {
                // Only status 0 shows the bitmap; any other status leaves the content image empty.
                if (status == 0) {
                    contentImageView.setImageBitmap(bitmap)
                }
            }
        })
        loader.loadImage(contentimageUrl)
        val zrk = IRABK.shared()
        // 前往按钮
        val goBTN = findViewById<Button>(R.id.mosdk_id_activity_model2_go_btn)
        goBTN.text = goBTN_title
        // Both request callbacks are empty and open runs straight after request, so the link opens
        // whatever the request's outcome. getUser()!! and appid!! throw if IRABK has no current
        // user or app id.
        goBTN.setOnClickListener(View.OnClickListener {
            val appid = zrk.getValue("mosdk_morlia_app_id")
            val packName = activity.packageName
            // The user id comes from IRABK's current user, not from mUser.
            val uid = zrk.getUser()!!.ID
            val roleId = gameRole
            val serverId = serverID
            val httpRequest = KMActivityRewardHttp(activity)
            httpRequest.setEventListener(object : KHBaseHttpInterface {
                override fun onRequestFinish(aRet: Int, aObj: Any?) {

                }

                override fun onRequestError(errorcode: ZRError) {

                }
            })
            httpRequest.request(appid!!, activityId, packName, uid, roleId, serverId)
            open(ok_link)
        })
    }

    // 打开活动链接
    private fun open(url: String?) {
        // The link goes to HNWLoaderActivity under the extra key "urlforload", even when it is
        // null.
        val appIntent = Intent(activity.applicationContext, HNWLoaderActivity::class.java)
        val bundle = Bundle()
        bundle.putString("urlforload", url)
        appIntent.putExtras(bundle)
        activity.startActivity(appIntent)

    }

    /**
     * The ARG keys are the map keys the map-based constructor reads. The two Activity_type values
     * choose which configuration key set it uses.
     */
    companion object {
        /**
         * 分享对象
         */
        const val ARG_ASHARE = "arg.sns.share"
        /**
         * 当前配置用户
         */
        const val ARG_AUSER = "arg.sns.user"
        /**
         * 当前配置区服
         */
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        /**
         * 活动类型
         */
        const val ARG_Activity_type = "arg.sns.ARG_Activity_type"
        const val Activity_type_model2 = "Activity_type_model2"
        const val Activity_type_model3 = "Activity_type_model3"
    }
}
