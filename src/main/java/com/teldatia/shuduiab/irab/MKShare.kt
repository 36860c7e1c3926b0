package com.teldatia.shuduiab.irab

import android.app.Activity
import android.os.Bundle

/**
 * Share and social views. init reports success as a Boolean.
 */
public interface MKShare {

    fun init(aParams: Map<String, *>): Boolean

    fun checkSnsView(): Boolean
    fun closeSnsView()

    fun showActivityMode1View(
        aActivity: Activity,
        aUser: LTUser,
        aGameUser: TQGameUser,
        info: Bundle
    )

    fun showModel2View(aActivity: Activity, aUser: LTUser, aGameUser: TQGameUser, info: Bundle)
    fun share(aActivity: Activity, info: Bundle)
    fun invite(aActivity: Activity, info: Bundle)
    fun showModel3View(aActivity: Activity, aUser: LTUser, aGameUser: TQGameUser, info: Bundle)
    fun showFB(aActivity: Activity, aUser: LTUser)
    /**
     * Tells whether a red-dot badge should show for this activity.
     */
    fun havRedDot(aActivity: Activity): Boolean
}
