/*
 * Holds three strings fixed at construction, exposes each through a getter, and prints all three
 * in toString under a different label.
 */
package com.teldatia.shuduiab.irab

class DLProductInfor(private val mOP: String, private val mDP: String, private val mInforId: String) {

	fun getmDP(): String = mDP

	fun getmInforId(): String = mInforId

	fun getmOP(): String = mOP
	
	override fun toString(): String {
		return "HYDiscountProductInfor{" +
				"mOP='" + mOP + '\'' +
				", mDP='" + mDP + '\'' +
				", mInforId='" + mInforId + '\'' +
				'}'
	}

}
