/*
 * Keeps integer counters and flag sets in a private SharedPreferences file, read with a default of
 * 0. setCache adds to the stored value. One checkRed overload compares a stored value with an
 * expected number, and the other tests a bit of a given value.
 */
package com.teldatia.shuduiab.irab.facebook

import android.content.Context
import kotlin.jvm.JvmStatic

object MOFacebookCache {
    private const val cacheName = "morlia_facebook_cache"
    const val keyRed = "morlia_facebook_red"
    /**
     * keyLike, keyShare and keyInvite are distinct bits, and keyMain 7 is all three combined
     * (1|2|4).
     */
    const val keyLike = 1
    const val keyShare = 2
    const val keyInvite = 4
    const val keyMain = 7

    @JvmStatic
    fun getCache(aContext: Context, key: String?): Int {
        val preferences = aContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE)
        // A key that has never been written reads as 0.
        return preferences.getInt(key, 0)
    }

    // Adds the given amount to the stored value
    @JvmStatic
    fun setCache(aContext: Context, key: String?, amount: Int) {
        val preferences = aContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        val cVal = getCache(aContext, key)
        // The values combine by addition, so they form a valid flag set only if each flag is added
        // once. For example, stored 1 plus keyInvite 4 gives 5.
        val total = cVal + amount
        editor.putInt(key, total)
        editor.apply()
    }

    /**
     * Requires exact equality; for example, an expected value of keyMain 7 matches only when the
     * stored value is exactly 7.
     */
    fun checkRed(aContext: Context, key: String?, expected: Int): Boolean {
        val cVal = getCache(aContext, key)
        return (expected == cVal)
    }

    @JvmStatic
    fun checkRed(aContext: Context?, cVal:Int, flag: Int):Boolean {
        // Bit test: with cVal 5 (keyLike|keyInvite), flag keyInvite 4 gives 4 > 0, which is true,
        // while keyShare 2 gives 0, which is false.
        return (cVal and flag) > 0
    }

}
