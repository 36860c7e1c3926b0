/*
 * Game levels, ordered from UNDERZERO through ZERO up to SIX.
 */
package com.teldatia.shuduiab.irab

enum class TLGameLevel {
    UNDERZERO,
    ZERO,
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX
}
