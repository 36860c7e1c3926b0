/*
 * Downloads URLs to local files and fetches ad info on background threads, then reports each
 * result to a listener through the platform's slot messaging. dld and adInfo start at most one
 * worker per URL or ad name, tracked in maps that callers and workers both lock. Each worker
 * finishes its job, removes its own map entry and posts itself under "arg.return". slotHandled
 * reads that worker back and calls its listener. The companion object turns a bit-flag mode into a
 * storage location and holds the helpers that save, hash and rename the download.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.teldatia.shuduiab.irab.sc.MOAdInfo
import com.teldatia.shuduiab.irab.sc.MOClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap

/**
 * Register the three slots with init before starting any work, so the slot messages the workers
 * post have a handler here. Unregister them with destroy.
 */
class KHTransfer : YQConstants, MOSlotListener
{
    // Running download workers keyed by URL, guarded by locking the map itself. The dlc counter is
    // only changed inside that lock.
    private val dls:HashMap<String, DThread>
    private val uls:HashMap<String, UThread>
    // Running ad workers keyed by ad name, guarded by locking this map.
    private val als:HashMap<String, AThread>
    // Numbers each download so that concurrent downloads write to different temporary files: dl_0,
    // dl_1, and so on.
    private var dlc:Int = 0

    init
    {
        dls = HashMap<String, DThread>()
        uls = HashMap<String, UThread>()
        als = HashMap<String, AThread>()
        dlc = 0
    }

    fun init(platform:IRABK)
    {
        platform.slotRegister(KHTransfer.SLOT_dld, this)
        platform.slotRegister(KHTransfer.SLOT_UPLOAD, this)
        platform.slotRegister(KHTransfer.SLOT_AD, this)
    }

    fun destroy(platform:IRABK)
    {
        platform.slotUnregister(KHTransfer.SLOT_AD)
        platform.slotUnregister(KHTransfer.SLOT_UPLOAD)
        platform.slotUnregister(KHTransfer.SLOT_dld)
    }

    // Handles the messages the workers post. The download and ad slots each carry the finished
    // worker under "arg.return". Any other id, including the upload slot, is ignored, and a null
    // id returns at once.
    override fun slotHandled(aId:String?, aArgs:Map<String, Any>?)
    {
        if (null == aId)
        {
            return
        }

        when (aId)
        {
            KHTransfer.SLOT_dld ->
            {
                // The cast assumes the map is non-null and the value is a DThread or missing. A
                // missing value skips the callback.
                val d = aArgs!!["arg.return"] as DThread?

                if (null != d)
                {
                    // The listener gets the worker's fields as they stood when it posted. file and
                    // digest stay at their initial values if the download, save or checksum step
                    // did not succeed.
                    d.listener?.apply {
                        requested(d.context, d.url, d.file, d.digest)
                    }
                }
            }

            KHTransfer.SLOT_AD ->
            {
                val ad = aArgs!!["arg.return"] as AThread?

                if (null != ad)
                {
                    ad.listener?.apply {
                        adInfo(ad.activity, ad.info)
                    }
                }
            }
        }
    }

    // Starts a download unless one for the same URL is already running. A second call with that
    // URL is dropped silently, along with its listener. A null context, URL or listener, or an
    // empty URL, also does nothing.
    fun dld(context:Context?, url:String?, mode:Int, listener:KHTransfer.StateListener?)
    {
        if ((null == context) || (null == url) || (url.isEmpty()) || (null == listener))
        {
            return
        }

        synchronized (this.dls)
        {
            if (!this.dls.containsKey(url))
            {
                val d = DThread()

                d.index = this.dlc++
                d.mode = mode
                d.context = context
                d.url = url
                d.listener = listener
                // The entry goes into the map before start, so a cancel or repeat call that
                // arrives right after this sees the running worker.
                this.dls[url] = d
                d.start()
            }
        }
    }

    // Removes the worker from the map and interrupts it. Because the worker then removes only its
    // own entry, a new dld for this URL can start at once. Whether the old thread stops early
    // depends on whether its blocking calls respond to interruption.
    fun dldCancel(url:String?)
    {
        if ((null == url) || (url.isEmpty()))
        {
            return
        }

        synchronized(this.dls)
        {
            this.dls.remove(url)?.interrupt()
        }
    }

    fun upload()
    {

    }

    // Starts a lookup of ad info for the given name unless one for that name is already running.
    // Duplicate calls and null or empty arguments are dropped the same way as in dld.
    fun adInfo(activity:Activity?, name:String?, modifiers:Int, width:Int, height:Int, listener:KHTransfer.AdListener?)
    {
        if ((null == activity) || (null == name) || (name.isEmpty()) || (null == listener))
        {
            return
        }

        synchronized(this.als)
        {
            if (!this.als.containsKey(name))
            {
                val a = AThread()

                a.activity = activity
                a.mName = name
                a.modifiers = modifiers
                a.width = width
                a.height = height
                a.listener = listener

                this.als[name] = a
                a.start()
            }
        }
    }

    fun adInfoCancel(name:String?)
    {
        if ((null == name) || (name.isEmpty()))
        {
            return
        }

        synchronized(this.als)
        {
            this.als.remove(name)?.interrupt()
        }
    }

    // Worker for one download: fetch the stream, save and hash it into a temporary file, rename
    // that file to its digest, then post itself.
    private inner class DThread : Thread()
    {
        var context:Context? = null
        var mode:Int = 0
        var index:Int = 0
        var url:String = ""
        var digest:String? = ""
        var file:File? = null
        var listener:KHTransfer.StateListener? = null

        override fun run()
        {
            val k = IRABK.shared()
            val t = this@KHTransfer

            try
            {
                val url = URL(this.url)
                val `is` = HWUtil.http_request_is(url, "GET", "")

                if (null != `is`)
                {
                    // The storage location comes from the caller's mode flags, and the name comes
                    // from the worker index. For example, index 3 gives "dl_3" in whichever
                    // directory getFile selects.
                    val f = KHTransfer.getFile(this.context, this.mode, "", "dl_$index")

                    if (null != f)
                    {
                        val md5 = KHTransfer.saveTo(`is`, f)

                        // The file is renamed only when the hex digest passes validMD5. Otherwise
                        // file stays null and the written dl_N file is left where it is.
                        if (HWUtil.validMD5(md5))
                        {
                            // The saved file is renamed to its MD5 hex in the same directory. If
                            // the rename fails, rename returns null, so file is null while digest
                            // is still set.
                            this.file = KHTransfer.rename(f, md5)
                            this.digest = md5
                        }
                    }

                    // The stream is closed here because saveTo leaves it open.
                    try { `is`.close() } catch (e:IOException) { }
                }

                // The entry is removed before posting, so the same URL can be requested again from
                // inside the callback. Only this worker's own entry goes: after a cancel the URL
                // may already belong to a newer worker.
                synchronized(t.dls) { t.dls.remove(this.url, this) }

                val result = HashMap<String, Any>()
                result["arg.return"] = this
                k.slotMessage(KHTransfer.SLOT_dld, result)
            }
            catch (e:MalformedURLException)
            {
                e.printStackTrace()
                synchronized(t.dls) { t.dls.remove(this.url, this) }
                k.slotMessage(KHTransfer.SLOT_dld, hashMapOf<String, Any>("arg.return" to this))
            }
        }
    }

    private inner class UThread : Thread()
    {
        override fun run()
        {
        }
    }

    // Worker for one ad lookup. It calls MOClient.adInfo on this thread, stores the result in
    // info, clears its map entry and posts itself to the ad slot.
    private inner class AThread : Thread()
    {
        var activity:Activity? = null
        var mName:String = ""
        var modifiers:Int = 0
        var width:Int = 0
        var height:Int = 0
        var info:MOAdInfo? = null
        var listener:KHTransfer.AdListener? = null

        override fun run()
        {
            val k = IRABK.shared()
            val t = this@KHTransfer

            // adInfo rejected a null activity before starting this thread, so the non-null
            // assertion holds.
            info = MOClient.adInfo(this.activity!!, this.mName, this.modifiers, this.width, this.height)

            // The two-argument remove drops the entry only if it still maps to this worker, so a
            // newer request for the same name, started after a cancel, keeps its entry.
            synchronized(t.als) { t.als.remove(mName, this) }

            val result = HashMap<String, Any>()
            result["arg.return"] = this
            k.slotMessage(KHTransfer.SLOT_AD, result)
        }
    }

    interface StateListener
    {
        fun requested(context:Context?, url:String?, file:File?, digest:String?)
    }

    interface AdListener
    {
        fun adInfo(activity:Activity?, info:MOAdInfo?)
    }

    companion object
    {
        // Slot ids pair each registration in init with the message a worker posts and the branch
        // in slotHandled.
        private const val SLOT_dld = "slot.platform.dld"

        private const val SLOT_UPLOAD = "slot.platform.upload"

        private const val SLOT_AD = "slot.platform.ad"

        /**
         * 缓存
         */
        const val MODE_CACHE = 0x08

        /**
         * 使用上下文对象获取文件：Files
         */
        const val MODE_FILE = 0x04

        /**
         * 外部存储
         */
        const val MODE_EXTERNAL = 0x02

        /**
         * 内部存储
         */
        const val MODE_INTERNAL = 0x01

        // Within one storage area, try the files directory before the cache directory. Without
        // this flag the cache is tried first.
        const val MODE_FILE_FIRST = 0x20

        // When both areas are usable, try external storage before internal. Without this flag
        // internal is tried first.
        const val MODE_EXTERNAL_FIRST = 0x10

        /**
         * 可写
         */
        const val MODE_WRITABLE = 0x40

        /**
         * 检查外部存储是否可写
         */
        fun isExternalStorageWritable():Boolean
        {
            val state = Environment.getExternalStorageState()

            return Environment.MEDIA_MOUNTED == state
        }

        /**
         * 检查外部存储是否可读
         */
        fun isExternalStorageReadable():Boolean
        {
            val state = Environment.getExternalStorageState()

            return ((Environment.MEDIA_MOUNTED == state) || (Environment.MEDIA_MOUNTED_READ_ONLY == state))
        }

        /**
         * 获取内部Files文件
         */
        fun getInternalFile(context:Context?, filename:String?):File?
        {
            if ((null == context) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            val files = context.filesDir

            return if (null == files)
            {
                null
            }
            else
            {
                File(files, filename)
            }
        }

        /**
         * 获取内部缓存目录文件
         */
        fun getInternalCache(context:Context?, filename:String?):File?
        {
            if ((null == context) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            val caches = context.cacheDir

            return if (null == caches)
            {
                null
            }
            else
            {
                File(caches, filename)
            }
        }

        /**
         * 获取外部Files文件
         */
        fun getExternalFile(context:Context?, type:String?, filename:String?):File?
        {
            if ((null == context) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            // A null type is passed to getExternalFilesDir as an empty string.
            val files = context.getExternalFilesDir(type ?: "")

            return if (null == files)
            {
                null
            }
            else
            {
                File(files, filename)
            }
        }

        /**
         * 获取外部缓存目录文件
         */
        fun getExternalCache(context:Context?, filename:String?):File?
        {
            if ((null == context) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            val caches = context.externalCacheDir

            return if (null == caches)
            {
                null
            }
            else
            {
                File(caches, filename)
            }
        }

        /**
         * 获取内部文件
         */
        fun getInternalStorage(context:Context?, mode:Int, filename:String?):File?
        {
            // Returns null unless MODE_INTERNAL is set. With it set, the order set by
            // MODE_FILE_FIRST picks between files and cache, and each kind is used only if its own
            // flag is set. For example, 0x01|0x04|0x08 = 0x0D tries cacheDir first and uses
            // filesDir only when cacheDir is null. If both MODE_FILE and MODE_CACHE are clear, the
            // result is null.
            if ((null == context) || (!KHTransfer.isInternalEnabled(mode)) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            var f:File? = null

            if (KHTransfer.isFileFirst(mode))
            {
                if (KHTransfer.isFileEnabled(mode))
                {
                    f = KHTransfer.getInternalFile(context, filename)
                }

                if ((null == f) && (KHTransfer.isCacheEnabled(mode)))
                {
                    f = KHTransfer.getInternalCache(context, filename)
                }
            }
            else
            {
                if (KHTransfer.isCacheEnabled(mode))
                {
                    f = KHTransfer.getInternalCache(context, filename)
                }

                if ((null == f) && (KHTransfer.isFileEnabled(mode)))
                {
                    f = KHTransfer.getInternalFile(context, filename)
                }
            }

            return f
        }

        /**
         * 获取外部文件
         */
        fun getExternalStorage(context:Context?, mode:Int, type:String?, filename:String?):File?
        {
            // Same selection as getInternalStorage, using the external files and cache directories
            // and needing MODE_EXTERNAL.
            if ((null == context) || (!KHTransfer.isExternalEnabled(mode)) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            var f:File? = null

            if (KHTransfer.isFileFirst(mode))
            {
                if (KHTransfer.isFileEnabled(mode))
                {
                    f = KHTransfer.getExternalFile(context, type, filename)
                }

                if ((null == f) && (KHTransfer.isCacheEnabled(mode)))
                {
                    f = KHTransfer.getExternalCache(context, filename)
                }
            }
            else
            {
                if (KHTransfer.isCacheEnabled(mode))
                {
                    f = KHTransfer.getExternalCache(context, filename)
                }

                if ((null == f) && (KHTransfer.isFileEnabled(mode)))
                {
                    f = KHTransfer.getExternalFile(context, type, filename)
                }
            }

            return f
        }

        /**
         * 获取文件
         */
        fun getFile(context:Context?, mode:Int, type:String?, filename:String?):File?
        {
            if ((null == context) || (null == filename) || (filename.isEmpty()))
            {
                return null
            }

            // External storage counts only if MODE_EXTERNAL is set and the media state allows it.
            // With MODE_WRITABLE the storage must be mounted. Without it, a read-only mount also
            // passes.
            var external = KHTransfer.isExternalEnabled(mode)

            external = when (external)
            {
                true  -> if (KHTransfer.isWritable(mode))
                             KHTransfer.isExternalStorageWritable()
                         else
                             KHTransfer.isExternalStorageReadable()
                false -> false
            } // end of when

            // Worked case: mode 0x1B (EXTERNAL|INTERNAL|CACHE|EXTERNAL_FIRST) with mounted media
            // tries getExternalStorage, which returns externalCacheDir/filename. Only if that is
            // null does it fall back to internal cacheDir. If the external check fails, only
            // internal storage is tried.
            return when (external)
            {
                true  -> if (isExternalFirst(mode))
                         {
                             KHTransfer.getExternalStorage(context, mode, type, filename) ?: KHTransfer.getInternalStorage(context, mode, filename)
                         }
                         else
                         {
                             KHTransfer.getInternalStorage(context, mode, filename) ?: KHTransfer.getExternalStorage(context, mode, type, filename)
                         }
                false -> KHTransfer.getInternalStorage(context, mode, filename)
            } // end of when
        }

        /**
         * 保存到文件，得到MD5校验码
         */
        fun saveTo(input:InputStream?, file:File?):String?
        {
            // Writes the stream to file and hashes the same bytes, so the hex digest matches the
            // written content. Returns null on any I/O or digest failure. The input is not closed
            // here; the caller closes it.
            if ((null == input) || (null == file))
            {
                return null
            }

            try
            {
                // MD5 is used as a content checksum, and its hex form later becomes the file name.
                val digest = MessageDigest.getInstance("MD5")
                val fos = FileOutputStream(file)
                val bytes = ByteArray(1024)
                var len = 0

                // apply stores the read count in len and returns it; -1 marks the end of the
                // stream. use closes the file on a failed read or write as well.
                fos.use {
                    while (-1 != input.read(bytes).apply { len = this })
                    {
                        fos.write(bytes, 0, len)
                        digest.update(bytes, 0, len)
                    }
                }

                val data = digest.digest()
                return HWUtil.toHexString(data)
            }
            catch (e:IllegalArgumentException)
            {
            }
            catch (e:NoSuchAlgorithmException)
            {
            }
            catch (e:IOException)
            {
            }

            return null
        }

        /**
         * 文件改名
         */
        fun rename(file:File?, name:String?):File?
        {
            if ((null == file) || (null == name) || (name.isEmpty()))
            {
                return null
            }

            val path = file.absolutePath
            // Keeps everything up to and including the last '/', then appends the new name. For
            // example, "/x/cache/dl_3" with name "ab12" gives "/x/cache/ab12".
            val newPath = path.subSequence(0, path.lastIndexOf('/') + 1).toString() + name

            val f = File(newPath)

            // renameTo reports failure with false rather than an exception. In that case null is
            // returned and the original file keeps its name.
            return if (file.renameTo(f))
            {
                f
            }
            else
            {
                null
            }
        }

        /**
         * 是否启用内部存储
         */
        fun isInternalEnabled(mode:Int):Boolean
        {
            // Each isX test checks one bit of mode. For example, mode 0x4A has MODE_WRITABLE,
            // MODE_CACHE and MODE_EXTERNAL set, but not MODE_INTERNAL or MODE_FILE.
            return (0 != (mode and KHTransfer.MODE_INTERNAL))
        }

        /**
         * 是否启用外部存储
         */
        fun isExternalEnabled(mode:Int):Boolean
        {
            return (0 != (mode and KHTransfer.MODE_EXTERNAL))
        }

        /**
         * 是否允许使用文件本地存储
         */
        fun isFileEnabled(mode:Int):Boolean
        {
            return (0 != (mode and KHTransfer.MODE_FILE))
        }

        /**
         * 是否允许使用缓存存储
         */
        fun isCacheEnabled(mode:Int):Boolean
        {
            return (0 != (mode and KHTransfer.MODE_CACHE))
        }

        /**
         * 是否允许写外部存储
         */
        fun isWritable(mode:Int):Boolean
        {
            return (0 != (mode and KHTransfer.MODE_WRITABLE))
        }

        /**
         * 是否文件优先
         */
        fun isFileFirst(mode:Int):Boolean
        {
            return (0 != (mode and KHTransfer.MODE_FILE_FIRST))
        }

        /**
         * 是否外部优先
         */
        fun isExternalFirst(mode:Int):Boolean
        {
            return (0 != (mode and KHTransfer.MODE_EXTERNAL_FIRST))
        }
    }
}
