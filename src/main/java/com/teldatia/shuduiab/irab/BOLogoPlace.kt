/*
 * Names the four corners where a logo badge can sit.
 */
package com.teldatia.shuduiab.irab

/**
 * Logo 角标位置
 *
 */
enum class BOLogoPlace {
    LEFT_LOWER, LEFT_UPPER, RIGHT_LOWER, RIGHT_UPPER
}
