/*
 * Base dialog for the forms QWActivity swaps and stacks. Both constructors make it non-cancelable,
 * and only the one-argument constructor also drops the title and zeroes the decor padding.
 * isPORTRAIT reads the owning activity's current orientation.
 */
package com.teldatia.shuduiab.irab.ui

import android.app.Dialog
import android.content.res.Configuration
import android.view.Window

open class QYForm : Dialog {
    var activity: QWActivity
        protected set
    constructor(aActivity: QWActivity):super(aActivity){
        activity = aActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        val wnd = window!!
        val view = wnd.decorView
        view.setPadding(0, 0, 0, 0)
    }

    constructor(aActivity: QWActivity, theme :Int):super(aActivity, theme){
        activity = aActivity
        setCancelable(false)
    }

    val isPORTRAIT: Boolean
        get() {
            val r = activity.resources
            return r.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
}
