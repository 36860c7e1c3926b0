/*
 * Callback receiving the clicked row view and its adapter position.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.view.View

interface MenuAdapterListener {
    fun onItemClick(view: View, position: Int)
}
