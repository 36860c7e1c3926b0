/*
 * Builds a draggable floating button for a WindowManager overlay, together with a menu of items
 * whose types come from a comma-separated IRABK config value. Touch handling drags the window
 * while the menu is collapsed, snaps it to the nearer screen edge on release, and treats a quick
 * tap as a toggle for the menu. expandMenu lays the menu out on the side away from that edge, and
 * hideMenu dims the button after a delay. setParams must supply the window's layout params before
 * any drag, and callers learn about selections and visibility changes through FloatWindowListener.
 */
package com.teldatia.shuduiab.irab.floatwindow.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.floatwindow.FloatWindowListener
import com.teldatia.shuduiab.irab.floatwindow.animation.FloatWindowMenuAnimation
import com.teldatia.shuduiab.irab.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation
import com.teldatia.shuduiab.irab.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationLeft
import com.teldatia.shuduiab.irab.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationRiht
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

class FloatLayout(private var mContext: Context, attrs: AttributeSet?) : FrameLayout(mContext, attrs) {

    private val mWindowManager: WindowManager
    private var mWmParams: WindowManager.LayoutParams? = null

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    //是否超过500ms 显示 或隐藏menu 的响应
    private var isclick: Boolean = false
    /**
     * startTime and endTime bracket a touch so that a release within 500 ms counts as a tap.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    //触摸时相对于原点的XY坐标
    private var mTouchStartX: Float = 0.toFloat()
    private var mTouchStartY: Float = 0.toFloat()

    /**
     * The button must stay above the menu, which is why bringToFront is called after items are
     * added and again on expansion.
     */
    private val mFloatView: ImageView
    private val menu: LinearLayout
    /**
     * Left means the button sits at the right edge and the menu opens toward the left; Right is
     * the mirror case.
     */
    private var menuOrientation: FloatWindowMenuAnimation.floatMenuOrientation = floatMenuOrientationRiht

    //是否展开
    private var isMenuExpanded: Boolean = false

    /**
     * Set once a drag passes the 3 px threshold, it stops the matching ACTION_UP from also
     * counting as a tap.
     */
    private var isMoving: Boolean = false

    private var floatWindowListener: FloatWindowListener? = null
    private var typesArray: Array<String>? = null

    /**
     * The init block runs before this body, so mWindowManager is already set here. Only this
     * constructor fills the screen size; with the two-argument one both values stay 0, and
     * onTouchEvent uses the width to choose an edge.
     */
    constructor(context: Context) : this(context, null) {
        mContext = context
        val display = mWindowManager.defaultDisplay
        val size = Point()
        // getRealSize includes the system bars, so the width is the full physical width used for
        // edge snapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size)
        } else {
            display.getSize(size)
        }
        screenHeight = size.y
        screenWidth = size.x
    }

    init {
        //获取WindowManager
        mWindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        LayoutInflater.from(mContext).inflate(R.layout.mosdk_float_window_layout, this)

        mFloatView = findViewById(R.id.id_mosdk_floatwindow_btn) as ImageView
        mFloatView.setImageDrawable(DLImageTool.drawableNamed(context, "mosdk_fw_bg"))
        menu = findViewById(R.id.id_mosdk_floatwindow_menu) as LinearLayout

        menuOrientation = floatMenuOrientation.floatMenuOrientationRiht
        isMenuExpanded = false
        isMoving = false

        //动态读取activity所对应的各种类型callBack确定按钮的各种类型
        val typesStr = IRABK.shared().getValue(mosdk_fw_types)
        // With a null or empty config value, no items are added and typesArray stays null, so the
        // menu width works out to 0.
        if (typesStr != null && typesStr.length != 0) {
            typesArray = typesStr.split(",").toTypedArray()

            for (i in 0 until typesArray!!.size) {
                val theType = typesArray!![i]

                //根据名字 动态获取资源文件
                val layoutID = mContext.getResources().getIdentifier("mosdk_float_window_item_layout", "layout", mContext.getPackageName())
                // Each type gets its own inflated item; an unrecognised type keeps the layout's
                // default image and an empty title.
                val item = LayoutInflater.from(mContext).inflate(layoutID, null) as RelativeLayout

                val itemImageID = mContext.getResources().getIdentifier("id_mosdk_floatwindow_item_image", "id", mContext.getPackageName())
                val itemTitleId = mContext.getResources().getIdentifier("id_mosdk_floatwindow_item_tittle", "id", mContext.getPackageName())

                var iconBitmap: Bitmap? = null

                when (theType) {
                    "uc" -> iconBitmap = DLImageTool.bitmapNamed(mContext, "mosdk_fw_user_center")
                    "cs" -> iconBitmap = DLImageTool.bitmapNamed(mContext, "mosdk_fw_kefu_image")
                    "f" -> iconBitmap = DLImageTool.bitmapNamed(mContext, "mosdk_fw_facebook_image")
                    "a" -> iconBitmap = DLImageTool.bitmapNamed(mContext, "mosdk_fw_gonggao_iamge")
                    "ca" -> iconBitmap = DLImageTool.bitmapNamed(mContext, "mosdk_fw_huodong_image")
                    "sv" -> iconBitmap = DLImageTool.bitmapNamed(mContext, "mosdk_fw_chuzhi_image")
                }

                val itemImage = item.findViewById<View>(itemImageID) as ImageView
                if (iconBitmap != null) {
                    itemImage.setImageBitmap(iconBitmap)
                }

                val titleText = item.findViewById<View>(itemTitleId) as TextView
                titleText.text = getItemTitle(theType)

                item.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View) {

                        // i and theType are captured per item, so the listener gets the item's
                        // position in the config list, for example 2 for "a" in "uc,cs,a".
                        floatWindowListener?.didSelectItem(i, theType)
                        selectItem(i)
                        if (isMenuExpanded) {
                            hideMenu()
                        }
                    }
                })

                menu.addView(item)
            }
            mFloatView.bringToFront()
        }
    }

    fun setFloatWindowListener(floatWindowListener: FloatWindowListener?) {
        this.floatWindowListener = floatWindowListener
    }

    /**
     * Returning true consumes ACTION_DOWN, which keeps the later MOVE and UP events of the gesture
     * coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTime = System.currentTimeMillis()
                // event.x and event.y are offsets inside the view, kept so that the touched point
                // stays under the finger while dragging.
                mTouchStartX = event.x
                mTouchStartY = event.y
            }
            // An open menu pins the window in place.
            MotionEvent.ACTION_MOVE -> if (isMenuExpanded) {
                return false
            } else {
                val x = event.x
                val y = event.y
                //判断为拖动
                if (Math.abs(mTouchStartX - x) > 3 || Math.abs(mTouchStartY - y) > 3) {
                    // The window origin is the raw finger position minus the grab offset: raw 300
                    // with offset 20 gives x = 280.
                    mWmParams!!.x = (rawX - mTouchStartX).toInt()
                    mWmParams!!.y = (rawY - mTouchStartY).toInt()
                    //刷新
                    mWindowManager.updateViewLayout(this, mWmParams)
                    isMoving = true
                    return false
                }
            }
            // A drag ends by snapping horizontally while keeping the vertical position. A touch
            // without movement toggles the menu only if it lasted no more than 500 ms, so longer
            // presses do nothing.
            MotionEvent.ACTION_UP -> {
                if (isMoving) {
                    val x = event.rawX//获取触摸事件触摸位置的原始X坐标
                    // With screenWidth 1080 and width 150, a release at raw x 700 picks Left and
                    // moves the window to x = 930.
                    if (x > screenWidth / 2) {
                        menuOrientation = floatMenuOrientationLeft
                    } else {
                        menuOrientation = floatMenuOrientationRiht
                    }
                    val endX = if (x < screenWidth / 2) 0 else screenWidth - width
                    mWmParams!!.x = endX
                    //根据y轴坐标大小设置悬浮球初始位置
                    val endY = rawY - mTouchStartY
                    mWmParams!!.y = endY.toInt()
                    mWindowManager.updateViewLayout(this, mWmParams)
                } else {
                    endTime = System.currentTimeMillis()
                    isclick = endTime - startTime <= 500
                    if (isclick) {
                        if (isMenuExpanded) {
                            hideMenu()
                        } else {
                            expandMenu()
                        }
                    }
                }
                // Reset on every release so the next touch starts as a possible tap.
                isMoving = false
            }
        }
        return true
    }


    /**
     * The menu is placed beside the button: 45 dp of margin on the button's side, plus 37 dp of
     * width per item. At density 3 with 4 items that is a 135 px margin and ceil(3*4*37) = 444 px
     * of width.
     */
    private fun expandMenu() {

        // When IRABK reports the window as already expanded, nothing changes and no listener
        // callback fires.
        if (IRABK.shared().floatWindowExpanded(mContext)) {
            return
        }

        floatWindowListener?.floatWindowWillAppear()

        // Restores full opacity, since the button may have been dimmed by an earlier
        // delaySetViewAlpha.
        setAlpha(1.0f)

        // Fresh LayoutParams copies are built so that margins left over from the other orientation
        // are overwritten rather than kept.
        val params = LayoutParams(mFloatView.getLayoutParams())
        val menuParams = LayoutParams(menu.getLayoutParams())
        val r = mContext.getResources()
        val density = r.getDisplayMetrics().density
        if (floatMenuOrientation.floatMenuOrientationLeft == menuOrientation) {
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            menuParams.rightMargin = Math.ceil(45 * density.toDouble()).toInt()
            menuParams.width = Math.ceil(density.toDouble() * (typesArray?.size ?: 0) * 37).toInt()
            menuParams.leftMargin = 0

        } else if (floatMenuOrientation.floatMenuOrientationRiht == menuOrientation) {
            params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            menuParams.leftMargin = Math.ceil(45 * density.toDouble()).toInt()
            menuParams.width = Math.ceil(density.toDouble() * (typesArray?.size ?: 0) * 37).toInt()
            menuParams.rightMargin = 0
        }

        mFloatView.setLayoutParams(params)
        menu.setLayoutParams(menuParams)
        menu.setVisibility(View.VISIBLE)
        mFloatView.bringToFront()
        isMenuExpanded = true
        floatWindowListener?.floatWindowDidAppear()
    }

    private fun hideMenu() {
        // The will/did callbacks wrap the visibility change, so listeners see the state before and
        // after it.
        floatWindowListener?.floatWindowWillDisappear()
        menu.setVisibility(View.GONE)
        isMenuExpanded = false
        floatWindowListener?.floatWindowDidDisappear()

        delaySetViewAlpha()
    }

    /**
     * The no-argument Handler posts to the calling thread's looper. Each call queues its own
     * runnable, and each one re-checks the state when it runs.
     */
    private fun delaySetViewAlpha() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                //menu收缩   悬浮球变透明
                if (!isMenuExpanded) {
                    setAlpha(0.3f)
                }
            }
        }, 3000)
    }

    /**
     * The same params object is changed in place and passed back to updateViewLayout. It must be
     * set before any drag, because the touch code dereferences it with !!.
     */
    fun setParams(params: WindowManager.LayoutParams?) {
        mWmParams = params
    }

    fun setDragFlagViewVisibility(visibility: Int) {
    }

    fun setDragFlagViewText(number: Int) {
    }

    /**
     * The returned String is nullable, so a missing config value can give a null title. Types
     * outside the six known ones get an empty string.
     */
    private fun getItemTitle(type: String): String? {
        when (type) {
            "uc" -> return IRABK.shared().getValue(mosdk_fw_uc_btn_title)
            "cs" -> return IRABK.shared().getValue(mosdk_fw_cs_btn_title)
            "f" -> return IRABK.shared().getValue(mosdk_fw_f_btn_title)
            "a" -> return IRABK.shared().getValue(mosdk_fw_a_btn_title)
            "ca" -> return IRABK.shared().getValue(mosdk_fw_ca_btn_title)
            "sv" -> return IRABK.shared().getValue(mosdk_fw_sv_btn_title)
        }
        return ""
    }

    /**
     * index comes from the item click listener, so it is always a valid position in typesArray.
     */
    private fun selectItem(index: Int) {
        if (typesArray == null) {
            return
        }

        val viewType = typesArray!![index]
        when (viewType) {
            "uc" -> viewType.equals("uc")
            "cs" -> viewType.equals("cs")
            "f" -> viewType.equals("f")
            "a" -> viewType.equals("a")
            "ca" -> viewType.equals("ca")
            "sv" -> viewType.equals("sv")
        }
    }

    /**
     * These are the config keys read through IRABK.shared().getValue: one key for the type list
     * and one title key per item type.
     */
    companion object {
        var mosdk_fw_types: String = "mosdk_fw_types"
        var mosdk_fw_uc_btn_title: String = "mosdk_fw_uc_btn_title"
        var mosdk_fw_cs_btn_title: String = "mosdk_fw_cs_btn_title"
        var mosdk_fw_f_btn_title: String = "mosdk_fw_f_btn_title"
        var mosdk_fw_a_btn_title: String = "mosdk_fw_a_btn_title"
        var mosdk_fw_ca_btn_title: String = "mosdk_fw_ca_btn_title"
        var mosdk_fw_sv_btn_title: String = "mosdk_fw_sv_btn_title"
    }
}
