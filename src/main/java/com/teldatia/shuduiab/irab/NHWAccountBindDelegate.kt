/*
 * Callbacks giving the bound user on success or an error on failure.
 */
package com.teldatia.shuduiab.irab

interface NHWAccountBindDelegate {

    fun bindSuccess(aUser: LTUser?)
    fun bindFailure(aError: ZRError?)

}
