/*
 * Supplies option code strings to a list or grid view and turns a tap on a cell into a callback on
 * the listener. getView tags each cell's button with its code, and onClick reads that tag back to
 * pick the callback. The tag is therefore the only link between a position and its action. The
 * activity and listener are held in internal fields so subclasses in this module can reuse them.
 */
package com.teldatia.shuduiab.irab.wyzf

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton

import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants

/**
 * Base adapter over option strings. Cells get no image here, and only "b" to "g" and "n" are
 * routed, with everything else going to select_unknown.
 */
open class SelectPtSytleListViewAdapter : BaseAdapter, View.OnClickListener, YQConstants {
    /**
     * Callbacks fired when a cell is tapped. This class calls only those for b to g, n and
     * unknown, while DLSelectGridViewAdapter also calls h, j, l and m.
     */
    interface SelectPtSytleListViewAdapterListener{
        fun select_b()
        fun select_c()
        fun select_d()
        fun select_e()
        fun select_g()
        fun select_h()
        fun select_j()
        fun select_l()
        fun select_m()
        fun select_n()
        fun select_f()
        fun select_nn()
        fun select_unknown()
    }

    /**
     * Option codes, one per cell in array order. getItem and getView index it directly, so a
     * position past its end throws.
     */
    internal var data: Array<String>
    /**
     * Nullable and passed through for subclasses; DLSelectGridViewAdapter uses it to load images
     * and closes it after a tap.
     */
    internal var aActivity: Activity? = null
    /**
     * When this is null, every tap is ignored.
     */
    internal var adapterListener: SelectPtSytleListViewAdapterListener? = null

    constructor(aActivity: Activity?, data: Array<String>, adapterListener: SelectPtSytleListViewAdapterListener?){
        this.aActivity = aActivity;
        this.data = data
        this.adapterListener = adapterListener;
    }

    override fun getCount(): Int {
        return data?.size ?: 0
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
        // Inflates only when there is no view to reuse. Tag and listener are reset on every call,
        // so a recycled cell reports the code of its new position.
        if (convertView == null) {
            ret = LayoutInflater.from(parent.context).inflate(R.layout.mosdk_wyzf_select_pt_style_listview_cell, null)
        }
        val resource = data.get(position);
        val button = ret!!.findViewById<ImageButton>(R.id.mosdk_wpt_select_pt_style_listview_cell_btn);
        button.tag = resource;
        button.setOnClickListener(this);
        return ret;
    }

    override fun onClick(view: View?) {
        if (adapterListener == null) {
            return;
        }
        // The tag is the code stored by getView. Unlike the subclass, this class does not finish
        // the activity after dispatch.
        val type = view!!.tag as String;
        when(type){
            "b" -> adapterListener!!.select_b()
            "c" -> adapterListener!!.select_c()
            "d" -> adapterListener!!.select_d()
            "e" -> adapterListener!!.select_e()
            "f" -> adapterListener!!.select_f()
            "g" -> adapterListener!!.select_g()
            "n" -> adapterListener!!.select_n()
            else -> adapterListener!!.select_unknown()
        }
    }
}
