/*
 * Holds fade-in and fade-out animator lists over the given menu views, together with spacing and
 * duration settings. Both show methods only store the requested orientation: neither builds nor
 * starts an animator, so both lists stay empty in this code.
 */
package com.teldatia.shuduiab.irab.floatwindow.animation

import android.animation.ObjectAnimator
import android.view.View
import java.util.ArrayList

class FloatWindowMenuAnimation(private val menuItems: ArrayList<View>) {
    private var menuOrientation: floatMenuOrientation? = null

    private val gapBetweenViews = 20f
    private val fadeInDuration = 0.5f
    private val fadeOutDuration = 0.5f

    enum class floatMenuOrientation {
        floatMenuOrientationLeft,
        floatMenuOrientationRiht
    }

        val fadeInAnimators: ArrayList<ObjectAnimator> = ArrayList<ObjectAnimator>()
            get() {
                field?.isEmpty()
                return field
            }
        val fadeOutAnimators = ArrayList<ObjectAnimator>()

    fun showFadeInAnimators(orientation: floatMenuOrientation?) {
        menuOrientation = orientation
    }

    fun showFadeOutAnimators(orientation: floatMenuOrientation?) {
        menuOrientation = orientation
    }
}
