/*
 * Holds the parameters of one purchase order and turns them into URL form strings. toPostString
 * sends the product type as channel. toGwpPostString and toScpPostString have identical bodies:
 * both send a fixed "stripe" as ptChannelName. In all three, server, role and both extras are
 * URL-encoded with HWUtil.encodeURL. Device, app, user, product name and locale are inserted as
 * they are. Each string ends with gameSuffix, read from the IRABK shared values.
 */
package com.teldatia.shuduiab.irab

public class LVOrder(
    public var iD: String,
    public val user: String,
    public val device: String,
    public val app: String,
    public val server: String,
    public val role: String,
    public val product: BKProduct,
    public val extra1: String,
    public val extra2: String,
    public val callbackURL: String
) {
    /**
     * These four fields are not read by any of the string builders below.
     */
    public var isSCP: Boolean = false // 外部标记是否是SCP模式
    public var isSandbox: Boolean = false
    public var mCS: String? = null
    public var mPK: String? = null

    /**
     * Result is shaped like
     * "device=d&appId=a&userId=u&channel=t&productName=p&locale=l&serverId=…&roleName=…&extra1=…&extra2=…&gameSuffix=s".
     */
    fun toPostString(): String {
        val aServer = server
        val aRole = role
        val aExtra1 = extra1
        val aExtra2 = extra2

        var ret = ""

        val aProduct = product

        val aChannel = aProduct.type
        val aProductName = aProduct.identifier
        val aLocale = aProduct.locale

        // Channel comes from the product type. Values are joined in the order the server string
        // expects; the game's server, role and extra values are URL-encoded, as the server decodes
        // them.
        ret += "device=" + device + "&appId=" + app + "&userId=" + user + "&channel=" + aChannel +
        "&productName=" + aProductName + "&locale=" + aLocale +
        "&serverId=" + HWUtil.encodeURL(aServer) + "&roleName=" + HWUtil.encodeURL(aRole) +
        "&extra1=" + HWUtil.encodeURL(aExtra1) + "&extra2=" + HWUtil.encodeURL(aExtra2)

        // A null lookup gives "", so the gameSuffix key is always present, possibly empty.
        ret += "&gameSuffix=" + (IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: "");
        return ret
    }

    /**
     * Same fields as toPostString, but the product type is replaced by the fixed ptChannelName.
     */
    fun toGwpPostString(): String {
        val aServer = server
        val aRole = role
        val aExtra1 = extra1
        val aExtra2 = extra2

        var ret = ""

        val aProduct = product

        // 这地方必须是ptChannelName类型
        val aChannelName = "stripe"
        val aProductName = aProduct.identifier
        val aLocale = aProduct.locale

        ret += "device=" + device + "&appId=" + app + "&userId=" + user + "&ptChannelName=" + aChannelName +
        "&productName=" + aProductName + "&locale=" + aLocale +
        "&serverId=" + HWUtil.encodeURL(aServer) + "&roleName=" + HWUtil.encodeURL(aRole) +
        "&extra1=" + HWUtil.encodeURL(aExtra1) + "&extra2=" + HWUtil.encodeURL(aExtra2)

        ret += "&gameSuffix=" + (IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: "");
        return ret
    }

    /**
     * Builds exactly the same string as toGwpPostString.
     */
    fun toScpPostString(): String {
        val aServer = server
        val aRole = role
        val aExtra1 = extra1
        val aExtra2 = extra2

        var ret = ""

        val aProduct = product

        // 这地方必须是ptChannelName类型
        val aChannelName = "stripe"
        val aProductName = aProduct.identifier
        val aLocale = aProduct.locale

        ret += "device=" + device + "&appId=" + app + "&userId=" + user + "&ptChannelName=" + aChannelName +
        "&productName=" + aProductName + "&locale=" + aLocale +
        "&serverId=" + HWUtil.encodeURL(aServer) + "&roleName=" + HWUtil.encodeURL(aRole) +
        "&extra1=" + HWUtil.encodeURL(aExtra1) + "&extra2=" + HWUtil.encodeURL(aExtra2)

        ret += "&gameSuffix=" + (IRABK.shared().getValue("mosdk_morlia_app_suffix") ?: "");
        return ret
    }
}
