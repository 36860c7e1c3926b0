/*
 * Holds one product's store details. The init block copies each constructor argument into a
 * property, and only type stays reassignable. A null or empty locale becomes "zh-Hant". floatP
 * turns the micro-unit price into whole units each time it is read.
 */
package com.teldatia.shuduiab.irab

/**
 * 商品数据类
 *
 */
class BKProduct(aId: String, aType: String, aLocale: String?, aName: String, aDesc: String, aPri: String,
                aCurCode: String, aCurSym: String, aPriAmountMicros: Long, aInternalNumber: String) {
    /**
     * 商品id
     */
    val identifier: String

    /**
     * 商品类型 gp e d
     */
    var type: String

    /**
     * 地域 zh-Hant
     */
    val locale: String

    /**
     * 商品名称
     */
    val name: String

    /**
     * 商品描述
     */
    val description: String

    /**
     * 价格显示用
     */
    val pri: String

    /**
     * $ TWD CYN
     */
    val currencyCode: String

    val currencySymbol: String

    /**
     * 价格 单位微
     */
    val pAmountMicros: Long

    /**
     * Returns true whatever the product's fields hold.
     */
    fun isEnabled(): Boolean {
        return true
    }

    /**
     * 价格(单位元)
     */
    val floatP: Float
        get() = pAmountMicros / 1000000.0f

    val internalNumber: String

    companion object {
        /**
         * 商品类型
         */
        const val TYPE_E = "e"

        const val TYPE_D = "d"

        const val TYPE_N = "gp"

        const val EX_MC_PT_USD = 0.032f
    }

    init {
        identifier = aId
        type = aType
        // 未指定地域时默认繁体中文
        locale = if (aLocale == null || aLocale.isEmpty()) {
            "zh-Hant"
        } else {
            aLocale
        }
        name = aName
        description = aDesc
        pri = aPri
        currencyCode = aCurCode
        currencySymbol = aCurSym
        pAmountMicros = aPriAmountMicros
        internalNumber = aInternalNumber
    }
}
