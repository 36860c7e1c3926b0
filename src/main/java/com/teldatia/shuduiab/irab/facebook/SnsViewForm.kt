/*
 * Builds a tabbed dialog whose tabs come from the comma-separated config value
 * mosdk_activity_type, or from like,share,invite,model1 when that value is empty. show() calls
 * initUI, which adds one header button per type and then calls changeTab(0). While actData is
 * still empty, changeTab first fetches activity data and is re-entered from the response. Once
 * data exists, it dispatches to createLike, createShare, createInvite or createModel1 by the tab's
 * type string. Each of these builds its scroll content once, caches it in contentTab at the tab's
 * index, hides the other tabs and rebuilds the footer with an action button and an explanation
 * button. The form also receives share and invite results from mShare, and ad info and file
 * callbacks, which fill adButton through flushImage.
 */
package com.teldatia.shuduiab.irab.facebook

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.facebook.FacebookException
import com.teldatia.shuduiab.irab.HNWLoaderActivity
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.KBImageLoader
import com.teldatia.shuduiab.irab.KHBaseHttpInterface
import com.teldatia.shuduiab.irab.KHTransfer
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.TQGameUser
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.ZRError
import com.teldatia.shuduiab.irab.ptkj.ui.BindFrom
import com.teldatia.shuduiab.irab.ptkj.ui.FormContentType
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.sc.MOAdInfo
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

import java.io.File

/**
 * FB SNS 视图界面
 */
class SnsViewForm(aActivity: QWActivity, aArgs: HashMap<String, Any?>) : QYForm(aActivity, R.style.CustomDialog), YQConstants, MOFacebookListener, KHTransfer.AdListener, KHTransfer.StateListener {
    /**
     * The ARG_* keys are the entries init reads from the argument map. AD_NAME is the name onStop
     * passes to adInfoCancel.
     */
    companion object {
        const val ARG_AUSER = "arg.sns.user"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        const val ARG_ASHARE = "arg.sns.share"

        const val TAG = "SnsView"
        const val AD_NAME = "fbshare"
    }

    /**
     * Comes from the argument map. init registers this form as its listener, so the share and
     * invite outcomes arrive in the onShare* and onInvite* overrides.
     */
    private val mShare: Share?
    private val mContext: Context
    internal val mActivity: QWActivity

    var mUser: LTUser? = null
    var mGameUser: TQGameUser? = null

    /**
     * Starts as the value cached under keyRed. Each of createLike, createShare and createInvite
     * passes it to checkRed with its own key; when the check fails, that key is stored under
     * keyRed and redVal is read back.
     */
    private var redVal: Int = MOFacebookCache.getCache(aActivity, MOFacebookCache.keyRed)
    /**
     * Header buttons in tab order. Index i here lines up with tableTypes[i], tableTitles[i] and
     * contentTab[i].
     */
    var fbTab: MutableList<Button> = ArrayList()
    /**
     * Holds the raw type strings, not the localized titles. changeTab dispatches on these.
     */
    var tableTitles: MutableList<String> = ArrayList()
    /**
     * Server activity data keyed by string: "1" supplies fblikeOpen and "3" supplies the invite
     * num, max and reward rows. An empty map is what makes changeTab request data before building
     * anything.
     */
    var actData: HashMap<String, FacebookActivityData> = HashMap()
    /**
     * One slot per tab, null until that tab's create method first builds its ScrollView. Later
     * visits only make the cached view visible again.
     */
    var contentTab: MutableList<ScrollView?> = ArrayList()
    private var contentLayout: RelativeLayout? = null
    private var footerLayout: RelativeLayout? = null
    private var fbMainContent: RelativeLayout? = null
    private var fbClose: ImageView? = null

    private val metrics: DisplayMetrics
    private var mSnsView: View? = null

    /**
     * A configured tab gets a title and content only when its entry equals one of these strings
     * exactly, including the spelling "model1".
     */
    private val activity_like_type_str = "like"
    private val activity_share_type_str = "share"
    private val activity_invite_type_str = "invite"
    private val activity_mode1_type_str = "model1"

    /**
     * Set from actData["1"] each time requestActivityData gets a response.
     */
    private var fblikeOpen: Int = 0

    /**
     * Loaded from actData["3"] only when the invite content is first built. createInvite formats
     * the footer progress label from them on every visit.
     */
    private var mInviteNum: Int = 0
    private var mInviteMax: Int = 0

    /**
     * Sent as the last argument of the like request in createLike.
     */
    internal var mLikeCount: Int = 0
    private var mIsObjectLiked: Boolean = false

    /**
     * Set by initUI. getIndex dereferences it with !!, so the create methods must not run before
     * initUI.
     */
    var tableTypes: Array<String>? = null

    //like share控制
    private var adButton: ImageButton? = null
    /**
     * Together with adButton, this points at the views of whichever share or model1 content was
     * built last. adInfo and flushImage act on those views only once they exist.
     */
    private var ivIcon: ImageView? = null
    var likeNumTab: MutableList<String> = ArrayList()

    /**
     * The description overlay currently attached to fbMainContent, or null when none is shown.
     */
    private var mDesView: RelativeLayout? = null

    //上拉标签
    private val scrollArrowImg: ImageView? = null
    var likeDataTab: List<RelativeLayout> = ArrayList()

    /**
     * The ad image file, taken either from the cache in adInfo or from a finished download in
     * requested.
     */
    private var file: File? = null
    /**
     * The last ad info received. requested checks downloads against its digest, onAdPressed opens
     * its link and onStop cancels the download of its image.
     */
    private var info: MOAdInfo? = null

    /**
     * The cast plus the !! on the next line mean the argument map must hold a Share under
     * ARG_ASHARE, or construction throws. User and game user may be null here, but the network
     * requests later dereference both with !!.
     */
    init {
        this.metrics = aActivity.resources.displayMetrics
        this.mActivity = aActivity
        this.mContext = this.context
        this.mShare = aArgs[ARG_ASHARE] as Share?
        this.mShare!!.setFacebookSnsListener(this)
        this.mUser = aArgs[ARG_AUSER] as LTUser?
        this.mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?
    }

    /**
     * Cancels the pending ad-info request registered under AD_NAME. If ad info already arrived, it
     * also cancels the download of that info's image.
     */
    override fun onStop() {
        super.onStop()
        val transfer = IRABK.shared().transfer
        transfer.adInfoCancel(AD_NAME)
        this.info?.let {
            transfer.dldCancel(it.image)
        }
    }

    /**
     * Maps a type string to its localized config title. A type outside the four known ones returns
     * null, so its header button shows no text. For model1, an empty or missing title falls back
     * to the literal "model1".
     */
    private fun getTitle(tableType: String): String? {
        val bk = IRABK.shared()
        var titleStr: String? = null
        if (activity_like_type_str == tableType) {
            titleStr = bk.getValue("mosdk_facebook_t_like")
        } else if (activity_share_type_str == tableType) {
            titleStr = bk.getValue("mosdk_facebook_t_share")
        } else if (activity_invite_type_str == tableType) {
            titleStr = bk.getValue("mosdk_facebook_t_invite")
        } else if (activity_mode1_type_str == tableType) {
            titleStr = bk.getValue("mosdk_model_model1_title")
            if(titleStr == null || titleStr.isEmpty()){
                titleStr = activity_mode1_type_str
            }
        }
        return titleStr
    }

    /**
     * Linear search returning the first position of type in tableTypes, or 0 when absent.
     * changeTab only dispatches on strings taken from tableTitles, which mirrors tableTypes, so
     * the create methods always find their own index.
     */
    private fun getIndex(type: String): Int {
        var index = 0
        for (i in this.tableTypes!!.indices) {
            if (this.tableTypes!![i] == type) {
                index = i
                break
            }
        }
        return index
    }


    /**
     * Inflates the form, builds the header buttons and stores the content and footer containers.
     * It then selects tab 0. show() calls it after super.show().
     */
    fun initUI() {
        val bk = IRABK.shared()

        this.setContentView(R.layout.mosdk_facebook_form)

        fbMainContent = this.findViewById<View>(R.id.mosdk_facebook_maincontent) as RelativeLayout
        fbMainContent!!.background = DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activity_bg")

        //内容分类
        var dim = 0
        // Entries are not trimmed, so a config of "like, share" yields " share". That entry
        // matches no type, and its tab gets a null title and no content.
        var d = "like,share,invite,model1"
        var configStr = bk.getValue("mosdk_activity_type")

        if (!(configStr == null || configStr.isEmpty())) {
            d = configStr
        }

        tableTypes = d.split(",").toTypedArray()
        val len = tableTypes!!.size

        if (tableTitles.isNotEmpty()) {
            tableTitles.clear()
        }

        val headBar = this.findViewById<View>(R.id.mosdk_facebook_header) as RelativeLayout

        // Splits 298 dp evenly across the tabs. With 4 tabs, each button is 74.5 dp. Buttons after
        // the first get 5 dp more width and a -5 dp left margin, so each overlaps its left
        // neighbour by 5 dp while its right edge stays in place.
        val marginWidth = 298f / len

        for (i in 0..len - 1) {

            val k = tableTypes!![i]
            tableTitles.add(i, k)
            val title = getTitle(k)
            val btn = Button(mActivity)
            // Each button needs a real view id, because the next button's RIGHT_OF rule refers to
            // it.
            btn.id = getViewCustomId()
            btn.textSize = 15f
            // The lambda captures this loop's i, so each button reselects its own tab.
            btn.setOnClickListener { changeTab(i) }
            btn.setPadding(1, 1, 1, 1)
            btn.text = title

            dim = 0

            if (i != 0) {
                //除了第一个居左右有5个间距
                dim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics).toInt()
            }

            val marginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, metrics).toInt()
            val params = RelativeLayout.LayoutParams(HWUtil.dip2px(mActivity, marginWidth) + dim, RelativeLayout.LayoutParams.MATCH_PARENT)

            // Only the first button is anchored to the parent. Every later one, including the
            // last, is placed right of its predecessor with the same rule and negative margin.
            if (i == 0) {  //第一个
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            } else if (i == len - 1) { //最后一个
                params.addRule(RelativeLayout.RIGHT_OF, fbTab[i - 1].id)
                params.leftMargin = -dim
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, fbTab[i - 1].id)
                params.leftMargin = -dim
            }
            headBar.addView(btn, params)
            // fbTab and contentTab grow in step; the content slot stays null until its tab is
            // first built.
            fbTab.add(i, btn)
            contentTab.add(i, null)
        }

        fbClose = this@SnsViewForm.findViewById<View>(R.id.mosdk_facebook_close) as ImageView
        fbClose!!.setImageDrawable(DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activity_close_bg_b"))
        // close() dismisses the form's activity.
        fbClose!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The close button and the back key both re-enable the floating window.
                IRABK.shared().enableFloatWindowToShow(mActivity)
                this@SnsViewForm.close()
            }
        })

        val content = this.findViewById<View>(R.id.mosdk_facebook_content) as RelativeLayout
        content.background = DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activty_content_bg")
        //底部
        val footer = this.findViewById<View>(R.id.mosdk_facebook_bottom_content) as RelativeLayout

        //内容赋值
        this.contentLayout = content
        this.footerLayout = footer

        changeTab(0)
    }

    /**
     * View.generateViewId is used only on API levels above JELLY_BEAN_MR1. Older levels use
     * HWUtil's generator.
     */
    private fun getViewCustomId(): Int {
        val apiLevel = Build.VERSION.SDK_INT
        return if (apiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View.generateViewId()
        } else {
            HWUtil.generateViewId()
        }
    }

    /**
     * Ignores null info. Otherwise it stores the info and, if the ad button exists, applies its
     * background colour and description. It then looks for a cached file by digest: a missing
     * file, a nonexistent path or a directory starts a download with this form as listener, whose
     * result arrives in requested. A usable cached file goes straight to flushImage.
     */
    override fun adInfo(aActivity: Activity?, aInfo: MOAdInfo?) {
        if (aInfo == null) {
            return
        }
        this.info = aInfo
        this.adButton?.run {
            this.setBackgroundColor(aInfo.backgroundColor)
            this.contentDescription = aInfo.desc
        }
        val cached = KHTransfer.getFile(aActivity, 63, "", aInfo.digest)
        if (cached == null || !cached.exists() || cached.isDirectory) {
            IRABK.shared().transfer.dld(aActivity, aInfo.image, 127, this)
        } else {
            this.file = cached
            flushImage()
        }
    }

    /**
     * A null file is ignored. A non-null digest that differs from info.digest deletes the file and
     * stops, while a null digest is accepted. info is dereferenced with !!, so this must follow
     * adInfo.
     */
    override fun requested(context: Context?, url: String?, f: File?, digest: String?) {
        if (f == null) {
            return
        }
        val info = this.info!!
        if (digest != null && digest != info.digest) {
            f.delete()
            return
        }
        this.file = f
        flushImage()
    }

    /**
     * Does nothing if there is no file, no ad button yet, or the file cannot be decoded. On
     * success it hides the loading icon. ivIcon is assigned in the same create methods as
     * adButton, so a non-null button implies a non-null icon.
     */
    private fun flushImage() {
        this.file?.let {
            val btn = this.adButton
            if (btn != null) {
                val bmp = BitmapFactory.decodeFile(it.absolutePath)
                if (bmp != null) {
                    btn.setImageBitmap(bmp)
                    this.ivIcon!!.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Does nothing until ad info has arrived, or when its link is null or empty.
     */
    fun onAdPressed() {
        val info = this.info ?: return
        val url = info.link
        if (url != null && url.isNotEmpty()) {
            HWUtil.openURL(this.activity, url)
        }
    }


    //从网络获取活动的基本数据
    private fun requestActivityData(index: Int) {
        // On success the response map replaces actData, and key "1" must exist because of the !!.
        // changeTab(index) then runs again and, now that actData is non-empty, builds the tab. On
        // error nothing is built, actData stays empty and the next tab click requests again.
        val client = FacebookActivityHttp(mActivity)
        client.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                actData = aObj as HashMap<String, FacebookActivityData>
                val likeObj = actData["1"]
                fblikeOpen = likeObj!!.fblikeOpen
                changeTab(index)
            }

            override fun onRequestError(error: ZRError?) {
            }
        })

        // mUser and mGameUser must both be non-null when data is requested.
        client.request(mUser!!.ID, mUser!!.name, mGameUser!!)
    }

    /**
     * Restyles every header button on each call: the chosen index gets the selected drawable and a
     * dark red text, all others the normal drawable and a light text.
     */
    private fun changeTab(index: Int) {
        //用来改变当前点击的Button边框

        for (i in fbTab.indices) {
            if (i != index) {
                fbTab[i].setBackground(getNormalItemBackGround(i))
                fbTab[i].setTextColor(Color.rgb(0xd3, 0xc6, 0xb7))
            } else {
                fbTab[i].setBackground(getSelectedItemBackGround(i))
                fbTab[i].setTextColor(Color.rgb(0x88, 0x18, 0x08))
            }
        }

        // An empty actData stands for data not loaded yet. The request's callback calls back into
        // changeTab with the same index.
        if (actData.size == 0) {
            requestActivityData(index)
        } else {
            // Dispatches on the raw type string at this position. An unknown type builds nothing.
            val curSelect = tableTitles[index]

            if (activity_like_type_str == curSelect) {
                createLike()
            } else if (activity_share_type_str == curSelect) {
                createShare()
            } else if (activity_invite_type_str == curSelect) {
                createInvite()
            } else if (activity_mode1_type_str == curSelect) {
                createModel1()
            }
        }
    }


    /**
     * The drawable name encodes the tab count and the index. With 3 tabs, index 1 looks up
     * "dmsdk_facebook_itent_selected_3_1". The !! means a tab count with no matching drawables
     * throws.
     */
    private fun getSelectedItemBackGround(index: Int): Drawable {
        val len = this.tableTitles.size
        return HWUtil.getDrawable(this.context, "dmsdk_facebook_itent_selected_" + len + "_" + index)!!
    }

    /**
     * Same naming scheme as the selected drawable, with "normal" in place of "selected".
     */
    private fun getNormalItemBackGround(index: Int): Drawable {
        val len = this.tableTitles.size
        return HWUtil.getDrawable(this.context, "dmsdk_facebook_itent_normal_" + len + "_" + index)!!
    }


    //隐藏当前tab以外的内容
    private fun hideContent(index: Int) {
        for (i in contentTab.indices) {
            if (i != index) {
                contentTab[i]?.visibility = View.INVISIBLE
            }
        }
    }

    private fun showArrow() {
    }

    private fun hideArrow() {
        if (scrollArrowImg != null) {
            scrollArrowImg.visibility = View.INVISIBLE
        }
    }

    /**
     * Removes any previous overlay first, so at most one is attached. The overlay is 315 x 229 dp.
     * A tap on its background or its close image removes it. The empty listener on the text
     * consumes taps there, so tapping the text leaves the overlay open.
     */
    private fun showDes(des: String?) {

        //提示框的大小
        closeDes()
        val w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315f, metrics).toInt()
        val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 229f, metrics).toInt()
        val rlp = RelativeLayout.LayoutParams(w, h)
        mDesView = LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_des, null) as RelativeLayout

        //背景图
        val bg = mDesView!!.findViewById<View>(R.id.mosdk_facebook_des_frame) as RelativeLayout
        bg.background = DLImageTool.drawableNamed(this.context, "dmsdk_facebook_des_content_bg")

        val close = mDesView!!.findViewById<View>(R.id.mosdk_facebook_des_close) as ImageView
        close.setImageDrawable(DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activty_close_des_btn_bg"))

        mDesView!!.layoutParams = rlp
        val tv = mDesView!!.findViewById<View>(R.id.mosdk_facebook_des_content) as TextView
        tv.text = des
        //close btn 点击事件
        close.setOnClickListener { closeDes() }

        //窗口背景  点击事件
        mDesView!!.setOnClickListener { closeDes() }

        //内容区域  点击事件
        tv.setOnClickListener { }

        fbMainContent!!.addView(mDesView)
    }

    /**
     * Safe to call repeatedly: with no overlay it does nothing, and after removal the field is
     * null again.
     */
    private fun closeDes() {
        if (mDesView != null) {
            fbMainContent!!.removeView(mDesView)
            mDesView = null
        }
    }

    /**
     * Picks the description text by type. Any type other than the four listed falls back to the
     * invite text. model1 uses a fixed placeholder when its config text is empty.
     */
    private fun createExplanation(type: String): TextView {
        val bk = IRABK.shared()
        val title = bk.getValue("mosdk_facebook_t_act_desc")
        val defaultDes = bk.getValue("mosdk_fb_activity_desc_" + type)
        var des: String?
        when (type) {
            "like" -> des = bk.getValue("mosdk_facebook_txt_act_desc_like")
            "share" -> des = bk.getValue("mosdk_facebook_txt_act_desc_share")
            "invite" -> des = bk.getValue("mosdk_facebook_txt_act_desc_invite")
            "model1" -> {
                des = bk.getValue("mosdk_model_model1_describe")
                if (des == null || des.isEmpty()) {
                    des = "medel1描述文字"
                }
            }
            else -> des = bk.getValue("mosdk_facebook_txt_act_desc_invite")
        }

        // The 30 dp size set here is replaced below: the button ends up 20 x 20 dp, vertically
        // centred, at the end edge with a 10 dp end margin.
        val w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        val rlp = RelativeLayout.LayoutParams(w, h)
        rlp.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).toInt()
        rlp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        rlp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        rlp.addRule(RelativeLayout.CENTER_VERTICAL)
        rlp.addRule(RelativeLayout.ALIGN_PARENT_END)
        val showDesBtn = Button(mActivity)
        showDesBtn.background = DLImageTool.drawableNamed(mActivity.applicationContext, "dmsdk_facebook_activity_show_des_btn_bg")
        showDesBtn.layoutParams = rlp
        // The click captures des as chosen above and opens the description overlay with it.
        showDesBtn.setOnClickListener { showDes(des) }
        return showDesBtn
    }

    //赞
    private fun createLike() {

        // Shows the like tab: it updates the red cache, shows or builds the content, then rebuilds
        // the footer with the like button and an explanation button.
        val http = IRABK.shared()

        val act = this.activity

        //将cache存入文件
        if (!MOFacebookCache.checkRed(mActivity, redVal, MOFacebookCache.keyLike)) {
            // Runs only when checkRed fails for keyLike. Reloading redVal makes later checks in
            // this form compare against the value just stored.
            MOFacebookCache.setCache(mActivity, MOFacebookCache.keyRed, MOFacebookCache.keyLike)
            redVal = MOFacebookCache.getCache(mActivity, MOFacebookCache.keyRed)
        }
        //隐藏其他的tab
        val likeIndex = getIndex(activity_like_type_str)
        hideContent(likeIndex)

        // The footer is rebuilt on every tab switch, unlike the cached content, so its old buttons
        // are removed first.
        this.footerLayout!!.removeAllViews()
        hideArrow()
        //like 描述文字
        val c = contentTab[likeIndex]
        // First visit builds and caches the scroll content; later visits just make it visible.
        if (c != null) {
            c.visibility = View.VISIBLE
        } else {
            val li = LayoutInflater.from(act)
            val scrollView = ScrollView(act)
            scrollView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val layoutId = R.layout.mosdk_facebook_form_like
            val view = li.inflate(layoutId, null) as RelativeLayout
            scrollView.addView(view)
            val bn = view.findViewById<View>(R.id.mosdk_id_ad) as ImageButton
            val icon = view.findViewById<View>(R.id.mosdk_id_img) as ImageView
            icon.visibility = View.VISIBLE
            // The cast requires the icon's background in the like layout to be an
            // AnimationDrawable; otherwise it throws ClassCastException.
            val anim = icon.background as AnimationDrawable
            anim.start()

            HWUtil.measure(view)

            val l = KBImageLoader(act)
            l.setEventListener(object : KBImageLoader.imageLoaderEventListener {
                override fun imageLoaderComplete(i: Int, b: Bitmap?) {
                    // The loaded bitmap is set whatever result code arrives, which may leave a
                    // null bitmap. The loading animation is then stopped and hidden.
                    bn.setImageBitmap(b)
                    anim.stop()
                    icon.visibility = View.INVISIBLE
                }
            })

            // The image address comes from config, with a fixed fallback when the value is empty
            // or missing.
            var url = http.getValue("mosdk_model_like_image")
            if (url == null || url.isEmpty()) {
                url = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            l.loadImage(url)
            // The view is cached in its slot before it is added, so the next visit to this tab
            // finds it.
            contentTab[likeIndex] = scrollView
            contentLayout!!.addView(scrollView)
        }
        Plugin.instance()

        // The button label falls back to "赞" when config has none.
        var cnt = http.getValue("mosdk_model_like_buttonword")
        if (cnt == null || cnt.isEmpty()) {
            cnt = "赞"
        }
        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT)
        rlp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        rlp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        val btn = Button(mActivity)
        btn.text = cnt
        btn.textSize = 12f
        btn.setTextColor(Color.rgb(0x64, 0x12, 0x04))
        btn.setPadding(1, 1, 1, 1)

        btn.layoutParams = rlp

        btn.background = DLImageTool.drawableNamed(act.applicationContext, "dmsdk_facebook_activity_send_bg")

        // Each tap sends the like request. A non-zero aRet is ignored. A zero aRet handles the
        // reply string: "1" opens the bind dialog, "2" shows the success text and "3" shows the
        // received text, each only when that text is configured and non-empty. Any other reply
        // does nothing.
        btn.setOnClickListener {
            val client = FacebookOnlikeHttp(mActivity)
            client.setEventListener(object : KHBaseHttpInterface {
                override fun onRequestFinish(aRet: Int, aObj: Any?) {
                    if (aRet != 0) {
                        return
                    }
                    val ret = aObj as String
                    if ("1" == ret) {
                        guideUsersToBindAccounts(mUser, mActivity)
                    } else if ("2" == ret) {
                        var c = IRABK.shared().getValue("mosdk_facebook_txt_success")
                        if (c != null && !c.isEmpty()) {
                            HWUtil.infoMessage(act, c)
                        }
                    } else if ("3" == ret) {
                        var c = IRABK.shared().getValue("mosdk_facebook_txt_like_received_success")
                        if (c != null && !c.isEmpty()) {
                            HWUtil.infoMessage(act, c)
                        }
                    }
                }

                override fun onRequestError(error: ZRError?) {
                    // A non-null error shows the configured failure message; a null error is
                    // ignored.
                    if (error != null) {
                        val title = IRABK.shared().getValue("message_send_reward_failed")
                        HWUtil.errorMessage(mActivity, title)
                        return
                    }
                }
            })
            // mUser and mGameUser must be non-null when the button is tapped.
            val uid = mUser!!.ID
            val un = mUser!!.name
            client.request(uid, un, mGameUser!!, mLikeCount)
        }
        // The footer holds the centred action button and, after it, the explanation button aligned
        // to the end.
        footerLayout!!.addView(btn)

        footerLayout!!.addView(createExplanation("like"))
    }


    //alert引导用户绑定
    internal fun guideUsersToBindAccounts(aUser: LTUser?, aActivity: QWActivity) {
        // Builds a two-button alert. The positive button opens the bind form. The negative button
        // has no action of its own; the dialog closes itself.
        val title = HWUtil.getLocalizedString(aActivity, "mosdk_str_alert_info")
        val message = IRABK.shared().getValue("mosdk_facebook_txt_like_guide_users_message")
        val complete: String = HWUtil.getLocalizedString(aActivity, "mosdk_str_alert_btn_go_to_bind")
        val cancel: String = HWUtil.getLocalizedString(aActivity, "mosdk_str_alert_btn_cancel")
        AlertDialog.Builder(aActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(complete, object :DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, i: Int) {
                        jumpToBindForm(aUser, aActivity)
                    }
                })
                .setNegativeButton(cancel, object :DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, i: Int) {

                    }
                }).create().show()
    }

    /**
     * The arguments carry mUser, which must be non-null, a hidden back button and phone content.
     * state() then opens BindFrom in aActivity with them.
     */
    private fun jumpToBindForm(aUser: LTUser?, aActivity: QWActivity) {
        val args = HashMap<String, Any>()
        args.put("arg.user", this.mUser!!)
        args.put("arg.hide.back", true)
        args.put("arg.content.type", FormContentType.Phone)
        aActivity.state(BindFrom::class.java, args, false)
    }

    /**
     * Starts HNWLoaderActivity with the address under the "urlforload" extra. A null address is
     * still put and the activity still starts.
     */
    private fun openWebWithUrl(urlString: String ?){
        var intent = Intent(mActivity.applicationContext, HNWLoaderActivity::class.java)
        var bundle = Bundle()
        bundle.putString("urlforload", urlString)
        intent.putExtras(bundle);
        mActivity.startActivity(intent)
    }

    /**
     * Follows the same flow as createLike. The differences: ivIcon and adButton point at this
     * layout's views, the loaded image is applied only on result code 0, and the button label has
     * no fallback.
     */
    private fun createShare() {
        val http = IRABK.shared()
        val act = this.activity

        val c: Context = act
        //将cache存入文件
        if (!MOFacebookCache.checkRed(c, redVal, MOFacebookCache.keyShare)) {
            MOFacebookCache.setCache(c, MOFacebookCache.keyRed, MOFacebookCache.keyShare)
            redVal = MOFacebookCache.getCache(c, MOFacebookCache.keyRed)
        }
        //隐藏其他的
        val shareIndex = getIndex(activity_share_type_str)
        hideContent(shareIndex)

        footerLayout!!.removeAllViews()
        hideArrow()

        var cnt: String? = null
        //体验文案
        val scrollView = contentTab[shareIndex]

        if (scrollView != null) {
            scrollView.visibility = View.VISIBLE
        } else {
            val li = LayoutInflater.from(act)
            val rsv = ScrollView(act)
            rsv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val layoutId = R.layout.mosdk_facebook_form_share
            val view = li.inflate(layoutId, null) as RelativeLayout
            rsv.addView(view)

            // These fields are shared with createModel1, and whichever tab was built last owns
            // them. The ad image from adInfo and flushImage lands on that tab's button.
            ivIcon = view.findViewById(R.id.mosdk_id_img) as ImageView
            ivIcon!!.visibility = View.VISIBLE
            var anim = ivIcon!!.background as AnimationDrawable
            anim.start()

            val btn = view.findViewById<View>(R.id.mosdk_id_ad) as ImageButton
            btn.setOnClickListener {  }
            HWUtil.measure(view)

            adButton = btn

            val l = KBImageLoader(act)
            l.setEventListener(object : KBImageLoader.imageLoaderEventListener {
                override fun imageLoaderComplete(i: Int, bitmap: Bitmap?) {
                    anim.stop()
                    ivIcon!!.visibility = View.INVISIBLE
                    // The animation stops on any result, but the bitmap is applied only when the
                    // loader reports 0.
                    if (i == 0) {
                        adButton!!.setImageBitmap(bitmap)
                    }
                }
            })

            var url = http.getValue("mosdk_model_share_image")
            if (url == null || url.isEmpty()) {
                url = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            l.loadImage(url)
            contentTab[shareIndex] = rsv
            contentLayout!!.addView(rsv)
        }

        //按钮
        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT)
        rlp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        rlp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        cnt = http.getValue("mosdk_facebook_t_share_btn")
        val btn = Button(c)

        btn.background = DLImageTool.drawableNamed(act.applicationContext, "dmsdk_facebook_activity_send_bg")
        btn.text = cnt
        btn.textSize = 12f
        btn.setTextColor(Color.rgb(0x64, 0x12, 0x04))
        btn.setPadding(1, 1, 1, 1)

        btn.layoutParams = rlp

        // Each tap builds an "update" bundle from Plugin's share title, message, image and link.
        // The result then comes back through onShareSuccess, onShareError or onShareCancel.
        btn.setOnClickListener {
            val plugin = Plugin.instance()
            val bundle = Bundle()
            bundle.putString("action", "update")
            bundle.putString("title", plugin!!.shareTitle)
            bundle.putString("desc", plugin.shareMessage)
            bundle.putString("img", plugin.shareImage)
            bundle.putString("url", plugin.shareURL)
            mShare!!.share(act, bundle)
        }

        footerLayout!!.addView(btn)

        footerLayout!!.addView(createExplanation("share"))
    }


    /**
     * Sends Plugin's invite message through mShare. The result arrives in onInviteSuccess,
     * onInviteError or onInviteCancel.
     */
    private fun doInvite() {
        val plugin = Plugin.instance()
        val bundle = Bundle()
        bundle.putString("invite_msg", plugin!!.inviteMessage)
        mShare!!.invite(mActivity, bundle)
    }


    /**
     * Follows the shared create pattern, except that it calls showArrow instead of hideArrow. Its
     * footer holds an invite progress label instead of an action button.
     */
    private fun createInvite() {
        val http = IRABK.shared()

        if (!MOFacebookCache.checkRed(mActivity, redVal, MOFacebookCache.keyInvite)) {
            MOFacebookCache.setCache(mActivity, MOFacebookCache.keyRed, MOFacebookCache.keyInvite)
            redVal = MOFacebookCache.getCache(mActivity, MOFacebookCache.keyRed)
        }

        val inviteIndex = getIndex(activity_invite_type_str)
        hideContent(inviteIndex)

        footerLayout!!.removeAllViews()

        showArrow()
        val c = contentTab[inviteIndex]
        if (c != null) {  //show
            c.visibility = View.VISIBLE
        } else {

            // actData["3"] must exist when the invite content is first built. Its num and max are
            // copied only at this point.
            val p = actData["3"]
            val reward = p!!.reward

            mInviteNum = p.num
            mInviteMax = p.max

            val scrollView = ScrollView(mActivity)
            scrollView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val li = LayoutInflater.from(mActivity)
            val parentView = RelativeLayout(mActivity)
            parentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            var items: MutableList<RelativeLayout> = ArrayList()
            val len = reward.size

            var numKey = "num"
            var contentKey = "content"

            var data: Map<String, String>
            // Each reward entry becomes one row. Its "content" value, prefixed with "mosdk_", is
            // used as a config key. Its "num" value fills the invite-count format.
            for (i in 0..len - 1) {
                data = reward[i]

                val layoutId = R.layout.mosdk_facebook_form_invite
                val view = li.inflate(layoutId, null) as RelativeLayout

                //图标部分
                val btn = view.findViewById<View>(R.id.mosdk_facebook_invite_detail_img) as Button
                btn.background = DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activity_invite_icon")

                //邀请数
                var targetTxt = view.findViewById<View>(R.id.mosdk_facebook_invite_detail_target) as TextView

                //文字说明
                val contentTxt = view.findViewById<View>(R.id.mosdk_facebook_invite_detail_content) as TextView

                //按钮
                val btnInvite = view.findViewById<View>(R.id.mosdk_facebook_invite_detail_button) as Button
                btnInvite.background = DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activity_invite_btn_bg")
                btnInvite.text = http.getValue("mosdk_facebook_t_invite_btn")
                btnInvite.setOnClickListener { doInvite() }

                var temp = http.getValue("mosdk_facebook_t_invite_num")
                var contentStr = http.getValue("mosdk_" + data[contentKey])
                // The config format must exist because of the !!. For a format "Invite %s friends"
                // and a num of "5", the label reads "Invite 5 friends".
                var title2 = String.format(temp!!, data[numKey])

                targetTxt.text = title2
                contentTxt.text = contentStr

                items.add(i, view)

                // RelativeLayout stacks unruled children at the top, so rows are spaced by a top
                // margin of 47 dp times the index: row 2 sits at 94 dp.
                if (i > 0) {
                    val margin = (47 * i).toFloat()
                    val dim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, metrics)
                    val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    lp.topMargin = dim.toInt()
                    parentView.addView(view, lp)
                } else {
                    parentView.addView(view)
                }
            }

            scrollView.addView(parentView)

            // Cached like the other tabs, so later visits skip rebuilding the rows.
            contentTab[inviteIndex] = scrollView
            contentLayout!!.addView(scrollView)
        }

        //initProgressBar
        var desc = http.getValue("mosdk_facebook_txt_invite_desc")
        // The label format takes two values, num then max. For "%d/%d" with 2 invites out of 10,
        // it shows "2/10". It must exist because of the !!.
        var label = http.getValue("mosdk_facebook_txt_invite_pb")

        //进度条
        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The progress view is 146 x 23 dp, vertically centred with a 10 dp start margin.
        rlp.addRule(RelativeLayout.CENTER_VERTICAL)
        rlp.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).toInt()
        rlp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146f, metrics).toInt()
        rlp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, metrics).toInt()
        val inflate = LayoutInflater.from(mActivity)
        val view = inflate.inflate(R.layout.mosdk_facebook_form_invite_progress, null) as RelativeLayout
        view.background = DLImageTool.drawableNamed(this.context, "dmsdk_facebook_activity_invited_progress_bg")
        view.layoutParams = rlp
        var progressLabelText = view.findViewById<View>(R.id.mosdk_facebook_progressBar_text) as TextView

        var showLabel = String.format(label!!, mInviteNum, mInviteMax)
        progressLabelText.text = showLabel

        footerLayout!!.addView(view)
        footerLayout!!.addView(createExplanation("invite"))
    }

    /**
     * Reuses the share layout for its content, but does not touch the red cache. Its button
     * reports a reward request and opens the configured link.
     */
    private fun createModel1() {
        val http = IRABK.shared()
        val act = this.activity

        //隐藏其他的
        val shareIndex = getIndex(activity_mode1_type_str)
        // The index is looked up for the model1 type, despite the variable's name.
        hideContent(shareIndex)

        footerLayout!!.removeAllViews()
        hideArrow()

        val content = contentTab[shareIndex]
        if (content != null) {
            content.visibility = View.VISIBLE
        } else {
            val li = LayoutInflater.from(act)
            val rsv = ScrollView(act)
            rsv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val layoutId = R.layout.mosdk_facebook_form_share
            val view = li.inflate(layoutId, null) as RelativeLayout
            rsv.addView(view)

            // Overwrites the shared ivIcon and adButton fields, so later ad images go to this
            // tab's button.
            ivIcon = view.findViewById(R.id.mosdk_id_img) as ImageView
            ivIcon!!.visibility = View.VISIBLE
            var anim = ivIcon!!.background as AnimationDrawable
            anim.start()

            //活动广告位
            val btn = view.findViewById<View>(R.id.mosdk_id_ad) as ImageButton
            btn.setOnClickListener {  }
            HWUtil.measure(view)

            adButton = btn

            val l = KBImageLoader(act)
            l.setEventListener(object : KBImageLoader.imageLoaderEventListener {
                override fun imageLoaderComplete(i: Int, bitmap: Bitmap?) {
                    anim.stop()
                    ivIcon!!.visibility = View.INVISIBLE
                    if (i == 0) {
                        adButton!!.setImageBitmap(bitmap)
                    }
                }
            })

            //图片

            var url = http.getValue("mosdk_model_model1_image")
            if (url == null || url.isEmpty()) {
                url = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            l.loadImage(url)
            contentTab[shareIndex] = rsv
            contentLayout!!.addView(rsv)
        }

        //按钮
        val rlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT)
        rlp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        rlp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        // The button label falls back to the type string "model1".
        var cnt = http.getValue("mosdk_model_model1_buttonword")

        if (cnt == null || cnt.isEmpty()) {
            cnt = activity_mode1_type_str
        }

        //按钮名称
        val btn = Button(act)
        btn.background = DLImageTool.drawableNamed(act.applicationContext, "dmsdk_facebook_activity_send_bg")
        btn.text = cnt
        btn.textSize = 12f
        btn.setTextColor(Color.rgb(0x64, 0x12, 0x04))
        btn.setPadding(1, 1, 1, 1)

        btn.layoutParams = rlp
        btn.setOnClickListener {

            //向服务器发送信息
            var appId = http.getValue("mosdk_morlia_app_id")
            // appId must be configured, because of the !! on the request. The user id comes from
            // http.getUser(), which must be non-null. The role and server come from mGameUser.
            var activityId = http.getValue("mosdk_model_model1_activityId")
            var appName =  mActivity.getPackageName()
            var uId = http.getUser()!!.ID
            var roleName = mGameUser!!.roleId
            var serverId = mGameUser!!.serverId
            var c1 = KMActivityRewardHttp(mActivity)

            c1.setEventListener(object : KHBaseHttpInterface {
                override fun onRequestFinish(aRet: Int, aObj: Any?) {
                }
                override fun onRequestError(error: ZRError?) {
                }
            })

            // The response is not awaited: the link opens right after the request is sent.
            c1.request(appId!!, activityId, appName,uId,roleName,serverId)

            //打开相应的链接
            var url = http.getValue("mosdk_model_model1_link")
            // openWebWithUrl starts the loader even when the link config is missing.
            openWebWithUrl(url)
        }
        footerLayout!!.addView(btn)
        footerLayout!!.addView(createExplanation(activity_mode1_type_str))
    }

    /**
     * Reports the share to the server. The success text appears only once that request finishes,
     * whatever aRet is; a request error shows nothing.
     */
    override fun onShareSuccess() {
        val http = IRABK.shared()
        val successMessage = http.getValue("mosdk_facebook_txt_success")
        val client = FacebookOnshareHttp(mActivity)
        client.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                HWUtil.infoMessage(mActivity, successMessage)
            }

            override fun onRequestError(error: ZRError?) {}
        })
        client.request(mUser!!.ID, mUser!!.name, mGameUser!!)
    }

    /**
     * Formatting with an empty string blanks out a single %s in the configured error text. The
     * text must exist because of the !!.
     */
    override fun onShareError() {
        val http = IRABK.shared()
        val errMessage = http.getValue("mosdk_facebook_txt_error")
        val result = String.format(errMessage!!, "")
        HWUtil.infoMessage(mActivity, result)
    }

    /**
     * The configured cancel text is shown as is.
     */
    override fun onShareCancel() {
        val http = IRABK.shared()
        val warnMessage = http.getValue("mosdk_facebook_txt_cancel")
        HWUtil.infoMessage(mActivity, warnMessage)
    }

    /**
     * Shows the success text at once, then reports the invited ids, which must be non-null. The
     * reply list is stored as ureward on actData["3"], which must exist.
     */
    override fun onInviteSuccess(to: List<String>?) {
        val http = IRABK.shared()
        val successMessage = http.getValue("mosdk_facebook_txt_success")
        HWUtil.infoMessage(mActivity, successMessage)
        val fbclient = FacebookOninviteHttp(mActivity)
        fbclient.setEventListener(object : KHBaseHttpInterface {
            override fun onRequestFinish(aRet: Int, aObj: Any?) {
                val reward = aObj as MutableList<Int>
                val rewardData = actData["3"]
                rewardData!!.ureward = reward
            }

            override fun onRequestError(error: ZRError?) {

            }
        })

        fbclient.request(mUser!!.ID, mUser!!.name, mGameUser!!, to!!)
    }

    /**
     * A null error is formatted as the text "null".
     */
    override fun onInviteError(error: FacebookException?) {
        val http = IRABK.shared()
        val errMessage = http.getValue("mosdk_facebook_txt_error")
        val result = String.format(errMessage!!, error.toString())
        HWUtil.infoMessage(mActivity, result)
    }

    override fun onInviteCancel() {
        val http = IRABK.shared()
        val warnMessage = http.getValue("mosdk_facebook_txt_cancel")
        HWUtil.infoMessage(mActivity, warnMessage)
    }

    /**
     * initUI runs after super.show(), so the content view is set and built each time the form is
     * shown.
     */
    override fun show() {
        super.show()
        this.initUI()
    }

    /**
     * Re-enables the floating window and closes the form, the same as the header close button.
     */
    public override fun onBackPressed() {
        IRABK.shared().enableFloatWindowToShow(mActivity)
        this.close()
    }

    /**
     * Closing dismisses the form's activity rather than just this dialog.
     */
    public fun close() {
        this.activity.dismiss()
    }

}
