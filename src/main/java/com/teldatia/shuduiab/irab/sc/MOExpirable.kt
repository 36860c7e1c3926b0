/*
 * Adds an expiry timestamp, expired, to the MOSyncable members.
 */
package com.teldatia.shuduiab.irab.sc

internal interface MOExpirable : MOSyncable {
    val expired: Long
}
