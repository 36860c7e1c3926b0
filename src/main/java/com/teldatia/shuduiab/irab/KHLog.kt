/*
 * Provides static info, warning and error entry points that format their arguments with
 * String.format and return early on a null, empty or unformattable result; the formatted warning
 * and error variants also read IRABK's isSdkLogEnable flag. It also supplies random alphanumeric
 * strings drawn from a shared Random.
 */
package com.teldatia.shuduiab.irab

import java.util.Random

object KHLog {
    private const val isDebugTest = false
    const val TAG = "MOSDK"

    @JvmStatic
    fun info(aText:String?) {
        if (aText == null || aText.isEmpty()) {
            return
        }
    }

    @JvmStatic
    fun info(aFmt:String?, vararg aArgs : Any?) {
        var strRet: String? = null
        try {
            // A bad format string or mismatched arguments makes format throw; the exception is
            // swallowed and strRet stays null, so the method returns.
            strRet = String.format(aFmt!!, *aArgs)
        } catch (ex: Exception) { }
        if (strRet == null || strRet.isEmpty()) {
            return
        }
    }

    @JvmStatic
    fun warning(aText:String?) {
        if (aText == null || aText.isEmpty()) {
            return
        }
    }

    @JvmStatic
    fun warning(aFmt:String?, vararg aArgs : Any?) {
        var strRet: String? = null
        try {
            strRet = String.format(aFmt!!, *aArgs)
        } catch (ex: Exception) { }
        if (strRet == null || strRet.isEmpty()) {
            return
        }
        // Only reached with a non-empty formatted string; the shared SDK instance is read for its
        // log switch.
        val iab = IRABK.shared()
        if (!iab.isSdkLogEnable) {
            return
        }
    }

    @JvmStatic
    fun error(aText:String?) {
        if (aText == null || aText.isEmpty()) {
            return
        }
    }

    @JvmStatic
    fun error(aFmt:String?, vararg aArgs : Any?) {
        var strRet: String? = null
        try {
            strRet = String.format(aFmt!!, *aArgs)
        } catch (ex: Exception) { }
        if (strRet == null || strRet.isEmpty()) {
            return
        }
        val iab = IRABK.shared()
        if (!iab.isSdkLogEnable) {
            return
        }
    }

    private fun getRandomString(): String {
        var count = numberRandom.nextInt(30)
        if (count <= 10) {
            count = 10
        }
        val buffer = StringBuffer()
        buffer.append(" ")
        run {
            var i = 0
            while (i < count) {
                val randomInt = numberRandom.nextInt(62)
                buffer.append(allChars[randomInt])
                i += 1
            }
        }
        buffer.append(" ")
        return buffer.toString()
    }

    private val numberRandom = Random()
    /**
     * Holds 62 characters, which matches the nextInt(62) bound, so every index from 0 to 61 is
     * valid.
     */
    const val allChars = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890"
    /**
     * Builds exactly length characters; zero or a negative length yields an empty string.
     */
    fun randomString(length: Int): String {
        val buffer = StringBuffer()
        var i = 0
        while (i < length) {
            val randomInt = numberRandom.nextInt(62)
            buffer.append(allChars[randomInt])
            i += 1
        }
        return buffer.toString()
    }
}
