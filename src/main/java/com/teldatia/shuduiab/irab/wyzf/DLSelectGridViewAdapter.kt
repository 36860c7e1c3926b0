/*
 * Binds a grid of option codes to image buttons and picks each cell's background through
 * DLImageTool. A tap becomes one select_ callback on the listener, and then the hosting activity
 * is finished. The option array, activity and listener all live in the base adapter; this class
 * adds images and a wider set of codes. The tag that getView puts on each button is what onClick
 * reads back, so a cell must be bound before it can be tapped. The companion function picks the
 * discount icon for a code and is shared with the selection screen.
 */
package com.teldatia.shuduiab.irab.wyzf

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool

class DLSelectGridViewAdapter : SelectPtSytleListViewAdapter {
    constructor(aActivity: Activity?, data: Array<String>, adapterListener: SelectPtSytleListViewAdapter.SelectPtSytleListViewAdapterListener?) : super(aActivity, data, adapterListener) {

    }

    override fun getCount(): Int {
        // Reads data directly rather than null-checking it as the base class does; data is
        // non-null by type, so an empty array gives zero cells.
        return data.size
    }

    override fun getItem(position: Int): String? {
        val resource = data.get(position);
        return resource;
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var ret = convertView;
        if (ret == null) {
            // Only a fresh cell is inflated; a recycled convertView is reused as is, which is why
            // background, tag and listener are all reset below for every position.
            ret = LayoutInflater.from(parent.context).inflate(R.layout.mosdk_wyzf_select_pt_style_listview_cell, null)
        }
        val resource = data.get(position);
        val button = ret!!.findViewById<ImageButton>(R.id.mosdk_wpt_select_pt_style_listview_cell_btn);
        button!!.background = getResourceId(resource);
        // The tag carries the option code to onClick and replaces whatever code a recycled cell
        // held.
        button.tag = resource;
        button.setOnClickListener(this);
        return ret;
    }

    /**
     * Maps an option code to a drawable name, then loads it through DLImageTool with the adapter's
     * activity. Several codes share an image: b, l, m and n use the n style, and h uses the same
     * image as j. The suffixed codes follow the same pattern with names ending in 1. Any other
     * code, including f and null, falls to the n style; for example f gives
     * mosdk_activity_style_n.
     */
    private fun getResourceId(type: String?) : Drawable? {
        val resourceName = when (type) {
            "b" -> "mosdk_activity_style_n"
            "c" -> "mosdk_activity_style_c"
            "d" -> "mosdk_activity_style_d"
            "e" -> "mosdk_eactivity_style_e"
            "g" -> "mosdk_activity_style_g"
            "h" -> "mosdk__activity_style_j"
            "j" -> "mosdk__activity_style_j"
            "l" -> "mosdk_activity_style_n"
            "m" -> "mosdk_activity_style_n"
            "n" -> "mosdk_activity_style_n"
            //------------------------
            "b1" -> "mosdk_activity_style_n1"
            "c1" -> "mosdk_activity_style_c1"
            "d1" -> "mosdk_activity_style_d1"
            "e1" -> "mosdk_eactivity_style_e1"
            "g1" -> "mosdk_activity_style_g1"
            "h1" -> "mosdk_activity_style_j1"
            "j1" -> "mosdk_activity_style_j1"
            "l1" -> "mosdk_activity_style_n1"
            "m1" -> "mosdk_activity_style_n1"
            "n1" -> "mosdk_activity_style_n1"
            //------------------------------------
            "nn1" -> "mosdk_activity_style_nn1"
            "nn" -> "mosdk_activity_style_nn"
            //------------------------------------
            else -> "mosdk_activity_style_n"
        }
        return DLImageTool.drawableNamed(this.aActivity, resourceName );
    }

    override fun onClick(view: View?) {
        if (adapterListener == null) {
            return;
        }
        // The tag set in getView is cast to String, so a view without a String tag would throw
        // here. Suffixed codes route to the same callback as their plain letter, and nn and nn1
        // both call select_n.
        val type = view!!.tag as String;
        when(type){
            "b" ->  adapterListener!!.select_b()
            "c" ->  adapterListener!!.select_c()
            "d" ->  adapterListener!!.select_d()
            "e" ->  adapterListener!!.select_e()
            "f" ->  adapterListener!!.select_f()
            "g" ->  adapterListener!!.select_g()
            "h" ->  adapterListener!!.select_h()
            "j" ->  adapterListener!!.select_j()
            "l" ->  adapterListener!!.select_l()
            "m" ->  adapterListener!!.select_m()
            "n" ->  adapterListener!!.select_n()
            "b1" ->  adapterListener!!.select_b()
            "c1" ->  adapterListener!!.select_c()
            "d1" ->  adapterListener!!.select_d()
            "e1" ->  adapterListener!!.select_e()
            "g1" ->  adapterListener!!.select_g()
            "h1" ->  adapterListener!!.select_h()
            "j1" ->  adapterListener!!.select_j()
            "l1" ->  adapterListener!!.select_l()
            "m1" ->  adapterListener!!.select_m()
            "n1" ->  adapterListener!!.select_n()
            "nn" ->  adapterListener!!.select_n()
            "nn1" ->  adapterListener!!.select_n()
            else ->  adapterListener!!.select_unknown()
        }
        // The hosting activity is closed after any dispatch, including select_unknown; with no
        // listener the early return above skips this, so the activity stays open.
        aActivity?.finish()
    }

    companion object {
        /**
         * JvmStatic exposes this as a static method for Java callers.
         */
        @JvmStatic
        fun getDisCountResourceDrawable(
            aContext: Context,
            type: String?
        ): Drawable? {
            // The outer when covers plain codes and the inner one their 1-suffixed twins, which
            // resolve to the same names. For example, d1 misses the outer branches and the inner
            // when maps it to mosdk_discount_des_icon_d. Null or any other code gives the n icon,
            // and c and e reuse the activity style images instead of discount icons.
            val drawableName: String = when (type) {
                "n" -> "mosdk_discount_des_icon_n"
                "c" -> "mosdk_activity_style_c"
                "e" -> "mosdk_eactivity_style_e"
                "d" -> "mosdk_discount_des_icon_d"
                "g" -> "mosdk_discount_des_icon_g"
                else -> {
                    var name: String
                    when(type){
                        "n1" -> name = "mosdk_discount_des_icon_n"
                        "c1" -> name = "mosdk_activity_style_c"
                        "e1" -> name = "mosdk_eactivity_style_e"
                        "d1" -> name = "mosdk_discount_des_icon_d"
                        "g1" -> name = "mosdk_discount_des_icon_g"
                        else -> name = "mosdk_discount_des_icon_n"
                    }
                    name;
                }
            }
            return DLImageTool.drawableNamed(aContext, drawableName)
        }
    }
}
