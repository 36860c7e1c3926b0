/*
 * Two billing types, each storing a string equal to its constant name.
 */
package com.teldatia.shuduiab.irab

enum class KHBillingType(val mOBillingType: String) {

	gp("gp"), gwp("gwp")

}
