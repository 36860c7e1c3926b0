/*
 * Null-safe String.matches: the whole string must match the pattern, and a null receiver gives
 * false.
 */
@file:JvmName("HWUtilKt")

package com.teldatia.shuduiab.irab

fun String?.matches(regex: String): Boolean {
	return this?.matches(Regex(regex)) ?: false
}
