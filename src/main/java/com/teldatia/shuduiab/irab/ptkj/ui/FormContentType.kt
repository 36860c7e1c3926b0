/*
 * Three form content kinds, each tagged with an integer code.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

internal enum class FormContentType(value: Int) {
    Unkown(-1),
    Phone(0),
    Email(1),
}
