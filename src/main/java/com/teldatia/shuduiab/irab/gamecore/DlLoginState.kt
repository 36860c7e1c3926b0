/*
 * Stage of one login attempt, from Ready through Logining to Success or Failed.
 */
package com.teldatia.shuduiab.irab.gamecore

enum class DlLoginState {
    Ready,
    Logining,
    Success,
    Failed
}
