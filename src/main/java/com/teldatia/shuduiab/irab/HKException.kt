/*
 * Plain Exception subclass with no-argument, cause and message constructors, and a fixed
 * serialVersionUID.
 */
package com.teldatia.shuduiab.irab

class HKException : Exception {

	constructor() : super()

	constructor(cause: Exception) : super(cause)

	constructor(aMessage: String) : super(aMessage)

	companion object {

		private val serialVersionUID = 1L
	}

}
