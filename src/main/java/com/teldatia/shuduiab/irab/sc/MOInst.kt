package com.teldatia.shuduiab.irab.sc

/**
 * Base of MOClient: holds the server's modified stamp, sent back as "time" on the next sync.
 */
abstract class MOInst {
    var modified: String = ""
}
