/*
 * A single process-wide holder for device and app details, written out as a query string. Callers
 * set the public fields on instance() before calling toString(). Fields that are still null are
 * written as "null" by StringBuffer.append.
 */
package com.teldatia.shuduiab.irab

public class QEHttpHeaders {
    @JvmField
    var deviceID: String? = null
    @JvmField
    var pname: String? = null
    @JvmField
    var versionName: String? = null
    @JvmField
    var versionCode: String? = null
    /**
     * Fixed "android", sent as both devicetype and platform.
     */
    private val mPlatform = "android"

    fun getmPlatform(): String {
        return mPlatform
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("device=")
        sb.append(deviceID)
                .append("&packagename=").append(pname)
                .append("&verno=").append(versionName)
                .append("&buildno=").append(versionCode)
                .append("&devicetype=").append(mPlatform)
                .append("&platform=").append(mPlatform)
        return sb.toString()
    }

    companion object {

        /**
         * Created eagerly, so every instance() call returns this same object.
         */
        private val gInstance = QEHttpHeaders()

        /**
         * @return 返回HttpHeads的实例，以便调用其他方法.
         */
        @JvmStatic
        fun instance(): QEHttpHeaders {
            return gInstance
        }
    }
}
