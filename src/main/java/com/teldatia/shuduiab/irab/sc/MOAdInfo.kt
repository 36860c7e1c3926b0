/*
 * Holds one ad's display data, with modifiers packing four boolean options as bits that the
 * is-properties test. For example, modifiers 5 sets CLOSABLE (1) and EMBEDDED (4), so isClosable
 * and isEmbedded are true while isRedirect and isResizable are false.
 */
package com.teldatia.shuduiab.irab.sc

class MOAdInfo(
        val modifiers: Int,
        val duration: Int,
        val image: String,
        val link: String,
        val title: String,
        val desc: String,
        val width: Int,
        val height: Int,
        val backgroundColor: Int,
        val digest: String) {

    companion object {
        const val CLOSABLE = 1 shl 0
        const val REDIRECT = 1 shl 1
        const val EMBEDDED = 1 shl 2
        const val RESIZABLE = 1 shl 3
    }

    val isClosable: Boolean
        get() = 0 != (modifiers and CLOSABLE)

    val isRedirect: Boolean
        get() = 0 != (modifiers and REDIRECT)

    val isEmbedded: Boolean
        get() = 0 != (modifiers and EMBEDDED)

    val isResizable: Boolean
        get() = 0 != (modifiers and RESIZABLE)
}
