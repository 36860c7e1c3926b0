/*
 * Holds one logged-in game role's ID, server, locale and extra data; roleId cannot change after
 * construction.
 */
package com.teldatia.shuduiab.irab

//登录之后的用户信息
class TQGameUser @JvmOverloads constructor(aRoleId: String, aServerId: String, aLocale: String, aExtra: String = "") {
    val roleId: String = aRoleId
    var serverId: String = aServerId
    var locale: String = aLocale
    var extra: String = aExtra
}
