/*
 * Shows the style selection screen. It reads product, price and title extras from the launching
 * intent and fills a grid with option codes from IRABK configuration. It can also reveal a content
 * description and a discount panel. The grid's adapter reports taps to the Plugin fetched from
 * IRABK and closes this activity itself. The discount panel reads the prices that onCreate stores
 * in fields, so it runs only after they are set.
 */
package com.teldatia.shuduiab.irab.wyzf

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

class DLSelectStyleActivity : Activity() {
    private var mProductId: String? = null
    private var mOP: String? = null
    private var mDP: String? = null
    private var mGridView: GridView? = null
    private var mAdapter: DLSelectGridViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.mosdk_activity_d_l_select_pt_style);
        // The close button and a default discount icon are set before any intent check, so the
        // screen can always be dismissed even when onCreate returns early below.
        this.findViewById<Button>(R.id.mosdk_select_pt_activity_close_btn).background = DLImageTool.drawableNamed(this.applicationContext,"mosdk_select_pt_activity_close_btn_bg" )
        this.findViewById<ImageView>(R.id.mosdk_select_dicount_iocon).setImageDrawable(DLImageTool.drawableNamed(this.applicationContext,"mosdk_select_pt_discount_des_icon_c" ))
        this.findViewById<Button>(R.id.mosdk_select_pt_activity_close_btn).setOnClickListener(View.OnClickListener { finish() });
        val intent = this.intent;
        val productId = intent.getStringExtra("productID");
        // Without a productID extra, the grid and optional panels are never set up, leaving a
        // screen where only the close button works.
        if (productId == null) {
            return;
        }
        this.mProductId = productId
        // The origin and discount extras are optional; a missing one leaves mOP or mDP null.
        val op = intent.getStringExtra("origin")
        if(null != op){
            this.mOP = op
        }
        val dp = intent.getStringExtra("discount")
        if(null != dp){
            this.mDP = dp
        }
        val title = intent.getStringExtra("title")
        if(null != title){
            val titleLabel = this.findViewById<TextView>(R.id.mosdk_select_pt_activity_title)
            titleLabel.text = title
        }
        val irabk = IRABK.shared()
        // This value must be present, because the !! on it below throws if it is missing. It is a
        // comma list such as b,c1,nn, which splits into the codes b, c1 and nn, one grid cell
        // each; nothing is trimmed, so spaces stay part of a code.
        val options_string = irabk.getValue("mosdk_gppackage_ty_options");
        // The plugin may be null, in which case the adapter ignores taps. It is passed as the
        // adapter's listener, so Plugin implements SelectPtSytleListViewAdapterListener.
        val plugin = irabk.getPlugin("com.teldatia.shuduiab.irab.wyzf.Plugin") as Plugin?
        val options = options_string!!.split(",").toTypedArray()
        val adapter = DLSelectGridViewAdapter(this, options, plugin)
        val gridView = this.findViewById<GridView>(R.id.mosdk_select_pt_gridview);
        gridView.adapter = adapter;
        this.mGridView = gridView
        this.mAdapter = adapter
        // Both panels are gated on an exact uppercase Y; any other value, or none, keeps them
        // hidden.
        if ("Y" == irabk.getValue("mosdk_gppackage_tpt_content_des_enable")) {
            showContentDes()
        }
        if ("Y" == irabk.getValue("mosdk_gppackage_tpt_discount_enable")) {
            showDiscountView()
        }
    }

    private fun showContentDes(){
        val contentDes = this.findViewById<TextView>(R.id.mosdk_select_pt_activty_content_des)
        // The description text comes from IRABK configuration, not from the intent.
        val content = IRABK.shared().getValue("mosdk_gppackage_tpt_content_des_text")
        contentDes.text = content;
        contentDes.visibility = View.VISIBLE;
    }

    /**
     * Reveals the discount panel and fills its labels by joining localized prefixes with the
     * origin and discount prices kept by onCreate. The title line also shows the origin price
     * after its own prefix.
     */
    private fun showDiscountView() {
        val discountView =
            this.findViewById<RelativeLayout>(R.id.mosdk_select_pt_activity_discount_view)
        discountView.visibility = View.VISIBLE
        val op_pre = "mosdk_platform_str_select_pt_style_discount_view_origin_pri_pre";
        val dp_pre = "mosdk_platform_str_select_pt_style_discount_view_discount_pri_pre";
        val type_title = "mosdk_platform_str_select_pt_style_discount_view_discount_type";
        val title_pre = "mosdk_platform_str_select_pt_style_discount_view_title_pre";

        //标题
        val str_ti_pre = HWUtil.getLocalizedString(
            applicationContext,
            title_pre
        )
        val pTitle = this.findViewById<TextView>(R.id.mosdk_select_pt_p_title)
        pTitle.text = str_ti_pre + this.mOP

        //优惠方式描述
        val des_text = HWUtil.getLocalizedString(
            applicationContext,
            type_title
        )
        val desTextLabel = this.findViewById<TextView>(R.id.mosdk_select_dicount_iocon_des)
        desTextLabel.text = des_text
        val discount_type = IRABK.shared().getValue("mosdk_gppackage_tpt_discount_type")
        // Only a configured discount type replaces the default c icon set in onCreate. The code
        // goes through the same mapping that the grid adapter's companion uses, so unknown types
        // show the n icon.
        if (null != discount_type) {
            val discountIconView = this.findViewById<ImageView>(R.id.mosdk_select_dicount_iocon)
            discountIconView.setImageDrawable(DLSelectGridViewAdapter.Companion.getDisCountResourceDrawable(this.applicationContext, discount_type))
        }
        val op_pre_text = HWUtil.getLocalizedString(
            applicationContext,
            op_pre
        )
        val oLabel = this.findViewById<TextView>(R.id.mosdk_select_pt_origin_pri_label)
        oLabel.text = op_pre_text + this.mOP
        val dp_pre_text = HWUtil.getLocalizedString(
            applicationContext,
            dp_pre
        )
        val dLabel = this.findViewById<TextView>(R.id.mosdk_select_pt_dicount_pri_label)
        dLabel.text = dp_pre_text + this.mDP
    }
}
