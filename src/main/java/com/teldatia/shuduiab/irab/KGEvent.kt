/*
 * Named event that carries a string-keyed map of arguments and a consumed flag. put drops bad
 * input without error, so get cannot tell a missing key from a rejected one.
 */
package com.teldatia.shuduiab.irab

class KGEvent(val source: Any, var name: String) {
	private val mArguments: HashMap<String, Any> = HashMap()
	private var isConsumed = false

	fun setmName(mName: String) {
		this.name = mName
	}

	fun put(aKey: String?, aValue: Any?) {
		// Null or empty keys and null values are dropped, so the map never holds null.
		if (aKey == null || aKey.isEmpty()) return
		if (aValue == null) return
		mArguments[aKey] = aValue
	}

	operator fun get(aKey: String?): Any? = if (aKey == null || aKey.isEmpty()) null else mArguments[aKey]

	fun contains(aKey: String?): Boolean = if (aKey == null || aKey.isEmpty()) false else mArguments.containsKey(aKey)

	fun consume() {
		isConsumed = true
	}

	fun isConsumed() = isConsumed

	/**
	 * Example: name "pay" with argument a=1 gives pay:{a="1";}. HashMap order decides the order of
	 * the entries.
	 */
	override fun toString(): String {
		return StringBuilder().apply {
			append(name)
			append(":{")
			mArguments.forEach { key, value ->
				append(key)
				append("=\"")
				append(value)
				append("\";")
			}
			append("}")
		}.toString()
	}
}
