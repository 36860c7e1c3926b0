/*
 * Holds an app authorization record whose properties can be reassigned only from inside the class.
 * The secondary constructor copies every field of another instance, and refresh changes only the
 * access and expiry times.
 */
package com.teldatia.shuduiab.irab.sc

class MOAppAuth {
    var id: Long
        protected set
    var inst: Long
        protected set
    var client: Long
        protected set
    var modifiers: Int
        protected set
    var times: Int
        protected set
    var code: String
        protected set
    var secret: String
        protected set
    var remark: String
        protected set
    var created: Long
        protected set
    var modified: Long
        protected set
    var accessed: Long
        protected set
    var expired: Long
        protected set

    /**
     * Passes each of the twelve values of that to the full constructor, in the same order.
     */
    constructor(that: MOAppAuth) : this(that.id, that.inst, that.client, that.modifiers, that.times, that.code, that.secret, that.remark, that.created, that.modified, that.accessed, that.expired) {}
    constructor(id: Long, inst: Long, client: Long, modifiers: Int, times: Int, code: String, secret: String, remark: String, created: Long, modified: Long, accessed: Long, expired: Long) {
        this.id = id
        this.inst = inst
        this.client = client
        this.modifiers = modifiers
        this.times = times
        this.code = code
        this.secret = secret
        this.remark = remark
        this.created = created
        this.modified = modified
        this.accessed = accessed
        this.expired = expired
    }

    /**
     * Tests bit 0 of modifiers: values 1 or 3 give true, values 0 or 2 give false, and all other
     * bits are ignored.
     */
    val isFirewallEnabled: Boolean
        get() = 0 != (modifiers and MODIFIER_FIREWALL)

    /**
     * Leaves every other field untouched, so id, code and the remaining values keep their
     * constructed values.
     */
    protected fun refresh(accessed: Long, expired: Long) {
        this.accessed = accessed
        this.expired = expired
    }

    companion object {
        const val MODIFIER_FIREWALL = 1 shl 0
    }
}
