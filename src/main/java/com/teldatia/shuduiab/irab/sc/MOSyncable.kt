/*
 * Read-only record timestamps: created and accessed as Long, modified as String.
 */
package com.teldatia.shuduiab.irab.sc

internal interface MOSyncable {
    val created: Long

    val modified: String

    val accessed: Long
}
