/*
 * Tracks a maximum and a current progress value with a description, and notifies a single Listener
 * when either value actually changes or when complete is called.
 */
package com.teldatia.shuduiab.irab

class KHProgress {
    internal var max = 0
    internal var progress = 0
    @JvmField var desc: String = ""
    fun setDesc(aDesc: String) { desc = aDesc }
    var listener: Listener? = null

    /**
     * Negative maxima become 0, and an unchanged value returns without notifying the listener.
     */
    fun setMax(value: Int) {
        var value = value
        if (value < 0) {
            value = 0
        }
        if (value == max) {
            return
        }
        max = value
        if (listener != null) {
            listener!!.changed(this)
        }
    }

    fun getMax(): Int {
        return max
    }

    fun incrementMax(diff: Int) {
        if (diff <= 0) {
            return
        }
        setMax(getMax() + diff)
    }

    /**
     * Only an upper cap applies: with max 10, setProgress(13) stores 10, while values below zero
     * are kept as given.
     */
    fun setProgress(value: Int) {
        var value = value
        if (value > max) {
            value = max
        }
        if (value == progress) {
            return
        }
        progress = value
        if (listener != null) {
            listener!!.changed(this)
        }
    }

    fun getProgress(): Int {
        return progress
    }

    fun incrementProgress(diff: Int) {
        if (diff <= 0) {
            return
        }
        setProgress(getProgress() + diff)

    }

    fun hasListener(): Boolean {
        return this.listener != null
    }

    fun clear() {
        max = 0
        progress = 0
        desc = ""
        listener = null
    }

    /**
     * Notifies listener.complete even when progress already equals max; changed fires only if
     * progress moved.
     */
    fun complete() {
        setProgress(getMax())
        if (listener != null) {
            listener!!.complete(this)
        }
    }

    /**
     * A max of 0 never counts as complete.
     */
    val isComplete: Boolean
        get() = max > 0 && max == progress

    interface Listener {
        fun changed(progress: KHProgress?)

        fun complete(progress: KHProgress?)
    }
}
