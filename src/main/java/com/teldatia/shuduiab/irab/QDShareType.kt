/*
 * Names the targets a share can go to: Facebook or kakao.
 */
package com.teldatia.shuduiab.irab

public enum class QDShareType {
    Facebook,
    kakao
}
