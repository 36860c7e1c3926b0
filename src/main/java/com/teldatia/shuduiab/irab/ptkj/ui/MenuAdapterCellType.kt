/*
 * Two view-type codes; the adapter reads ordinals, not constructor values.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

enum class MenuAdapterCellType(value: Int) {
    userInfor(0),
    itemContent(1)
}
