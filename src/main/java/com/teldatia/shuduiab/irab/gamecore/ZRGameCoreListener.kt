package com.teldatia.shuduiab.irab.gamecore

import com.teldatia.shuduiab.irab.LTUser

/**
 * Implemented by the host and returned by getmGameControlListener; gamecore passes 0 or 1 as
 * userStatus.
 */
interface ZRGameCoreListener {

    /**
     * 进入服务器时通知
     * @param user 用户信息
     * @param userStatus 1: 官方服务器 0: 测试服务器
     */
    fun enterServerWithUserInfor(user: LTUser, userStatus: Int)
}
