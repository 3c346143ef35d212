package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.f
import java.io.File

/**
 * Copies an unpacked config of storage type 3 (a zip archive) from its temp file to the zip
 * directory, then removes the temp file. The result is the stored file's path, or "" when the
 * package had not passed or the copy failed.
 */
internal class ZipConfigCopier(
    private val paths: PathBuilder,
    private val data: UnzipResult,
    private val listener: UpdateRequestBuilder?
) : Provider<Any, Any> {

    private val holder = object : ConfigHolder<UnzipResult, String>(this@ZipConfigCopier) {}

    override fun get(): Any = copy()

    fun getResult(): String = holder.get()

    private fun copy(): String {
        val item = data.data
        // A package that did not pass, or one without an item, gives "" without reporting any
        // step.
        if (!data.success || item == null) return ""
        listener?.onStep(2)
        val target = File(paths.filePath(configId = item.a(), fileId = item.c(), type = 3))
        return try {
            // A null decompressPath throws here and is reported through onError like a failed
            // copy.
            val temp = File(data.decompressPath!!)
            // The source is opened first, so a missing source leaves the target file intact.
            f.a(f.b(temp)).use { source ->
                f.a(f.a(target)).use { sink ->
                    sink.writeAll(source)
                    sink.flush()
                }
            }
            // The temp file is removed only after the copy succeeded, and before steps 3 and 4 are
            // reported.
            temp.delete()
            listener?.onStep(3)
            listener?.onStep(4, target.absolutePath)
            target.absolutePath
        } catch (e: Exception) {
            listener?.onError(e)
            ""
        }
    }
}
