/*
 * Menu entry kinds: UserInfor and ClosePage get own row layouts, all others share one.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

enum class MenuCellType(value: Int) {
    UserInfor(0),
    ModifyPassword(1),
    BindByPhone(2),
    BindByEmail(3),
    ChangeByPhone(4),
    ChangeByEmail(5),
    CustomService(6),
    Faqs(7),
    UserActivity(8),
    ChangeUser(9),
    ClosePage(10)
}
